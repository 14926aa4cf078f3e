package com.melvaza.ui.base.widget.config;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.ui.base.access.UserPreferencesContext;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

/**
 * A context whose values fall back to the user's stored UI preferences, then to the UI configuration's
 * <code>&lt;uipref&gt;</code> defaults. A value the request gives for one of its names is stored as the
 * user's preference (key <code>iw.uipref.&lt;context class&gt;[.&lt;id&gt;].&lt;name&gt;</code>).
 */
public abstract class UIPreferenceContextBase extends AbstractContext
{
    private static final Log LOGGER = LogFactory.getLog(UIPreferenceContextBase.class);

    private final String[] prefNames;
    private final List readOnlyNames;
    private String contextId;
    private Context.RequestScope requestScope;

    /**
     * @param prefNames the parameter and preference names this context manages
     * @param otherNames names that are read but never stored; may be null
     */
    public UIPreferenceContextBase(String[] prefNames, String[] otherNames)
    {
        this.prefNames = (prefNames == null) ? new String[0] : prefNames;
        this.readOnlyNames = Arrays.asList(otherNames == null ? new String[0] : otherNames);
    }

    /** @return true */
    public boolean doBeanInitialize()
    {
        return true;
    }

    /**
     * Stores the values the request gives as the user's preferences.
     * {@inheritDoc}
     */
    public void create(String id, Context.ScopeAccess s) throws ContextValidationException
    {
        this.contextId = id;
        this.requestScope = s.getRequestScope();
        UserPreferencesContext prefs = null;
        boolean changed = false;
        for (int i = 0; i < prefNames.length; i++)
        {
            String value = requestScope.getParameter(id, prefNames[i]);
            if (value == null || readOnlyNames.contains(prefNames[i]))
            {
                continue;
            }
            if (prefs == null)
            {
                prefs = getPreferences();
                if (prefs == null)
                {
                    return;
                }
            }
            prefs.setString(getPreferenceKey(prefNames[i]), value);
            changed = true;
        }
        if (changed)
        {
            prefs.flush();
        }
    }

    /**
     * @param name the preference name
     * @param dflt the default
     * @return the stored preference, else the configured default, else dflt
     */
    protected String getPrefValue(String name, String dflt)
    {
        UserPreferencesContext prefs = getPreferences();
        String v = (prefs == null) ? null : prefs.getString(getPreferenceKey(name));
        if (v == null)
        {
            UIConfig ui = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
            if (ui != null)
            {
                v = ui.getPreference(getClass().getName() + "." + name);
                if (v == null)
                {
                    v = ui.getPreference(name);
                }
            }
        }
        return (v == null) ? dflt : v;
    }

    /**
     * @param name the preference name
     * @param dflt the default
     * @return the preference parsed as a boolean ("true"/"false"), else dflt
     */
    protected boolean getPrefValue(String name, boolean dflt)
    {
        String v = getPrefValue(name, (String) null);
        if ("true".equalsIgnoreCase(v))
        {
            return true;
        }
        if ("false".equalsIgnoreCase(v))
        {
            return false;
        }
        return dflt;
    }

    /**
     * @param name the preference name
     * @param dflt the default
     * @return the preference parsed as an int, else dflt
     */
    protected int getPrefValue(String name, int dflt)
    {
        String v = getPrefValue(name, (String) null);
        if (v == null)
        {
            return dflt;
        }
        try
        {
            return Integer.parseInt(v.trim());
        }
        catch (NumberFormatException e)
        {
            return dflt;
        }
    }

    private String getPreferenceKey(String name)
    {
        return "iw.uipref." + getClass().getName() + (contextId == null ? "" : "." + contextId) + "." + name;
    }

    private UserPreferencesContext getPreferences()
    {
        if (requestScope == null)
        {
            return null;
        }
        try
        {
            return (UserPreferencesContext) requestScope.getContext(UserPreferencesContext.class, null, true);
        }
        catch (ContextValidationException e)
        {
            LOGGER.debug("no user preferences: " + e.getMessage());
            return null;
        }
        catch (RuntimeException e)
        {
            LOGGER.debug("no user preferences: " + e.getMessage());
            return null;
        }
    }
}
