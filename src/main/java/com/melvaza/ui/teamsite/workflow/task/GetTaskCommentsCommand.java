package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.workflow.CSComment;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;

/**
 * Get all task comments. This loads all the comments into the
 * TaskCommentContext.
 * @to.contexts {TaskContext,TaskCommentContext}
 */
public class GetTaskCommentsCommand extends TaskBaseCommand {

    // This command never gets disallowed (1 = allowed). All of the logic is
    // handled in the execute() method.
    @Override
    protected int isAllowed(CSTask task, TaskContext taskCtx, ContextSet contextSet) {
        // Always allowed; missing data is reported by execute instead.
        return AuthorizationManager.IS_ALLOWED;
    }
    
    /* (non-Javadoc)
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#execute(com.melvaza.cssdk.workflow.CSTask, com.melvaza.ui.teamsite.workflow.task.TaskContext, com.melvaza.ui.base.context.ContextSet)
     */
    @Override
    public CommandForward execute(CSTask task, TaskContext taskCtx,
            ContextSet contextSet) throws Exception {
        // All comments of the task are loaded into the TaskCommentContext, not just those for one
        // file.
        final CSComment[] comments = task.getComments();
        
        final TaskCommentContext commentCtx = (TaskCommentContext) 
        contextSet.getContext(TaskCommentContext.class);
        commentCtx.addComments(comments);
        
        return Command.SUCCESS;
    }
    
    /* (non-Javadoc)
     * @see com.melvaza.ui.teamsite.workflow.task.TaskBaseCommand#getNeededContexts()
     */
    @Override
    public CommandContextDescriptor[] getNeededContexts() {
        // TaskCommentContext is added to the base contexts so that execute can fetch it.
        return CommandManager.concatenate(
                super.getNeededContexts(), new CommandContextDescriptor[] {
                        new CommandContextDescriptor(TaskCommentContext.class) });
    }

}
