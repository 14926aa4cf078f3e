/*
 * Creates the new users held by AddUsersContext in one batch call to the current client's
 * principal manager and reports the outcome as a forward. SUCCESS comes back only when that call
 * returns no error records. Returned error records or any CSException give ERROR, and a missing or
 * empty user list adds a message to the error context before returning ERROR. getNeededContexts
 * declares the users and client contexts that execute reads.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.access.CSNewUser;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSErrorRecord;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

/**
 * Command that dumps the list of new users into the TSS. 
 * 
 *
 */
public class AddUsersCommand extends AbstractUserMgmtCommand {
    /* (non-Javadoc)
     * @see com.melvaza.ui.base.command.Command#execute(com.melvaza.ui.base.context.ContextSet)
     */
	public CommandForward execute(ContextSet contextSet) {
	    ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
	    CSClientContext csCxt = (CSClientContext) contextSet.getContext(CSClientContext.class);
		CSClient csClient = csCxt.getCSClient();
		AddUsersContext addUsersCxt = (AddUsersContext) contextSet.getContext(AddUsersContext.class);
		
		CSNewUser[] userList = addUsersCxt.getUsers();
		// A null or empty list never reaches the server.
		if (userList != null && userList.length > 0) {
			try {
			    CSPrincipalManager principalMgr = csClient.getPrincipalManager();
				CSErrorRecord[] errors = principalMgr.createTSUsers(userList);
				// A non-empty error record array is not inspected; it falls through to the final
				// ERROR without adding any message to the error context.
				if (errors == null || errors.length == 0) {
					return CommandForward.SUCCESS;
				}
			} catch (CSAuthorizationException csae) {
                // Each caught exception ends in ERROR with no logging and no error message.
                return CommandForward.ERROR;
			} catch (CSRemoteException csre) {
                return CommandForward.ERROR;
			} catch (CSExpiredSessionException csese) {
                return CommandForward.ERROR;
			} catch (CSObjectAlreadyExistsException csoaee) {
                return CommandForward.ERROR;
			} catch (CSException cse) {
                return CommandForward.ERROR;
			}
		}else{
		    // The message key is looked up in the access package's resource bundle, with no
		    // arguments.
		    errorCtx.addErrorMessage("add_multiple_users.no_users.error.msg", "com.melvaza.ui.teamsite.access", null);	    
		}
		
		return CommandForward.ERROR;
	}
	/* (non-Javadoc)
	 * @see com.melvaza.ui.base.command.Command#getNeededContexts()
	 */
	public CommandContextDescriptor[] getNeededContexts() {
		return new CommandContextDescriptor[] {
		        new CommandContextDescriptor(AddUsersContext.class),
				new CommandContextDescriptor(CSClientContext.class)};
	}
}
