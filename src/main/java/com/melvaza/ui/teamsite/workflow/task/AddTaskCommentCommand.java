package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSInactiveTaskException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.CommentContext;

/**
 * A command to add a comment to a workflow task.
 */
public class AddTaskCommentCommand extends TaskBaseCommand
{
    /**
     * Returns whether this command can execute on this task. Only active tasks
     * can be commented on.
     *
     * @param task The CSTask object that this command will operate on.
     * @param taskCtx The current TaskContext for this command execution.
     * @param contextSet The ContextSet in process for this command execution.
     */
    protected int isAllowed( CSTask task, TaskContext taskCtx, ContextSet contextSet )
    {
        // Returns 2 for a non-null task that is not active. Otherwise it returns 1, including for
        // a null task or when the active check throws.
        int result = 1;
        try
        {
            if ( task != null && !task.isActive() ) {
                result = 2;
            }
        } catch (Exception exc)
        {
            result = 1;
        }
        return result;
    }

    /**
     * Add the comment text in the contexts to the specified task.
     *
     * @param task The CSTask object that this command will operate on.
     * @param taskCtx The current TaskContext for this command execution.
     * @param contextSet The ContextSet in process for this command execution.
     */
    public CommandForward execute( CSTask task, TaskContext taskCtx,
            ContextSet contextSet ) throws Exception
    {
        CommentContext commentCtx = (CommentContext) contextSet
                .getContext( CommentContext.class );
        String comment = commentCtx.getComment();
        try
        {
            // A null or empty comment is skipped and the command still reports success.
            if ( comment != null && comment.length() != 0 )
            {
                task.addComment( comment );
            }
        } catch ( CSInactiveTaskException cie )
        {
            // Handled before the general CSException, so an inactive task gets its own message
            // with no arguments.
            ErrorContext errorCtx = (ErrorContext) contextSet
                    .getContext( ErrorContext.class );
            errorCtx.addError(
                    "task.add_comment.inactive_task.error.msg",
                    "com.melvaza.ui.teamsite.workflow",
                    new Object[]
                    {}, cie );
            return Command.ERROR;
        } catch ( CSException cse )
        {
            // Any other content store failure is reported with the exception as the message
            // argument.
            ErrorContext errorCtx = (ErrorContext) contextSet
                    .getContext( ErrorContext.class );
            errorCtx.addError(
                    "task.add_comment.cs.error.msg",
                    "com.melvaza.ui.teamsite.workflow",
                    new Object[]
                    { cse }, cse );
            return Command.ERROR;
        }
        return Command.SUCCESS;
    }

    /**
     * Indicate that this command needs a comment from the user.
     *
     * @return The descriptors of the needed contexts.
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // Appends CommentContext to the base contexts, so a comment is collected before execute
        // reads it.
        return CommandManager.concatenate( super.getNeededContexts(),
                new CommandContextDescriptor[]
                { new CommandContextDescriptor( CommentContext.class ), } );
    }
}
