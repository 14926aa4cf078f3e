package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSChangeTask;
import com.melvaza.cssdk.workflow.CSGroupTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.workflow.WorkflowPrefsContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * If the task was found, then forward to the task details view.
 * @to.contexts TaskContext
 */
public class GetTaskDetailsCommand extends TaskBaseCommand
{
    protected static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";

    /**
     * Logger.
     */
    private static final Log LOGGER = LogFactory.getLog(GetTaskDetailsCommand.class);

    // needed params.
    private final boolean openForEditing;
    private final boolean openForChangingOwner;

    private static String OPEN_FOR_EDITING_PARAM = "open_for_editing";
    private static String OPEN_FOR_CHANGING_OWNER_PARAM = "open_for_changing_owner";

    /**
     * Default constructor.
     */
    public GetTaskDetailsCommand()
    {
        super();
        openForEditing = false;
        openForChangingOwner = false;

    }

    /**
     * Constructor with needed parameters.
     * 
     * @param params
     *            a command params object
     */
    public GetTaskDetailsCommand(CommandParameters params)
    {
        super();
        final String openForEditing = params.getParameter(OPEN_FOR_EDITING_PARAM);
        final String openForChangingOwner = params
                .getParameter(OPEN_FOR_CHANGING_OWNER_PARAM);

        // A null, empty or whitespace-only value means false. The value itself is not trimmed, so
        // " true" also gives false, because Boolean.valueOf only accepts "true" ignoring case.
        if (openForEditing != null && openForEditing.trim().length() != 0)
            this.openForEditing = Boolean.valueOf(openForEditing).booleanValue();
        else
            this.openForEditing = false;

        if (openForChangingOwner != null && openForChangingOwner.trim().length() != 0)
            this.openForChangingOwner = Boolean.valueOf(openForChangingOwner)
                    .booleanValue();
        else
            this.openForChangingOwner = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#isAllowed(com
     * .melvaza.cssdk.workflow.CSTask,
     * com.melvaza.ui.teamsite.workflow.task.TaskContext,
     * com.melvaza.ui.base.context.ContextSet)
     */
    @Override
    protected int isAllowed(CSTask task, TaskContext taskCtx,
            ContextSet contextSet)
    {
        // 1 = allowed, 2 = disallowed
        try
        {
            // check to see if we care if this task is editable
            if ((openForChangingOwner || openForEditing) && !task.isActive())
            {
                // the task needs to be active
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
            // Owner changes are refused for change tasks and for group tasks whose owner name is
            // not "<no user>".
            if (openForChangingOwner)
            {
                // if we are changing the owner, then we can't have change tasks
                if (task instanceof CSChangeTask)
                    return AuthorizationManager.IS_NOT_ALLOWED;

                // if we are changing the owner AND
                // this group task has already been claimed
                // that we can't change the owner
                if (task instanceof CSGroupTask
                        && !"<no user>".equals(task.getOwner().getName()))
                    return AuthorizationManager.IS_NOT_ALLOWED;
            }
        }
        catch (CSException e)
        {
            // If task state cannot be read, the command stays allowed rather than blocked.
            return AuthorizationManager.IS_ALLOWED;
        }
        return AuthorizationManager.IS_ALLOWED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#execute(com
     * .melvaza.cssdk.workflow.CSTask,
     * com.melvaza.ui.teamsite.workflow.task.TaskContext,
     * com.melvaza.ui.base.context.ContextSet)
     */
    @Override
    public CommandForward execute(CSTask task, TaskContext taskCtx,
            ContextSet contextSet) throws Exception
    {

        final ErrorContext error = (ErrorContext) contextSet
                .getContext(ErrorContext.class);

        // no task loaded in the task context
        if (taskCtx.getTask() == null)
        {
            error.addError("missingTask.error", RESOURCE_BUNDLE, new Object[0], null);
            return CommandForward.ERROR;
        }
        return CommandForward.SUCCESS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#
     * getNeededContexts()
     */
    @Override
    public CommandContextDescriptor[] getNeededContexts()
    {
        // WorkflowPrefsContext is requested in addition to the base task contexts.
        return CommandManager.concatenate(super.getNeededContexts(),
                new CommandContextDescriptor[]
                {
                    new CommandContextDescriptor(WorkflowPrefsContext.class)
                });
    }

}
