/*
 * Adds one comment text to each selected file of a workflow task. isAllowed gates execution to
 * active tasks that are not CSExternalTask. execute reads the comment from CommentContext and the
 * paths from VPathContext, then calls addTaskFileComment once per path. Each call logs at debug
 * level, attaches the comment, and records any CSException in ErrorContext. A failure on one file
 * does not stop the others. The command returns ERROR if any file failed and SUCCESS otherwise.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSInactiveTaskException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.CommentContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AddTaskFileCommentCommand extends TaskBaseCommand
{
    private static final Log LOGGER =
            LogFactory.getLog(AddTaskFileCommentCommand.class);

    /**
     * Returns whether this command can execute on this task. Only active,
     * non-external tasks can be commented on.
     * 
     * @param task The CSTask object that this command will operate on.
     * @param taskCtx The current TaskContext for this command execution.
     * @param contextSet The ContextSet in process for this command execution.
     */
    protected int isAllowed( CSTask task, TaskContext taskCtx, ContextSet contextSet )
    {
        // Starts at 1 and becomes 2 only for a non-null task that is inactive or is a
        // CSExternalTask. A null task keeps 1.
        int result = 1;
        try
        {
          // Same as !isActive() || external. For example, an active external task gives 2.
          if ( task != null && !(task.isActive() && !(task instanceof CSExternalTask)) )
          {
            result = 2;
          }
        } catch (CSException e)
        {
          // A CSException from isActive leaves the result at 1.
          result = 1;
        }
        return result;
    }

    public CommandForward execute( CSTask task, TaskContext taskCtx,
            ContextSet contextSet ) throws Exception
    {
        CommentContext commentCtx = (CommentContext) contextSet
                .getContext( CommentContext.class );
        String comment = commentCtx.getComment();

        VPathContext vpathCtx = (VPathContext) contextSet
                .getContext( VPathContext.class );
        // Every path gets the same comment text. An empty path array means no calls are made and
        // the command returns SUCCESS.
        CSVPath[] vpaths = vpathCtx.getVPaths();

        boolean hasError = false;
        // There is no early exit, so errors are recorded for every failing file, not only the
        // first.
        for (int i = 0; i < vpaths.length; i++)
        {
            CSAreaRelativePath fileVPath = vpaths[i].getAreaRelativePath();
            if(!addTaskFileComment(task, fileVPath, comment, contextSet))
            {
                hasError = true;
            }
        }
        if(hasError)
        {
            return Command.ERROR;
        }
        return Command.SUCCESS;
    }

    /**
     * Returns false after adding one error to ErrorContext, and true once addFileComment succeeds.
     * An inactive-task failure gets a message with no arguments. Other CSExceptions get a message
     * carrying the path and the exception.
     */
    boolean addTaskFileComment(CSTask task, CSAreaRelativePath fileVPath, 
            String comment, ContextSet contextSet)
    {
        try
        {
            LOGGER.debug(new TUserMessage(
                            "task.add_file_comment.file.info.msg",
                            "com.melvaza.ui.teamsite.workflow",
                            new Object[] {String.valueOf(task.getId()),
                                fileVPath.toString(),
                                comment}));
            task.addFileComment( fileVPath, comment );
        } catch (CSInactiveTaskException cie)
        {
            ErrorContext errorCtx = (ErrorContext) contextSet
                    .getContext( ErrorContext.class );
            errorCtx.addError(
                    "task.add_comment.inactive_task.error.msg",
                    "com.melvaza.ui.teamsite.workflow",
                    new Object[]
                    {}, cie );
            return false;
        } catch (CSException cse)
        {
            ErrorContext errorCtx = (ErrorContext) contextSet
                    .getContext( ErrorContext.class );
            errorCtx
                    .addError(
                            "task.add_file_comment.cs.error.msg",
                            "com.melvaza.ui.teamsite.workflow",
                            new Object[]
                            { fileVPath, cse }, cse );
            return false;
        }
        return true;
    }
    /**
     * Indicate that this command needs a comment from the user.
     * 
     * @return The descriptors of the needed contexts.
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // Adds CommentContext and VPathContext, both read by execute, to the parent's descriptors.
        return CommandManager.concatenate( super.getNeededContexts(),
                new CommandContextDescriptor[]
                { new CommandContextDescriptor( CommentContext.class ),
                        new CommandContextDescriptor( VPathContext.class ) } );
    }
}
