/*
 * Decides whether a finished task's completion can be reversed, and performs the reversal.
 * isAllowed refuses active tasks and asks user and group tasks whether they are undoable. execute
 * undoes only user tasks, through undoTransition, and reports every failure as a localized error
 * in the ErrorContext using keys from the workflow bundle.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSGroupTask;
import com.melvaza.cssdk.workflow.CSInactiveTaskException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSUserTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Undo the finishing of a user task.
 */
public class UndoFinishTaskCommand extends TaskBaseCommand
{
    private final static Log LOGGER = LogFactory.getLog(UndoFinishTaskCommand.class);

    // 1 = allowed, 2 = not allowed
    @Override
    public int isAllowed(CSTask task, TaskContext taskCtx, ContextSet contextSet)
    {
        try
        {
            // An active task has nothing to undo, so it is refused before any undoable check.
            if (task.isActive())
                return AuthorizationManager.IS_NOT_ALLOWED;
            else if (task instanceof CSUserTask)
            {
                CSUserTask userTask = (CSUserTask) task;
                return userTask.isUndoable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
            }
            else if (task instanceof CSGroupTask)
            {
                CSGroupTask groupTask = (CSGroupTask) task;
                return groupTask.isUndoable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
            }
        }
        catch (CSInactiveTaskException e)
        {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        catch (CSException e)
        {
            // Any other server exception, such as one raised by isUndoable, leaves the command
            // allowed, so execute gets to run and report the problem.
            return AuthorizationManager.IS_ALLOWED;
        }
        // Tasks that are neither user nor group tasks fall through to here and are refused.
        return AuthorizationManager.IS_NOT_ALLOWED;
    }

    @Override
    public CommandForward execute(CSTask task, TaskContext taskCtx, ContextSet contextSet)
            throws Exception
    {
        // Check for not a user task
        if (!(task instanceof CSUserTask))
        {
            // A group task can pass isAllowed yet still ends here, because only user tasks are
            // undone.
            ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
            errorCtx.addError("task.undo.not_user_task.error.msg", "com.melvaza.ui.teamsite.workflow",
                    new Object[]{taskCtx.getName()}, null);
            return CommandForward.ERROR;
        }
        CSUserTask userTask = (CSUserTask) task;
        try
        {
            // Undo finishing the task
            userTask.undoTransition();
        }
        catch (CSInactiveTaskException e)
        {
            // Inactive task
            ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
            // Caught ahead of the general CSException so an inactive task gets its own message
            // key.
            errorCtx.addError("task.undo.inactive_task.error.msg", "com.melvaza.ui.teamsite.workflow",
                    new Object[]{taskCtx.getName()}, e);
            return CommandForward.ERROR;
        }
        catch (CSException e)
        {
            // TeamSite exception processing undo task
            ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
            // The exception is passed both as a message argument, next to the task name, and as
            // the cause.
            errorCtx.addError("task.undo.cs.error.msg", "com.melvaza.ui.teamsite.workflow",
                    new Object[]{taskCtx.getName(), e}, e);
            return CommandForward.ERROR;
        }
        return CommandForward.SUCCESS;
    }

}
