package com.melvaza.ui.base.widget;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * The state of the tree browser; its properties have the names of their request parameters.
 */
public class HierbrowserContext extends AbstractContext
{
    private String current_path;
    private String ceiling;
    private String path_param;
    private boolean initial_display = false;
    private String hier_entry;
    private String currentDisplayPath;

    /** @return current_path, ceiling, path_param, initial_display, hier_entry */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty("current_path"), new ParamProperty("ceiling"),
                new ParamProperty("path_param"), new ParamProperty("initial_display"), new ParamProperty("hier_entry") };
    }

    /** @return true */
    public boolean doBeanInitialize()
    {
        return true;
    }

    /** Nothing to check. {@inheritDoc} */
    public void create(String contextId, Context.ScopeAccess scope) throws ContextValidationException
    {
    }

    /** @return the path currently opened */
    public String getCurrent_path()
    {
        return current_path;
    }

    /**
     * @param path the path currently opened
     */
    public void setCurrent_path(String path)
    {
        this.current_path = path;
    }

    /** @return the top of the tree */
    public String getCeiling()
    {
        return ceiling;
    }

    /**
     * @param ceiling the top of the tree
     */
    public void setCeiling(String ceiling)
    {
        this.ceiling = ceiling;
    }

    /** @return the name of the parameter through which the chosen path is returned */
    public String getPath_param()
    {
        return path_param;
    }

    /**
     * @param param the name of the parameter through which the chosen path is returned
     */
    public void setPath_param(String param)
    {
        this.path_param = param;
    }

    /** @return true on the first rendering */
    public boolean getInitial_display()
    {
        return initial_display;
    }

    /**
     * @param initial true on the first rendering
     */
    public void setInitial_display(boolean initial)
    {
        this.initial_display = initial;
    }

    /** @return the entry to preselect */
    public String getHier_entry()
    {
        return hier_entry;
    }

    /**
     * @param entry the entry to preselect
     */
    public void setHier_entry(String entry)
    {
        this.hier_entry = entry;
    }

    /** @return the label shown for current_path, else current_path */
    public String getCurrentDisplayPath()
    {
        return (currentDisplayPath != null) ? currentDisplayPath : current_path;
    }

    /**
     * @param path the label shown for current_path
     */
    public void setCurrentDisplayPath(String path)
    {
        this.currentDisplayPath = path;
    }
}
