/*
 * Retries a failed submit or update task. isAllowed admits only those two task kinds in a valid
 * workarea. execute checks the type and active state again, applies the overwrite choice from
 * OverwriteContext in the way each kind supports, and calls retry. Each failure is logged and also
 * added to the ErrorContext with a message from the workflow bundle, and the result is then the
 * ERROR forward.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSInactiveTaskException;
import com.melvaza.cssdk.workflow.CSSubmitTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSUpdateTask;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.OverwriteContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command to retry a CSSubmitTask or CSUpdateTask
 *
 */
public class RetrySubmitCommand extends TaskBaseCommand
{
    /** The resource bundle */
    public static final String RESOURCE_BUNDLE  = "com.melvaza.ui.teamsite.workflow";

    /** Log */
    private static final Log LOGGER = LogFactory.getLog(RetrySubmitCommand.class);
    
    /**
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#isAllowed(CSTask, TaskContext, ContextSet)
     */
    public int isAllowed(CSTask task, TaskContext taskCtx, ContextSet contextSet)
    {
        // The workarea check comes first, so an invalid workarea refuses the command whatever the
        // task type.
        if(!taskCtx.getIsValidWorkarea()) return AuthorizationManager.IS_NOT_ALLOWED;
        
        if (task instanceof CSSubmitTask || (task instanceof CSUpdateTask))
            return AuthorizationManager.IS_ALLOWED;
        
        return AuthorizationManager.IS_NOT_ALLOWED;
    }

    /**
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#execute(CSTask, TaskContext, ContextSet)
     */
    public CommandForward execute(CSTask task, TaskContext taskCtx, ContextSet contextSet)
        throws Exception
    {
        // Validate that the given task is a valid submit task
        ErrorContext error   = (ErrorContext)   contextSet.findContext(ErrorContext.class, null);
        // OverwriteContext is listed in getNeededContexts, so it is expected to be present here.
        OverwriteContext octx = (OverwriteContext) contextSet.getContext(OverwriteContext.class);

        // execute repeats the type check so that a wrong task kind produces an error message for
        // the user instead of a failed cast below.
        if ( !((task instanceof CSSubmitTask) || (task instanceof CSUpdateTask)))
        {
            LOGGER.error(new TUserMessage("task.retry_submit.invalid_task_type.error.msg", RESOURCE_BUNDLE, new Object[]{ taskCtx.getName() }));
            
            error.addError("task.retry_submit.invalid_task_type.error.msg", RESOURCE_BUNDLE, new Object[] { taskCtx.getName() }, null);
            return CommandForward.ERROR;
        }
            
        // An inactive task is refused before retry is attempted, using the same message as the
        // CSInactiveTaskException handler below.
        if (! task.isActive())
        {
        	LOGGER.error(new TUserMessage("task.retry_submit.inactive_task.error.msg", RESOURCE_BUNDLE, new Object[]{ taskCtx.getName() }));
        	
            error.addError("task.retry_submit.inactive_task.error.msg", RESOURCE_BUNDLE, new Object[] { taskCtx.getName() }, null);
            return CommandForward.ERROR;
        }

        try
        {
            if (task instanceof CSSubmitTask)
            {
                // Perform the retry
                CSSubmitTask submitTask = (CSSubmitTask)task;
                // For a submit task the conflict override is always set, to true or false, from
                // the overwrite choice.
                submitTask.setOverrideConflicts(octx.isOverwrite());
                submitTask.retry();
            }
            else
            {
                CSUpdateTask updateTask = (CSUpdateTask) task;
                // For an update task, both overwrite flags are set only when overwrite is chosen;
                // otherwise they are left as the task already has them.
                if (octx.isOverwrite())
                {
                    updateTask.setOverwriteMod(true);
                    updateTask.setUpdateDeletes(true);
                }
                updateTask.retry();
            }
        }
        catch (CSInactiveTaskException ie)
        {
            // This handler comes before the general CSException handler, so a task reported
            // inactive during the retry gets the inactive-task message rather than the generic
            // one.
            LOGGER.error(new TUserMessage("task.retry_submit.inactive_task.error.msg", RESOURCE_BUNDLE, new Object[]{ taskCtx.getName() }));
            
            error.addError("task.retry_submit.inactive_task.error.msg", RESOURCE_BUNDLE, new Object[] { taskCtx.getName() }, null);
            return CommandForward.ERROR;
        }
        catch (CSException e)
        {
        	// Other failures (the submit or update failed again) log the exception and show its message.
        	LOGGER.error(new TUserMessage("task.retry_submit.cs.error.msg", RESOURCE_BUNDLE, new Object[]{ taskCtx.getName(), e.getMessage() }), e);
        	
            // The exception message is passed as the second message argument, after the task name,
            // so the user sees why the retry failed.
            error.addError("task.retry_submit.cs.error.msg", RESOURCE_BUNDLE, new Object[] { taskCtx.getName(), e.getMessage() }, null);
            return CommandForward.ERROR;
        }
        return CommandForward.SUCCESS;
    }

    /**
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#getNeededContexts()
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // Declares the client, task and overwrite contexts; the ErrorContext is found with
        // findContext rather than declared here.
        return new CommandContextDescriptor[] {
            	new CommandContextDescriptor(CSClientContext.class),
            	new CommandContextDescriptor(TaskContext.class),
				new CommandContextDescriptor(OverwriteContext.class)
		    };
    }
}
