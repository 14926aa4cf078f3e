package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.workflow.CSComment;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;

/**
 * Get all comments for this task file combination.
 * Identify the task via the TaskContext and the file via the FileContext.
 * This loads all the comments into the TaskCommentContext.
 * @to.contexts {TaskContext,FileContext,TaskCommentContext}
 */
public class GetTaskFileCommentsCommand extends TaskBaseCommand
{
    // This command never gets disallowed (1 = allowed). All of the logic is
    // handled in the execute() method.
    @Override
    protected int isAllowed(final CSTask task, final TaskContext taskCtx, 
            final ContextSet contextSet) {
        // Always allowed; missing task or file is reported by execute instead.
        return AuthorizationManager.IS_ALLOWED;
    }
    
    /* (non-Javadoc)
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#execute(com.melvaza.cssdk.workflow.CSTask, com.melvaza.ui.teamsite.workflow.task.TaskContext, com.melvaza.ui.base.context.ContextSet)
     */
    @Override
    public CommandForward execute(final CSTask task, final TaskContext taskCtx,
            final ContextSet contextSet) throws Exception
    {
        final FileContext fileCtx = (FileContext) 
        contextSet.getContext(FileContext.class);
        final CSFile[] files = fileCtx.getFiles();
        
        // An invalid task is reported before any file check, so only one error is added.
        if(!taskCtx.isValid())
        {
            final ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
            errorCtx.addError(
                    "task.get_file_comments.no_task.error.msg", 
                    "com.melvaza.ui.teamsite.workflow", new Object[0], null);  
                return Command.ERROR;
        }
        
        // Only the first selected file is used. Any further files are ignored.
        if(files.length == 0 || files[0] == null)
        {
            final ErrorContext errorCtx = 
                (ErrorContext) contextSet.getContext(ErrorContext.class);
            errorCtx.addError(
                    "task.get_file_comments.no_file.error.msg", 
                    "com.melvaza.ui.teamsite.workflow", new Object[0], null);  
            return Command.ERROR;
        }
        
        final CSFile firstFile = files[0];
        boolean isAttached = false;

        // A task without an area leaves isAttached false, so every file is reported as not
        // attached.
        if (task.getArea() != null)
        {
            // The task's file paths are resolved to CSFile objects through its area. Null entries
            // are skipped, and a match is found by equals against the selected file.
            final CSFile[] taskFiles = task.getArea().getFiles(task.getFiles());
            // check to make sure that the file passed in is actually one of the files
            // attached to this task
            for(int i=0;i<taskFiles.length;i++)
            {
                if(taskFiles[i] != null && taskFiles[i].equals(firstFile))
                {
                    isAttached = true;
                    break;
                }
            }
        }

        // Comments are read only for a file attached to this task. Otherwise an error names the
        // file's vpath.
        if(!isAttached)
        {
            final ErrorContext errorCtx = 
                (ErrorContext) contextSet.getContext(ErrorContext.class);
            errorCtx.addError(
                    "task.get_file_comments.not_attached.error.msg",
                    "com.melvaza.ui.teamsite.workflow",
                    new Object[] { firstFile.getVPath().toString() }, null);
            return Command.ERROR;
        }
         
        final CSComment[] comments = task.getFileComments(firstFile);
        
        // A null result is treated as no comments, and the command still succeeds.
        if(comments != null )
        {    
            final TaskCommentContext commentCtx = (TaskCommentContext) 
            contextSet.getContext(TaskCommentContext.class);
            commentCtx.addComments(comments);
        }
        
        return Command.SUCCESS;
    }
    
    @Override
    public CommandContextDescriptor[] getNeededContexts()
    {
        // FileContext and TaskCommentContext are added to the base task contexts.
        return CommandManager.concatenate(
                super.getNeededContexts(), new CommandContextDescriptor[] {
                        // need the FileContext to determine which file to get
                        // comments for.
                        new CommandContextDescriptor(FileContext.class),
                        new CommandContextDescriptor(TaskCommentContext.class) });
    }

}
