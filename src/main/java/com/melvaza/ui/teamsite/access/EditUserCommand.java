/*
 * Applies submitted edits to a user's email address, master flag and preferred UI. The target user
 * comes from UserContext and the new values from EditUserDetailsContext; when no preferred UI has
 * been supplied, execute sends the user to the details prompt instead. A user who clears their own
 * master flag is sent to a confirmation prompt until ConfirmContext reports confirmation. Users in
 * an auto-synchronized LDAP database are left unchanged, LDAP users keep their email, and only a
 * master current user can change the master flag. CSExceptions add a localized error message and
 * return ERROR.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSLDAPDatabase;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.util.ConfirmContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command class for editing user details.
 */
public class EditUserCommand extends AbstractUserMgmtCommand
{
// ----------------------------- LOGGER ---------------------------------

/**
 * Common logging facility.
 */
private final static Log LOGGER = LogFactory.getLog(EditUserCommand.class);


// ----------------------------------------------------- Command forwards


/** Prompt the user for the details to edit. */
public static final CommandForward PROMPT_FOR_DETAILS =
        new CommandForward("prompt_for_details");

/** Prompt the user for conformation to allow master privileges to be dropped. */
public static final CommandForward PROMPT_FOR_MASTER =
        new CommandForward("prompt_for_master");


/**
 * Executes this command.
 */
public CommandForward execute(ContextSet cs)
{
    // The logged-in user is fetched before the try block so the catch handlers can name them in
    // the error message.
    CSClientContext csClient = (CSClientContext) cs.getContext(CSClientContext.class);
    CSUser currentUser = csClient.getCSClient().getCurrentUser();

    ErrorContext errorCxt = (ErrorContext) cs.getContext(ErrorContext.class);
    UserContext userCxt = (UserContext) cs.getContext(UserContext.class);
    EditUserDetailsContext editUserCxt = 
        (EditUserDetailsContext) cs.getContext(EditUserDetailsContext.class);

    
    // if preferredUI value is not set, prompt for edited values
	if (editUserCxt.getPreferredUI() == null)
        return PROMPT_FOR_DETAILS;

    String editUserName = null;
    try
    {
        CSUser editUser = userCxt.getUser();			
        // database type 1 is an LDAP user database
        boolean isLDAPUser = editUser.getUserDatabase().getType() == 1;
        // Auto-sync needs both the sync attribute name and the sync values to be non-null and
        // longer than one character after trimming; for example " ab " trims to "ab" (length 2)
        // and counts, while "x" does not.
        boolean isAutoSync = isLDAPUser && 
        					((CSLDAPDatabase)editUser.getUserDatabase()).getAttrSyncName() != null && 
        					((CSLDAPDatabase)editUser.getUserDatabase()).getAttrSyncName().trim().length() > 1 &&
        					((CSLDAPDatabase)editUser.getUserDatabase()).getAttrSyncValues() != null &&
        					((CSLDAPDatabase)editUser.getUserDatabase()).getAttrSyncValues().trim().length() > 1;

        // Assigned only after the database checks, so a CSException thrown by those checks reaches
        // the handler with editUserName still null.
        editUserName = userCxt.getUserName();

        
        // if user is updating master status on self
        ConfirmContext confirmCtx = (ConfirmContext) cs.getContext(ConfirmContext.class);
        // Names are compared ignoring case, so "Admin" editing "admin" counts as a self-edit;
        // after confirmation the flow continues and the master flag may be cleared.
        if (currentUser.getName().equalsIgnoreCase(editUser.getName()) &&
                !editUserCxt.isMaster() && !confirmCtx.isConfirm())
            return PROMPT_FOR_MASTER;
        
        
        // update the master status, pref UI and email of the user
        if (!isAutoSync) {
	        // An LDAP user's email is not written here.
	        if (!isLDAPUser) {
	        	editUser.setEmailAddress(editUserCxt.getEmail());
	        }
	        
	        // A non-master editor changes the email and preferred UI but leaves the master flag as
	        // it was.
	        if (currentUser.isMaster())
	        	editUser.setMaster(editUserCxt.isMaster());
	        editUser.setPreferredUI(editUserCxt.getPreferredUI());
        }
    }
    catch (CSAuthorizationException cae)
    {
        // The authorization check is caught before the general CSException so it gets its own
        // message key.
        errorCxt.addErrorMessage(
                "edit_user.not_authorized.error.msg", "com.melvaza.ui.teamsite.access",
                new Object[] { currentUser.getName() });
        
        LOGGER.error("User " + currentUser.getName() + " is not authorized to update user details", cae);
        return Command.ERROR;
    }
    catch (CSException cse)
    {
        errorCxt.addErrorMessage(
                "edit_user.error.msg", "com.melvaza.ui.teamsite.access", 
                new Object[] { editUserName });
        
        LOGGER.error("Error updating details for " + currentUser.getName(), cse);
        return Command.ERROR;
    }

    // SUCCESS is also returned for auto-synced LDAP users, even though no field was written.
    return CommandForward.SUCCESS;
}


/**
 * Returns a descriptor of needed contexts for this command.
 */
public CommandContextDescriptor[] getNeededContexts()
{
    // ConfirmContext is needed only for the self-demotion check.
    return new CommandContextDescriptor[] {
        new CommandContextDescriptor(UserContext.class),
        new CommandContextDescriptor(EditUserDetailsContext.class),
        new CommandContextDescriptor(ErrorContext.class),
        new CommandContextDescriptor(ConfirmContext.class),
        new CommandContextDescriptor(CSClientContext.class) };
}


}
