package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * Edit user details context.
 */
public class EditUserDetailsContext implements Context
{
/** Parameter name for the users full name attribute. */
public static final String DISPLAY_NAME_PARAM_NAME = "display_name";

/** Parameter name for the user email address attribute. */
public static final String EMAIL_PARAM_NAME = "email";

/** Parameter name for the user preferred UI attribute. */
public static final String PREFERREDUI_PARAM_NAME = "preferred_ui";

/** Parameter name for the user master privileges status attribute. */
public static final String IS_MASTER_PARAM_NAME = "is_master";


private String displayName = null;

private String Email = null;


/**
 * Stays null until the form is submitted; EditUserCommand re-prompts while it is null.
 */
private String preferredUI = null;


/**
 * Being a boolean, it stays false when is_master is absent. A master editing themselves then gets
 * the confirmation prompt.
 */
private boolean isMaster = false;



/**
 * Returns the properties required by this context.
 */
public ParamProperty[] getNeededProperties()
{
    // The bean property names given here are resolved against this class's accessors, for example
    // isMaster against setIsMaster.
    return new ParamProperty[] {
        new ParamProperty("displayName", DISPLAY_NAME_PARAM_NAME),
        new ParamProperty("Email", EMAIL_PARAM_NAME),
        new ParamProperty("preferredUI", PREFERREDUI_PARAM_NAME),
        new ParamProperty("isMaster", IS_MASTER_PARAM_NAME)
        };
}

public boolean doBeanInitialize()
{
   return true;
}

public void create(String contextName, Context.ScopeAccess scopeAccess)
        throws ContextValidationException
{
}



public void setDisplayName(String fullname)
{
    displayName = fullname;
}


public String getDisplayName()
{
    return displayName;
}


public void setEmail(String email)
{
    Email = email;
}


public String getEmail()
{
    return Email;
}


public void setPreferredUI(String preferredui)
{
    preferredUI = preferredui;
}


public String getPreferredUI()
{
    return preferredUI;
}


public void setIsMaster(boolean master)
{
    isMaster = master;
}


public boolean isMaster()
{
    return isMaster;
}

}
