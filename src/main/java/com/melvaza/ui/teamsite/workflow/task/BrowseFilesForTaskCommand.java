package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.widget.HierbrowserContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

/**
 * Browse for files starting at the host workarea of the given task.
 */

public class BrowseFilesForTaskCommand extends TaskBaseCommand
{
    /**
     * used to name the resource-bundle in use
     */
    protected final static String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";

    /**
     * Choose the kind of dialog
     */
    public static final String FileOpParamName = "file_op";
    /**
     * dialog to create a file
     */
    public static final String FileOpCreate = "file_op_create";
    /**
     * Null when the file_op parameter is absent; then only the plain browse checks apply.
     */
    private final String FileOp;

    public BrowseFilesForTaskCommand(CommandParameters params)
    {
        FileOp = params.getParameter(FileOpParamName);
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#isAllowed(com.melvaza.cssdk.workflow.CSTask, com.melvaza.ui.teamsite.workflow.task.TaskContext, com.melvaza.ui.base.context.ContextSet)
     */
    @Override
    protected int isAllowed(CSTask task, TaskContext taskCtx, ContextSet contextSet)
    {
        // 1 = enabled, 2 = disabled
        if (task instanceof CSExternalTask)
        {
            // external task represent tasks from other server such as approve
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        else if (task != null)
        {
            // sub class override and if task not null also check for status of
            // task
            if (!TaskContext.isModifiableTask(task))
            {
                // A task that is not modifiable disables browsing.
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
            if (!taskCtx.getIsValidWorkarea())
            {
                // A task whose workarea is not valid disables browsing.
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
        }
    	
        // task invalid or workarea not existing but the command can be executed
        // to show an error
        try
        {
            CSClientContext clientCtx = (CSClientContext) contextSet
                    .getContext(CSClientContext.class);
            CSClient client = clientCtx.getCSClient();
            // With a null task this call throws, and the catch below leaves the command enabled.
            CSArea area = task.getArea();
            CSDir node = area.getRootDir();
            // Only the create-file dialog needs permission checks; any other operation is enabled
            // once the area root resolves.
            if (!BrowseFilesForTaskCommand.FileOpCreate.equals(FileOp))
            {
                return AuthorizationManager.IS_ALLOWED;
            }
            CSOperation createFile = client.getOperation("CreateFile",
                    true);
            // Creating needs both the CreateFile permission and a writable root directory.
            if (!node.isPermitted(createFile)) { return AuthorizationManager.IS_NOT_ALLOWED; }
            return node.isWritable() ? 1
                    : 2;
        }
        catch (Exception e)
        {
            // ignore
        }
        // Reached only after an exception in the block above.
        return AuthorizationManager.IS_ALLOWED;
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#execute(com.melvaza.ui.base.context.ContextSet)
     */
    @Override
    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        // grab the hierbrowser context
        HierbrowserContext hierCtx = (HierbrowserContext) contextSet.getContext(
                HierbrowserContext.class, true);

        CurrentNodeContext cdCtx = (CurrentNodeContext) contextSet.getContext(
                CurrentNodeContext.class, true);

        // if we do not have a current node then we have to set the
        // hierbrowser context from the task ourselves
        if (cdCtx.getCurrentNode() == null)
        {
            TaskContext taskCtx = (TaskContext)contextSet.getContext(TaskContext.class);
            // With no current node, the browser is set up from the task's area through
            // execute(task, ...).
            if (taskCtx.isValid())
            {
            	CSTask task = taskCtx.getTask();
            	return execute(task,taskCtx, contextSet);
            }
            ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
            errorCtx.addError("common.invalid_task.error.msg", RESOURCE_BUNDLE, //$NON-NLS-1$
            		new Object[]{new Long(taskCtx.getTaskid())}, null);
            return CommandForward.ERROR; // we must have a task
        }

        // A ceiling or path that is already set is kept; only null or empty values are filled from
        // the current node.
        String ceiling = hierCtx.getCeiling();
        if ( (ceiling == null) || (ceiling.length() == 0) )
        {
            hierCtx.setCeiling(cdCtx.getCurrentNode().getVPath().toString());
        }

        String curPath = hierCtx.getCurrent_path();
        if ( (curPath == null) || (curPath.length() == 0) )
        {
            hierCtx.setCurrent_path(cdCtx.getCurrentNode().getVPath().toString());
        }

        // The browser passes the selected path on as the "vpath" parameter.
        hierCtx.setPath_param("vpath");

        return CommandForward.SUCCESS;
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#execute(com.melvaza.cssdk.workflow.CSTask, com.melvaza.ui.teamsite.workflow.task.TaskContext, com.melvaza.ui.base.context.ContextSet)
     */
    @Override
    public CommandForward execute(CSTask task, TaskContext taskCtx,
            ContextSet contextSet) throws Exception
    {
        CSArea area = task.getArea();
        // grab the hierbrowser context
        HierbrowserContext hierCtx = (HierbrowserContext) contextSet.getContext(
                HierbrowserContext.class, true);
        // now make the task's area the ceiling without checking that it exists
        hierCtx.setCeiling(area.getVPath().toString());
        hierCtx.setCurrent_path(area.getVPath().toString());
        hierCtx.setPath_param("vpath");
        CurrentNodeContext cdCtx = (CurrentNodeContext) contextSet.getContext(
                CurrentNodeContext.class, true);
        // Setting the area root as current node makes later calls take the current-node branch of
        // execute(ContextSet).
        cdCtx.setCurrentNode(area.getRootDir());
        return CommandForward.SUCCESS;
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#getNeededContexts()
     */
    @Override
    public CommandContextDescriptor[] getNeededContexts()
    {
        // Adds the client, hierarchy browser and current node contexts to those the base command
        // needs.
        return CommandManager.concatenate(super.getNeededContexts(),
                new CommandContextDescriptor[]
                { new CommandContextDescriptor(CSClientContext.class),
                        new CommandContextDescriptor(HierbrowserContext.class)
                        , new CommandContextDescriptor(CurrentNodeContext.class) }
                );
    }
}
