package com.melvaza.ui.base.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.melvaza.ui.base.config.DigestibleConfig;

/**
 * The configured applications (UIs) and the global parameters: the <code>&lt;applications&gt;</code>
 * section, with <code>&lt;parameter name value/&gt;</code> and <code>&lt;application id [default="true"]&gt;
 * &lt;parameter name value/&gt;&lt;/application&gt;</code> children. The default application is the one
 * marked default (the last so marked), else the first.
 */
public class ApplicationManager extends DigestibleConfig
{
    private final Map applications = new LinkedHashMap();
    private final Map defaultParameters = new HashMap();
    private String defaultApplication;

    /** An empty manager; filled by the configuration. */
    public ApplicationManager()
    {
        setTopElement("*/applications");
    }

    /**
     * @param id the application id
     * @return the application, or null for an unknown or null id
     */
    public Application getApplication(String id)
    {
        return (id == null) ? null : (Application) applications.get(id);
    }

    /** @return all applications, never null */
    public Application[] getApplications()
    {
        return (Application[]) applications.values().toArray(new Application[applications.size()]);
    }

    /** @return the id of the default application */
    public String getDefaultApplication()
    {
        return defaultApplication;
    }

    /**
     * @param name the name
     * @return the global parameter, or null
     */
    public String getDefaultParameter(String name)
    {
        return (String) defaultParameters.get(name);
    }

    /**
     * Sets a global parameter (configuration).
     * @param name the name
     * @param value the value
     */
    public void addDefaultParameter(String name, String value)
    {
        defaultParameters.put(name, value);
    }

    /**
     * Adds an application (configuration); one with the same id replaces the earlier one.
     * @param app the application
     */
    public void addApplication(Application app)
    {
        app.setManager(this);
        if (app.isDefault() || defaultApplication == null)
        {
            defaultApplication = app.getId();
        }
        applications.put(app.getId(), app);
    }

    /** {@inheritDoc} */
    public Object getConfigItem(String id)
    {
        return getApplication(id);
    }

    /** {@inheritDoc} */
    public String[] getConfigItemIDs()
    {
        List ids = new ArrayList(applications.keySet());
        return (String[]) ids.toArray(new String[ids.size()]);
    }
}
