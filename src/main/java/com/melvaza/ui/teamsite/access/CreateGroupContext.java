package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Create group context.
 */
public class CreateGroupContext implements Context
{
// ----------------------------- LOGGER ---------------------------------

/**
 * Logger
 */
private static final Log LOGGER = LogFactory.getLog(CreateGroupContext.class);


// ----------------------------------------------------- Context properties


/**
 * group name
 */
private String name;

/**
 * group display name
 */
private String displayName;

/**
 * group description
 */
private String description;



// ----------------------------------------------------- Context interfaces


public static final String PARAM_NAME = "name";
public static final String PARAM_DISPLAY_NAME = "display_name";
public static final String PARAM_DESCRIPTION = "description";



/**
 * Returns the properties required by this context.
 */
public ParamProperty[] getNeededProperties()
{
    // Each pair maps a bean property to a request parameter, for example displayName to
    // "display_name". The bean names must match the setters below.
    return new ParamProperty[] {
            new ParamProperty("name", PARAM_NAME),
            new ParamProperty("displayName", PARAM_DISPLAY_NAME),
            new ParamProperty("description", PARAM_DESCRIPTION)
            };
}

public boolean doBeanInitialize(){
   return true;
}

public void create(String contextName, Context.ScopeAccess scopeAccess) throws ContextValidationException
{
}



// ----------------------------------------------------- Context Methods


/**
 * Set the name of the group to be created.
 *
 * @param name group name
 */
public void setName(String name)
{
	// Trimming turns a whitespace-only name into "", which then fails isValidName with a message.
	// A missing parameter stays null instead.
	this.name = name == null ? null : name.trim();
}


/**
 * Get the name of the group to be created.
 *
 * @return name the group name
 */
public String getName()
{
	return name;
}


/**
 * is the name null
 */
public boolean hasName()
{
    // True for an empty or whitespace-only name as well; only null counts as absent.
    return name != null;
}


/**
 * Checks that the group name is valid and complains if it is not.
 */
public boolean isValidName(ErrorContext errorCtx)
{
    return isValidName(getName(), errorCtx);
}
        
                
/**
 * Checks that the group name is valid and complains if it is not.
 */
public static boolean isValidName(String name, ErrorContext errorCtx)
{
    // Null means no name was submitted, so the caller re-prompts without adding an error.
    if (name == null)
        return false;
    
    // Emptiness is the only rule here: no length or character checks. errorCtx is used only in
    // this branch.
    if (name.length() == 0)
    {
        errorCtx.addInfoMessage("common.no_name.error.msg", "com.melvaza.ui.teamsite.access", null);
        return false;
    }
    
    return true;
}


/**
 * Set the display name of the group to be created.
 *
 * @param name group display name
 */
public void setDisplayName(String name)
{
	// Trimmed like the name, so "  Sales  " is stored as "Sales".
	this.displayName = (name == null) ? null : name.trim();
}


/**
 * Get the display name of the group to be created.
 *
 * @return the group display name
 */
public String getDisplayName()
{
	return displayName;
}


/**
 * Set the description of the group to be created.
 *
 * @param description group description
 */
public void setDescription(String description)
{
	// Trimmed; a blank description becomes "", not null.
	this.description = (description == null) ? null : description.trim();
}


/**
 * Get the description of the group to be created.
 *
 * @return the group description
 */
public String getDescription()
{
	return description;
}


}
