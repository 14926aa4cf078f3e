/*
 * Request context wrapping a single GroupPath and exposing it as the indexed GPath bean property.
 * getNeededProperties declares that the "gpath" request parameter maps to that property, and each
 * accessor delegates straight to the wrapped path. create adds no state of its own.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupPathContext extends AbstractContext
{

    private static final Log LOGGER =  LogFactory.getLog(GroupPathContext.class);

    public static final String GROUP_PATH_NAME_PARAM = "gpath";

    /**
     * Assigned in the constructor and never replaced, so the accessors do not need null checks.
     */
    private GroupPath gpath;

    public GroupPathContext()
    {
        gpath = new GroupPath();
    }

    public boolean doBeanInitialize()
    {
        return true;
    }

    public ParamProperty[] getNeededProperties()
    {
        ParamProperty params[] = {
            new ParamProperty("GPath", GROUP_PATH_NAME_PARAM)
        };
        return params;
    }

    public void create(String id, Context.ScopeAccess scope)
        throws ContextValidationException
    {
    }

    public String[] getGPath()
    {
        return gpath.getGPaths();
    }

    public String getGPath(int index)
    {
        return gpath.getGPath(index);
    }

    public void setGPath(int index, String group)
    {
        // An index past the end pads the path with empty names before setting the value.
        gpath.setGPath(index, group);
    }

    public void addGPath(String group)
    {
        // A name equal to the current last name is not added again.
        gpath.addGPath(group);
    }

    public void addGPath(CSGroup group)
    {
        gpath.addGPath(group);
    }
}
