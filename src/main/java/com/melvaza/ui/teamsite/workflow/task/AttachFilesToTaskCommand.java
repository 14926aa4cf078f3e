package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSTransitionableTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;
import com.melvaza.ui.teamsite.util.FormsPubUtils;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command to attach files in the current selection to a task specified in the
 * TaskContext. If task is null then we will go to the prompt_for_task page.<br>
 * This Command can be run from various location but has certain restrictions on
 * who can call it. The current selection can not be a non-file node and the
 * task can not be an external task, cause then we cannot attach the selected
 * file to the task.
 */

public class AttachFilesToTaskCommand extends TaskBaseCommand
{
    /**
     * return constants
     */
    public static final CommandForward PROMPT_FOR_TASK = new CommandForward("prompt_for_task");
    /**
     * Return forwards used by execute(ContextSet) and execute(CSTask, ...); the forms filter
     * forward sends the user to choose whether to skip incomplete forms.
     */
    public static final CommandForward INCOMPLETE_FORMS_FILTER = new CommandForward("incomplete_form_filter");
    public static final CommandForward FORWARD_ALREADY_ATTACHED = new CommandForward("files_already_attached");
    /**
     * Result codes of attachFilesToTask, ranked for the caller as FAILED, then ALREADY_ATTACHED,
     * then success.
     */
    public static final int SUCCEEDED = 0;
    public static final int ALREADY_ATTACHED = -1;
    public static final int FAILED = -2;

    private static final Log LOGGER = LogFactory
            .getLog(AttachFilesToTaskCommand.class);

    /**
     * Constructor.
     */
    public AttachFilesToTaskCommand()
    {
        super(false);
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
                // A task that is not modifiable disables the command, whatever is selected.
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
        }

        // current selection can't be a non-file CSNode cause we want to attach to task
        Object currentObject = contextSet.getCurrentObject();
        // A directory or other non-file node disables the command; a null or non-node current
        // object leaves it enabled.
        if ((currentObject instanceof CSNode) && !(currentObject instanceof CSFile))
        {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }

        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * Returns 1 (enabled) or 2 (disabled) for the container; only an area or a file counts as a
     * node to attach from, and it stays enabled whenever no node can be found.
     */
    @Override
    public int isAllowedOnContainer(ContextSet contextSet, Object currentObject)
    {
        // get CDC to find out what kind of list the current context is
        ListDescriptionContext listDescCtx = (ListDescriptionContext) contextSet
                .findContext(ListDescriptionContext.class);
        // if the current list is set but it doesn't contain files, then you
        // cannot attach to a task
        if ((listDescCtx != null) && !listDescCtx.containsKind(CSFile.class)) { return AuthorizationManager.IS_NOT_ALLOWED; }

        CSNode node = null;
        if (currentObject != null)
        { // used when invoked from a browser
          // that had an intersting selection
            if (!(currentObject instanceof CSNode)) { return AuthorizationManager.IS_ALLOWED; }

            node = (CSNode) currentObject;
        }
        else
        { // We need the CurrentNodeContext
            CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet
                    .findContext(CurrentNodeContext.class);
            // Without a current node context nothing can be checked, so the command stays enabled.
            if (cnCtx == null) { return AuthorizationManager.IS_ALLOWED; }
            node = cnCtx.getCurrentNode();
        }

        if (node == null) { return AuthorizationManager.IS_ALLOWED; }
        // Any other node type, such as a directory, disables the command.
        if ((node instanceof CSArea) || (node instanceof CSFile)) { return AuthorizationManager.IS_ALLOWED; }

        return AuthorizationManager.IS_NOT_ALLOWED;
    }

    /**
     * execute the command. When the task is null we go to the prompt_for_task
     * page. if task was not null then we try doing the actually attaching and
     * forward according to the result.
     */
    @Override
    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        ErrorContext errorCtx = (ErrorContext) contextSet
                .getContext(ErrorContext.class);

        TaskContext taskCtx = (TaskContext) contextSet
                .getContext(TaskContext.class);

        FileContext fileCtx = (FileContext) contextSet
                .findContext(FileContext.class);
        // An empty selection is reported before the forms scan, so that scan always has nodes to
        // split.
        CSVPath[] paths = fileCtx.getVPaths();
        if ((null == paths) || (paths.length == 0))
        {
            errorCtx
                    .addErrorMessage(
                            "attach_files_to_task.no_file.error.msg",
                            "com.melvaza.ui.teamsite.workflow", //$NON-NLS-1$ //$NON-NLS-2$
                            null);
            return CommandForward.ERROR;

        }
        
        FormsPubUtils myHelper = new FormsPubUtils();
        List myList = null;
        List toSubmitList = null;
        
        // The helper splits the selected nodes into the user's own incomplete forms and all other
        // files.
        myHelper.populateAllFiles(fileCtx.getNodes());
        myList = myHelper.getMyIncompleteForms(); // this contains incomple MY forms
        toSubmitList = myHelper.getOtherFiles(); // this contains anything
                                                 // else

        if ( (myList != null) && !myList.isEmpty() && (toSubmitList == null) )
        {
            errorCtx
                    .addErrorMessage(
                            "no_complete_forms_present.attach.msg", "com.melvaza.ui.teamsite.workflow", //$NON-NLS-1$ //$NON-NLS-2$
                            null);
            // Taken only when there are incomplete forms and the helper gave no list of other
            // files; nothing is left to attach.
            return new CommandForward("all_incomplete");

        }
        else if ( (toSubmitList != null) && !toSubmitList.isEmpty()
                && !myList.isEmpty() )
        {
            // now this will just direct the flow to forms submission filter
            return INCOMPLETE_FORMS_FILTER;

        }

        // in case task is null we prompt the user for one
        CSTask task = taskCtx.getTask();
        // The forms checks run first, so the user filters incomplete forms before being asked to
        // pick a task.
        if (task == null) { return PROMPT_FOR_TASK; }
        return super.execute(contextSet);
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#execute(com.melvaza.cssdk.workflow.CSTask, com.melvaza.ui.teamsite.workflow.task.TaskContext, com.melvaza.ui.base.context.ContextSet)
     */
    @Override
    public CommandForward execute(CSTask task, TaskContext taskCtx,
            ContextSet contextSet) throws Exception
    {
        ErrorContext errorCtx = (ErrorContext) contextSet
                .getContext(ErrorContext.class);

        FileContext fileCtx = (FileContext) contextSet
                .findContext(FileContext.class);

        // now try to attach the files.
        int result = attachFilesToTask(taskCtx, fileCtx, errorCtx, contextSet);
        // Any code other than FAILED or ALREADY_ATTACHED, including SUCCEEDED, forwards to
        // success.
        if (result == FAILED) { return CommandForward.ERROR; }
        if (result == ALREADY_ATTACHED) return FORWARD_ALREADY_ATTACHED;
        return CommandForward.SUCCESS;
    }

    /*
     * Function to do the actual work of attaching the files to the task
     * specified.
     */
    protected int attachFilesToTask(TaskContext taskCtx, FileContext fileCtx,
            ErrorContext errorCtx, ContextSet contextSet) throws Exception
    {
        // Starts at SUCCEEDED, so an empty status array counts as success.
        int result = SUCCEEDED;
        CSTask task = taskCtx.getTask();
        if (task == null)
        {
            errorCtx
                    .addErrorMessage("workflow.missingtask.error", "com.melvaza.ui.teamsite.workflow", null); //$NON-NLS-1$ //$NON-NLS-2$
            // Without a task, no file is touched.
            return FAILED; // we must have a task
        }
        // By default the whole selection is attached; it is replaced below only when the helper
        // gives other files.
        CSFile[] files =  fileCtx.getFiles();
        
        try
        {
        	// The read-only check comes before the active check; both report the task id and stop
        	// before attaching.
        	if (task instanceof CSTransitionableTask)
        	{
        		if (((CSTransitionableTask) task).isReadOnly())
        		{
        			errorCtx.addErrorMessage(
        					"attachfilestotask.readonly.error.msg", "com.melvaza.ui.teamsite.workflow", //$NON-NLS-1$ //$NON-NLS-2$
        					new Object[] { Integer.toString(task.getId()) });
        			return FAILED;
        		}
        	}

            if ( !task.isActive() )
            {
                errorCtx.addErrorMessage(
                        "attachfilestotask.inactive.error.msg", "com.melvaza.ui.teamsite.workflow", //$NON-NLS-1$ //$NON-NLS-2$
                        new Object[] { Integer.toString(task.getId()) });
                return FAILED;
            }
            // The forms split is done again here from the file context, not carried over from
            // execute(ContextSet).
            FormsPubUtils myHelper = new FormsPubUtils();
            List myList = null;
            List toSubmitList = null;
            
            myHelper.populateAllFiles(fileCtx.getNodes());
            myList = myHelper.getMyIncompleteForms(); // this contains
                                                      // incomplet MY forms
            toSubmitList = myHelper.getOtherFiles(); // this contains anything
                                                     // else
            
            // do not submit the incomplete form files in case they are selected
            if (toSubmitList != null && !toSubmitList.isEmpty())
            {
                // this is done in case MY forms are incomplete and the user has
                // hit the "ignore those" button
                files = (CSFile[]) toSubmitList.toArray(new CSFile[toSubmitList.size()]);  
            }
            
            // Holds one area-relative path per file, in the same order as files.
            CSAreaRelativePath[] filePaths = new CSAreaRelativePath[files.length];
            
            for (int k = 0; k < files.length; k++)
            {
                  new FormsPubUtils();
                  filePaths[k] = files[k].getVPath().getAreaRelativePath();
            }             
                  
            // One status comes back per path; a CSException here is handled by the catch below.
            CSPathStatus[] status = task.attachFiles(filePaths);

            for (int i = 0; i < status.length; i++)
            {
                // secondary status 17 means the file is already attached
                int code = status[i].getSecondaryStatusCode();
                // A zero secondary code means the file was attached.
                if (code != 0)
                {
                    if (code == 17)
                    {
                        if (result != FAILED)
                            result = ALREADY_ATTACHED;
                    }
                    else
                    {
                        // Each failing file adds its own message with task id, path and status
                        // text.
                        errorCtx.addErrorMessage(
                                "attach_files_to_task.status.error.msg", "com.melvaza.ui.teamsite.workflow", //$NON-NLS-1$ //$NON-NLS-2$
                                new Object[] { Integer.toString(task.getId()),
                                        status[i].getAreaRelativePath(),
                                        status[i].getStatusMessage() });
                        result = FAILED;
                    }
                }
            }
            // The already-attached message is added once per call, not once per file.
            if (result == ALREADY_ATTACHED)
                errorCtx.addErrorMessage(
                        "attach_files_to_task.already_attached.error", "com.melvaza.ui.teamsite.workflow",
                        new Object[] { Integer.toString(task.getId()) });
            
        }
        catch (CSException e)
        {
            // Only a CSException is turned into FAILED here; any other exception reaches the
            // caller.
            errorCtx.addError("attach_files_to_task.cs.error.msg", "com.melvaza.ui.teamsite.workflow", //$NON-NLS-1$ //$NON-NLS-2$
                    new Object[] { Integer.toString(task.getId()), e }, e);
            result = FAILED;
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#getNeededContexts()
     */
    @Override
    public CommandContextDescriptor[] getNeededContexts()
    {
        // grab the file list context too, the CurrentNode context is handled by
        // subclass.
        return CommandManager.concatenate(super.getNeededContexts(),
                new CommandContextDescriptor[]
                { new CommandContextDescriptor(CSClientContext.class),
                        new CommandContextDescriptor(FileContext.class) });
    }

}
