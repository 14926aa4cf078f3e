package com.melvaza.ui.base.application;

import java.util.HashMap;
import java.util.Map;

/**
 * One configured UI ("application") with its parameters.
 */
public class Application
{
    private String id;
    private final Map parameters = new HashMap();
    private ApplicationManager manager;
    private boolean defaultApplication = false;

    /** An application without id (set by the configuration). */
    public Application()
    {
    }

    /** @return the id */
    public String getId()
    {
        return id;
    }

    /**
     * @param id the id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Sets a parameter (configuration).
     * @param name the name
     * @param value the value
     */
    public void addParameter(String name, String value)
    {
        parameters.put(name, value);
    }

    /** @return true if this is the default application */
    public boolean isDefault()
    {
        return defaultApplication;
    }

    /**
     * @param dflt true to make this the default application (configuration attribute <code>default</code>)
     */
    public void setDefault(boolean dflt)
    {
        this.defaultApplication = dflt;
    }

    void setManager(ApplicationManager manager)
    {
        this.manager = manager;
    }

    /**
     * @param name the name
     * @return the application's value, else the manager's default parameter, else null
     */
    public String getParameter(String name)
    {
        String v = (String) parameters.get(name);
        if (v == null && manager != null)
        {
            v = manager.getDefaultParameter(name);
        }
        return v;
    }
}
