/*
 * Reports the launch pad command "import" and, on execute, forces the launch pad context's
 * import-no-transfer flag to true before handing off to the inherited execute. Permission is
 * refused when the inherited task check fails. With a valid task context, it is allowed only if
 * the task permits the AttachToTask operation, and any exception during that check is logged and
 * counts as a refusal. Without a task it is allowed, and containers are always allowed.
 */
package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.workflow.task.TaskContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SelectLocalFilesCommand extends LaunchPadCommand {

	private static final Log LOGGER = LogFactory.getLog(SelectLocalFilesCommand.class);

    /**
     * @see LaunchPadCommand#getLaunchPadCommand(com.melvaza.ui.base.context.ContextSet)
     */
    protected String getLaunchPadCommand(ContextSet contextSet) {
        return "import";
    }

    public Object getOperationType(ContextSet contextSet) {
           return null;
    }

    public int isAllowed(ContextSet contextSet, CSNode currentObject) {
    	// The inherited task check runs first, so a refusal there skips the AttachToTask lookup
    	// entirely.
    	if(!isAllowedOnTask(contextSet)) {
    		return AuthorizationManager.IS_NOT_ALLOWED;
    	}

        // findContext's result is null-checked, so a missing or invalid task context falls through
        // to the final allow.
        TaskContext taskCtx = (TaskContext) contextSet.findContext(TaskContext.class);
        
        //in task mode, 1 (allowed) is returned only when AttachToTask access is granted
        if(taskCtx != null && taskCtx.isValid()){
        	CSTask task = taskCtx.getTask();
        	try {
        		CSClientContext clientCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
        		CSClient client = clientCtx.getCSClient();
        		CSOperation attachToTask = client.getOperation("AttachToTask", true);
				if (task.isPermitted(attachToTask)) {
					return AuthorizationManager.IS_ALLOWED;
				}
        	    //the user lacks the permission
				return AuthorizationManager.IS_NOT_ALLOWED;
        	}
        	catch (Exception e)
        	{
                // Any failure while getting the client, the operation or the permission is logged
                // and denies access, so an error never grants it.
                LOGGER.error(e);
                //the permission could not be determined
                return AuthorizationManager.IS_NOT_ALLOWED;
        	}
        }
        return AuthorizationManager.IS_ALLOWED;
    }

    public int isAllowedOnContainer(ContextSet contextSet, CSNode container) {
    	// You can always SelectLocalFiles this client ;)
    	return AuthorizationManager.IS_ALLOWED;
    }

    public CommandForward execute(ContextSet contextSet) {
        LaunchPadContext lpCtx = (LaunchPadContext)contextSet.getContext(LaunchPadContext.class);
        // Set before delegating, so the inherited execute sees true whatever the
        // import_no_transfer request parameter carried.
        lpCtx.setImportNoTransfer(true);
    	return super.execute(contextSet);
    }
}
