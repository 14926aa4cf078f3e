package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * Holds per-row arrays of the users selected so far. Index i of uids, displayNames, emails and
 * databaseNames describes one user, so the four arrays keep the same order and length;
 * SelectedUsersCommand puts newly added users in front.
 */
public class SelectedUsersContext extends AbstractContext
{
    public static final String PARAM_UIDS = "uids";
    public static final String PARAM_DISPLAY_NAMES = "display_names";
    public static final String PARAM_EMAILS = "emails";
    public static final String PARAM_DATABASE_NAMES = "database_names";

    private String[] uids;

    private String[] displayNames;

    private String[] emails;

    private String[] databaseNames;

    public void create(String arg0, Context.ScopeAccess arg1) throws ContextValidationException
    {
    }

    public boolean doBeanInitialize()
    {
        return true;
    }

    @Override
    public ParamProperty[] getNeededProperties()
    {
        // Each property name matches its accessor, for example "displayNames" with
        // setDisplayNames.
        return new ParamProperty[]
                {new ParamProperty("uids", PARAM_UIDS),
                 new ParamProperty("displayNames", PARAM_DISPLAY_NAMES),
                 new ParamProperty("emails", PARAM_EMAILS),
                 new ParamProperty("databaseNames", PARAM_DATABASE_NAMES) };
    }

    public String[] getUids()
    {
        return uids;
    }

    public void setUids(String[] uids)
    {
        this.uids = uids;
    }

    public String[] getDisplayNames()
    {
        return displayNames;
    }

    public void setDisplayNames(String[] displayNames)
    {
        this.displayNames = displayNames;
    }

    public String[] getEmails()
    {
        return emails;
    }

    public void setEmails(String[] emails)
    {
        this.emails = emails;
    }

    public String[] getDatabaseNames()
    {
        return databaseNames;
    }

    public void setDatabaseNames(String[] databaseNames)
    {
        this.databaseNames = databaseNames;
    }
}
