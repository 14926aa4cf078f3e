package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.PhantomNode;

/**
 * Base command for all task-related management commands. This class will
 * perform some general checks before a task manager is asked to perform a
 * certain type of operation.
 * 
 */
public abstract class TaskBaseCommand extends AbstractCommand
{
    protected static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";

    /**
     * When true, the subclass check is skipped entirely whenever no task could be resolved.
     */
    protected final boolean alwaysAllowOnNullTask;

    /**
     * Creates a new command that is allowed in the absence of a task.
     */
    public TaskBaseCommand()
    {
        this.alwaysAllowOnNullTask = true;
    }

    /**
     * Creates a new command
     * @param allowOnNull if <code>true</code>, this command is always allowed
     * when there was no task selected; if <code>false</code>, the subclass
     * decides even when there was no task selected
     */
    public TaskBaseCommand(boolean allowOnNull)
    {
        this.alwaysAllowOnNullTask = allowOnNull;
    }

    protected abstract int isAllowed(CSTask task, 
        TaskContext taskContext, ContextSet contextSet);
        
    public abstract CommandForward execute(CSTask currentTask, 
        TaskContext taskContext, ContextSet contextSet) throws Exception;

    /**
     * Result codes used here: 2 denies (phantom nodes) and 1 allows; any other result comes from
     * the subclass check.
     */
    public int isAllowed(ContextSet contextSet, Object currentObject)
    {
        // Checked first, so phantom nodes are denied even when no task is selected.
        if (currentObject instanceof PhantomNode) 
        {
            // not allowed on phantom nodes
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        CSTask task = null;
        TaskContext taskCtx = (TaskContext)contextSet.getContext(TaskContext.class);
        // A task passed in directly takes precedence over the one in the TaskContext; an invalid
        // context leaves the task null.
        if (currentObject instanceof CSTask) 
        {
            task = (CSTask)currentObject;
        }
        else if (taskCtx.isValid()) 
        {
            task = taskCtx.getTask();
        }
        if (alwaysAllowOnNullTask && task == null)
        {
            // allowed
            return AuthorizationManager.IS_ALLOWED;
        }
        else
        {
            // Receives a null task when alwaysAllowOnNullTask is false and none was found, so
            // subclasses must handle null.
            return isAllowed(task, taskCtx, contextSet);
        }
    }

    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
        TaskContext taskCtx = (TaskContext)contextSet.getContext(TaskContext.class);
        // A task id of -1 means no task was selected, which gets a different message from a task
        // that is no longer available.
        if (taskCtx.getTaskid() == -1) 
        {
            errorCtx.addErrorMessage("common.no_task.error.msg", RESOURCE_BUNDLE, null);
            return CommandForward.ERROR;
        }
        else if (!taskCtx.isValid()) 
        {
            // Requested task is no longer available
            Object[] args = { new Long(taskCtx.getTaskid()) };
            errorCtx.addErrorMessage("common.invalid_task.error.msg",
                RESOURCE_BUNDLE,
                args);
            return CommandForward.ERROR;
        }

        //Retrieve task from context
        CSTask task = taskCtx.getTask();
        // Only reached after both checks pass, so subclasses do not repeat them.
        return execute(task, taskCtx, contextSet);
    }

    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(TaskContext.class) };
    }
}
