/*
 * Returns an owned group task so that the current user no longer owns it. isAllowed hides the
 * command for tasks whose kind is not 2 or that have no owner. execute repeats the kind check,
 * casts the task to CSGroupTask and releases ownership for the current user. Authorization
 * failures and other CSExceptions are reported through the ErrorContext with separate message
 * keys, and the result is then the ERROR forward.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSGroupTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command to return a group task (release the current user's ownership of it).
 * 
 */
public class ReturnTaskCommand extends TaskBaseCommand
{
    
    /** Log */
    private static final Log LOGGER = LogFactory.getLog(ReturnTaskCommand.class);
    
    /**
     * Message bundle for the three error keys used by execute.
     */
    private static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";

    /**
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#isAllowed(CSTask, TaskContext, ContextSet)
     */
    protected int isAllowed(CSTask task, TaskContext taskCtx, ContextSet contextSet)
    {

        // If reading the kind or owner throws a CSException, the catch does nothing and the method
        // returns IS_ALLOWED, so such a task is not hidden.
        try {
            // Only an owned group task can be returned
            if (((task.getKind() != 2) || "<no user>".equals(task.getOwner().getName())))
            {
                // IS_NEVER_ALLOWED is used here, rather than the IS_NOT_ALLOWED the other task
                // commands return.
                return AuthorizationManager.IS_NEVER_ALLOWED;
            }
        } catch (CSException e) {
            // Do nothing...
        }
        return AuthorizationManager.IS_ALLOWED;
    }
            
    /**
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#execute(CSTask, TaskContext, ContextSet)
     */
    public CommandForward execute(CSTask task, TaskContext taskCtx, ContextSet contextSet)
        throws Exception
    {
        CSClientContext cc = (CSClientContext) contextSet.findContext(CSClientContext.class, null);
        
        // Ownership is released for the logged-in user taken from the client, not for the task's
        // recorded owner.
        CSUser currUser = cc.getCSClient().getCurrentUser();
        
        try
        {
            // Same kind test as isAllowed, so the cast to CSGroupTask below only runs for kind 2.
            if (task.getKind() != 2)
            {
                ErrorContext ec = (ErrorContext) contextSet.findContext(ErrorContext.class, null);
                ec.addError("returntask.notreturnable.error.msg", RESOURCE_BUNDLE, new Object[] {  }, null);
                return CommandForward.ERROR;                
            }
            CSGroupTask gTask = (CSGroupTask) task;
            gTask.releaseOwnership(currUser);

            return CommandForward.SUCCESS;
        }
        catch (CSAuthorizationException ae)
        {
            ErrorContext ec = (ErrorContext) contextSet.findContext(ErrorContext.class, null);
            // This handler precedes the general CSException handler so that a permission failure
            // gets its own message.
            ec.addError("returntask.notpermitted.error.msg", RESOURCE_BUNDLE, new Object[] {  }, ae);
            return CommandForward.ERROR;
        }
        catch (CSException cse)
        {
            ErrorContext ec = (ErrorContext) contextSet.findContext(ErrorContext.class, null);
            // The generic message receives the task id, the task name and the exception itself as
            // its three arguments.
            ec.addError("returntask.error.msg", RESOURCE_BUNDLE, new Object[] { new Integer(task.getId()), task.getName(), cse }, cse);
            return CommandForward.ERROR;
        }
    }

    /**
     * @see com.melvaza.ui.base.command.AbstractCommand#getNeededContexts()
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // Adds the client context to the contexts required by the base task command, rather than
        // replacing them.
        return (CommandManager.concatenate(
            super.getNeededContexts(),
            new CommandContextDescriptor[] {
                new CommandContextDescriptor(CSClientContext.class),
		}));
    }
}
