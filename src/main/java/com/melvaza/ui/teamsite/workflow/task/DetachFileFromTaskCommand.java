package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.DonePageContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.PhantomNode;
import com.melvaza.ui.teamsite.filesys.context.FileContext;
import com.melvaza.ui.teamsite.util.ConfirmContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Detach a single file from one or more tasks.
 * <p>
 * The following parameters are required:
 * <p>
 * <p><b>CSClientContext</b>
 * <p>Required to establish the CS context so that we can 
 * detach files from tasks.
 * <p><b>FileContext </b>
 * <p>Required to determine which file(s) to detach.
 * <p>
 * For <code>DetachFromSingleTask</code> (i.e., when a task is in context),
 * no additional contexts are needed or consumed.
 * <p>
 * Without a task in context, a single file is designated by the FileContext.  If more than one file
 * is selected, an error occurs.
 * <p><b>TaskContext </b>
 * <p>The TaskContext is used to 
 * determine if a task has been identified for detach.
 * <p><b>Optional parameters:</b>
 * <p>Parameter <b>no_confirm</b>
 * Set this parameter to true to specify that no confirmation screen should appear.
 * Default is false if not specified. 
 * <p> 
 * <p><b>Forwards:</b>
 * <p>confirm_all - shown to confirm the detach of the selected file.
 * <p>select_task - shown the user a list of tasks from which the file can be detached.
 * <p>confirm_single - shown to confirm the detach of the selected file from the given task.
 * See no_confirm for override of the confirm step.
 * <p>some_read_only - shown after removing the file from those tasks that were editable; shows those 
 * that were not editable and therefore were not able to be removed.
 * @to.contexts {@link TaskContext},{@link FileContext},{@link CSClientContext},
 * {@link ConfirmContext},{@link DonePageContext}, {@link TaskListContext}
 *
 */
public class DetachFileFromTaskCommand extends AbstractCommand implements Command {

    /**
     * Every error key added by this command is resolved against this bundle.
     */
    public static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";
    public static final String COMMAND_PARAM_NO_CONFIRM = "no_confirm";   
    public static final String FORWARD_MISSING_VPATH = "missingVpath";
    public static final String FORWARD_SOME_READONLY = "some_read_only";
    public static final String FORWARD_SELECT_TASK = "select_task";
    public static final String FORWARD_CONFIRM_ALL = "confirm_all";
    public static final String FORWARD_CONFIRM_SINGLE = "confirm_single";
    
    // no_confirm parameter (default is false if not specified)
    private boolean noConfirm = false;

    /**
     * Used for logging error.
     */
    private static final Log LOGGER = LogFactory.getLog(DetachFileFromTaskCommand.class);

    /**
     * Default constructor with parameters.
     * 
     * @param params
     */
    public DetachFileFromTaskCommand(CommandParameters params){
        // Set boolean for no confirm.
        // false - show confirm page, true - don't show confirm page.
        final String noConfirmStr = params.getParameter(COMMAND_PARAM_NO_CONFIRM);
        // new Boolean(String) is true only for "true", ignoring case. A missing or any other value
        // gives false, so the confirm step stays on unless no_confirm is explicitly true.
        noConfirm = new Boolean(noConfirmStr).booleanValue(); 
    }
    
    /* (non-Javadoc)
     * @see com.melvaza.ui.base.command.GlobalCommand#isAllowed(com.melvaza.ui.base.context.ContextSet, java.lang.Object)
     */
    public int isAllowed(final ContextSet contextSet, final Object currentObject){
        // 1 = allowed, 2 = disallowed
        
        CSTask task = null;
        
        // The task context is optional here. Without a valid one, task stays null and only the
        // file checks below decide.
        final TaskContext taskCtx = (TaskContext)contextSet.findContext(TaskContext.class, null);
        if (taskCtx != null && taskCtx.isValid()) {
            task = taskCtx.getTask();
        }
        // A task in context that is read only or external disallows the command before the current
        // object is even looked at.
        if (task != null) {
            if (!TaskContext.isModifiableTask(task)
                    || task instanceof CSExternalTask) {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
        }
        
        CSFile file = null;
        
        // For some commands we need to dress up the outside world with a non-CSNode object.
        // In which case, an else-if will not work here.
        if (currentObject instanceof PhantomNode) {
            // A PhantomNode is always allowed. It is tested separately because it is not a CSFile,
            // so the file check below would not see it.
            return AuthorizationManager.IS_ALLOWED;
        }

        if( currentObject instanceof CSFile )
        {
            file = (CSFile) currentObject;
        }
        
        try
        {
            // Anything that is neither a PhantomNode nor a CSFile is allowed. Only real files are
            // narrowed by their related tasks.
            if( file == null)
                return AuthorizationManager.IS_ALLOWED;
            
            final int[] relatedTaskIDs = file.getRelatedTaskIds();
            
            // A file with a null or empty related task list has nothing to detach from, so the
            // command is disallowed for it.
            if (relatedTaskIDs == null || relatedTaskIDs.length == 0) {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
        }
        catch (CSException e)
        {
            // If related task ids cannot be read, the command stays allowed and execute reports
            // any failure.
            return AuthorizationManager.IS_ALLOWED;
        }
        
        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * Detach the file(s) from a specified task. If the FileContext includes
     * multiple file selections, they will all be detached from the task.
     * 
     * If a valid TaskContext is encountered, just remove those files from this
     * task.
     * 
     * If TaskContext not present, but a TaskListContext is, then remove all
     * files in the FileContext from selected tasks, skipping tasks that are
     * flagged as not editable.
     * 
     * If neither TaskContext nor TaskListContext is present, then just remove
     * the file from its related tasks. See detachNoTaskid() javadoc for more
     * details.
     * 
     * @param contextSet
     * @return command forward
     */
    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        final FileContext fileCtx = (FileContext) contextSet
                .getContext(FileContext.class);
        
        final ErrorContext error = (ErrorContext) contextSet.findContext(ErrorContext.class, null);
        final CSClientContext csUserCtx = (CSClientContext) contextSet.findContext(CSClientContext.class, null);
        
        final TaskContext taskCtx = (TaskContext) contextSet
                .findContext(TaskContext.class, null);
        
        // without a valid task, the file is detached via its related tasks
        if (taskCtx != null && taskCtx.isValid())
        {
            // Make sure that we have vpaths to detach from this task.
            if (fileCtx == null || fileCtx.getVPaths().length == 0)
            {
                // The message argument names the target, here "task " plus the task name.
                // detachNoTaskid passes "all tasks" instead.
                error.addError("detach_file_from_task.missing_vpath.error.msg",
                        RESOURCE_BUNDLE, new Object[] { "task " + taskCtx.getName() }, null);
                return CommandForward.ERROR;
            }
            ConfirmContext confirmCtx = (ConfirmContext) contextSet.findContext(
                    ConfirmContext.class, null);
            // The vpath check runs first, so an empty selection errors instead of showing a
            // confirm page. The confirm forward is returned only when no_confirm is false and the
            // ConfirmContext reports a pending confirmation. Otherwise the detach runs at once.
            if (!noConfirm && confirmCtx != null && confirmCtx.isConfirm()) {
                // we're confirming and ConfirmContext is saying yes
                return new CommandForward(FORWARD_CONFIRM_SINGLE);
            }
            // With a task in context, every selected vpath is detached from that one task, so
            // several files are accepted here.
            return detachFromSingleTask(fileCtx, taskCtx.getTask(), contextSet);
        }
        else
        {
            // handles both all tasks option and individual tasks option
            return detachNoTaskid(fileCtx, csUserCtx, contextSet);
        }
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.base.command.GlobalCommand#getNeededContexts()
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // TaskListContext is requested under the name "tasklist", the same name detachNoTaskid
        // looks it up by.
        return new CommandContextDescriptor[] {
                new CommandContextDescriptor(ConfirmContext.class),
                new CommandContextDescriptor(DonePageContext.class),
                new CommandContextDescriptor(TaskContext.class),
                // we also need the CSClient to call detach
                new CommandContextDescriptor(CSClientContext.class),
                // need a FileContext to figure out what vpath we're talking
                // about
                new CommandContextDescriptor(FileContext.class),
                // For removing from selected tasks, 
                // we also need the TaskListContext
                new CommandContextDescriptor(TaskListContext.class, "tasklist") };
    }
    
    /**
     * Try to detach the given files from a single task.
     * Check that the task is modifiable first.
     *
     * @param fileCtx consists of all the files to be detached from task
     * @param task to detach the file(s) from
     * @param contextSet for retrieving error context if needed
     * @return {@link CommandForward}
     * @throws Exception
     * @throws CSException
     */
    private CommandForward detachFromSingleTask(final FileContext fileCtx, final CSTask task,
            final ContextSet contextSet) throws Exception {
        // A read-only task returns some_read_only without touching any file. The loop in
        // detachNoTaskid counts this apart from errors.
        if (!TaskContext.isModifiableTask(task))
        { // the task is read only
            return new CommandForward(FORWARD_SOME_READONLY);
        }
        final ErrorContext error = (ErrorContext) contextSet.getContext(ErrorContext.class);
        final StringBuffer sb = new StringBuffer();
        try
        {
            final CSVPath[] filepaths = fileCtx.getVPaths();
            // translate file paths to Area Rel paths
            final CSAreaRelativePath[] paths = CSVPath
                    .extractAreaRelativePaths(filepaths);
            // try to detach files from tasks
            final CSPathStatus[] results = task.detachFiles(paths);
            // Any status with a nonzero primary code marks the whole call as failed. Entries are
            // appended as "code: message" with nothing between them, e.g. codes 5 and 7 give "5:
            // <msg>7: <msg>".
            if (results.length > 0)
            {
                boolean isError = false;
                for (int i = 0; i < results.length; i++)
                {
                    if (results[i].getPrimaryStatusCode() != 0)
                    {
                        isError = true;
                        sb.append(results[i].getPrimaryStatusCode());
                        sb.append(": ");
                        sb.append(results[i].getStatusMessage());
                    }
                }
                if (isError)
                {
                    error.addError("detach_file_from_task.cs.error.msg",
                            RESOURCE_BUNDLE, new Object[] { task.getName(),
                                    sb.toString() }, null);
                    return CommandForward.ERROR;
                }
            }
            // An empty status array counts as success.
            return CommandForward.SUCCESS;
        }
        catch (CSException e)
        {
            // After a CSException, sb holds only what was appended before the throw, which is
            // empty if detachFiles itself threw.
            error.addError("detach_file_from_task.cs.error.msg", RESOURCE_BUNDLE,
                    new Object[] { task.getName(), sb.toString() }, null);
            return CommandForward.ERROR;
        }
    }

    /**
     * Private method to detach a file from a task when no taskid is given
     * either the task id is not part of the context, or something is wrong. If a
     * TaskListContext is present, then remove all files included in the
     * FileContext from the tasks found in the TaskList.
     * 
     * If no multi-task context is present, then try to get the task context from
     * the file and use that.
     * 
     * @param contextSet
     * @return command forward
     * @throws Exception
     * @throws CSException
     */
    private CommandForward detachNoTaskid(FileContext fileCtx,
            CSClientContext csUserCtx, ContextSet contextSet) throws Exception
    {
        final ErrorContext error = (ErrorContext) contextSet.getContext(ErrorContext.class);
        // Make sure that we have vpaths to detach from this task.
        if (fileCtx == null || fileCtx.getVPaths().length == 0)
        {
            error.addError("detach_file_from_task.missing_vpath.error.msg",
                    RESOURCE_BUNDLE, new Object[] { "all tasks" }, null);
            LOGGER.warn("DetachFileFromTaskCommand didn't receive a vpath"
                            + " for the file to detach from all tasks.");
            return CommandForward.ERROR;
        }
        // Without a task in context only one file can be handled, since the related task lookup
        // below uses a single file.
        if (fileCtx.getVPaths().length > 1)
        {
            // Can't handle multiple files without a task context.
            error.addError("detach_file_from_task.multiple_vpaths.error.msg",
                    RESOURCE_BUNDLE, new Object[] { }, null);
            LOGGER.warn("DetachFileFromTaskCommand cannot detach multiple files without selecting a task.");
            return CommandForward.ERROR;
        }
        
        // The task list is looked up by the name "tasklist". If it is absent, or holds no tasks,
        // processing falls through to the file's own related tasks.
        final TaskListContext taskListCtx = (TaskListContext) contextSet.getContext(TaskListContext.class,
                "tasklist");
        if (taskListCtx != null)
        {
            final CSTask[] tasks = taskListCtx.getTasks();
            boolean hasError = false;
            boolean someReadOnly = false;
            if (tasks != null && tasks.length > 0)
            {
                for (int i = 0; i < tasks.length; i++)
                {
                    // Every task is tried even after one fails, and each failure adds its own
                    // error. The result priority is error, then some_read_only, then success.
                    final CommandForward result = detachFromSingleTask(fileCtx, tasks[i], contextSet);
                    if (result.equals(CommandForward.ERROR))
                    {
                        hasError = true;
                    }
                    else if (result.getName().equals(FORWARD_SOME_READONLY))
                    {
                        someReadOnly = true;
                    }
                }
                if (hasError)
                {
                    return CommandForward.ERROR;
                }
                if (someReadOnly)
                {
                    return new CommandForward(FORWARD_SOME_READONLY);
                }
                return CommandForward.SUCCESS;
            }
        }
        // Try to get a list of tasks for the file in question.
        // we expect that we'll get a FileContext
        // but we can use the first file from the context.
        final CSFile file = fileCtx.getFiles()[0];
        
        // get the task id from the file
        final int[] taskids = file.getRelatedTaskIds();
        // A file with no related tasks is an error here, matching isAllowed, which disallows such
        // files.
        if (taskids.length == 0) {
            error.addError("detach_file_from_task.no_tasks.error",
                    RESOURCE_BUNDLE, new Object[] { file.getVPath() }, null);
            return CommandForward.ERROR;
        }
        // With exactly one related task there is nothing to choose. The file is confirmed or
        // detached directly against that task.
        if (taskids.length == 1)
        {
            ConfirmContext confirmCtx = (ConfirmContext) contextSet.getContext(
                    ConfirmContext.class);
            if (!noConfirm && confirmCtx != null && confirmCtx.isConfirm()) {
                // we're confirming and ConfirmContext is saying yes
                return new CommandForward(FORWARD_CONFIRM_SINGLE);
            }
            final CSTask task = csUserCtx.getCSClient().getTask(taskids[0]);
            return detachFromSingleTask(fileCtx, task, contextSet);
        }
        else
        {
            // if the list has more than one entry, show the user the list
            // of tasks so that one can be selected.
            CSTask[] tasks = new CSTask[taskids.length];
            // Each related id is resolved to a task and stored in the task list context, so the
            // select_task page can list them for the user to pick.
            for(int i = 0; i < taskids.length; i++){
                tasks[i] = csUserCtx.getCSClient().getTask(taskids[i]);
            }
            taskListCtx.setTasks(tasks);
            return new CommandForward(FORWARD_SELECT_TASK);
        }
    }
        
    /**
     * Detach the first file of the FileContext from all of its related tasks.
     * 
     * @param contextSet
     * @return command forward
     * @throws Exception
     * @throws CSException
     */
    private CommandForward detachFromAll(FileContext fileCtx, CSClientContext csUserCtx,
            ContextSet contextSet) throws Exception {
        final ConfirmContext confirmCtx = (ConfirmContext) contextSet.findContext(
                ConfirmContext.class, null);
        if (!noConfirm && confirmCtx != null && confirmCtx.isConfirm()) {
            // we're confirming and ConfirmContext is saying yes
            return new CommandForward(FORWARD_CONFIRM_ALL);
        }
        final ErrorContext error = (ErrorContext) contextSet.findContext(ErrorContext.class);
        // get the task id from the file
        final CSFile file = fileCtx.getFiles()[0];
        final CSAreaRelativePath[] paths = new CSAreaRelativePath[1];
        paths[0] = file.getVPath().getAreaRelativePath();
        final int[] taskids = file.getRelatedTaskIds();
        int numTried = 0;
        int numSucceeded = 0;
        boolean foundReadOnly = false;
        CSTask task = null;
        CSPathStatus[] results = null;
        StringBuffer sb = null;
        if (taskids != null)
        {
            for (int i = 0; i < taskids.length; i++)
            {
                task = csUserCtx.getCSClient().getTask(taskids[i]);
                if (!TaskContext.isModifiableTask(task)) {
                    numTried++;
                    results = task.detachFiles(paths);
                } else {
                    foundReadOnly = true;
                    LOGGER.warn("Didn't detach file from task: "
                            + taskids[i] + " because task is read only");
                }
                
                sb = new StringBuffer();
                boolean isError = false;
                if (results != null && results.length > 0) {
                    for (int j = 0; j < results.length; j++) {
                        if (results[j].getPrimaryStatusCode() != 0) {
                            isError = true;
                            sb.append(results[j].getPrimaryStatusCode());
                            sb.append(": ");
                            sb.append(results[j].getStatusMessage());
                        }
                    }
                    if (!isError) {
                        numSucceeded++;
                    } else {
                        error.addError("detach_file_from_task.cs.error.msg", RESOURCE_BUNDLE,
                                new Object[] { task.getName() + " ("
                                + Integer.toString(task.getId()) + ")", sb }, null);
                    }
                }

            }
            // some of the tasks were readonly
            if (foundReadOnly) {
                return new CommandForward(FORWARD_SOME_READONLY);
            }
            if (numSucceeded < numTried) {
                error.addError("detach_file_from_task.cs.error.msg", RESOURCE_BUNDLE,
                        new Object[] { task.getName() + " ("
                        + Integer.toString(task.getId()) + ")", sb }, null);
                return CommandForward.ERROR;
            }
        }
        return CommandForward.SUCCESS;
    }
    
}
