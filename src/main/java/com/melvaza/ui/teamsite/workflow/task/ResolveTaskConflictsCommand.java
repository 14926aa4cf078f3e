/*
 * Prepares the resolve-conflicts page for a task. For an update task, execute sets the
 * CurrentAreaContext named other to the task's source area. getRelativePaths then fills the
 * VPathContext with full paths for the task's files. isAllowed only requires that the task context
 * reports a valid workarea.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSUpdateTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.filesys.context.CurrentAreaContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;

/**
 * Command to display resolve conflicts page
 *
 */
public class ResolveTaskConflictsCommand extends TaskBaseCommand
{
    /**
     * The task's type is not checked here; only the workarea validity flag stored in the task
     * context decides.
     */
    public int isAllowed(CSTask task, TaskContext taskCtx, ContextSet contextSet)
    {
        // Only applicable for a valid workarea
        if (!taskCtx.getIsValidWorkarea())
        {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        return AuthorizationManager.IS_ALLOWED;
    }

    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] {
                new CommandContextDescriptor(TaskContext.class),
                new CommandContextDescriptor(VPathContext.class)};

    }

    public CommandForward execute(CSTask task, TaskContext taskCtx, ContextSet contextSet)
    throws Exception
    {
        if (task instanceof CSUpdateTask)
        {
            // Only update tasks have a source area to show alongside the task's own area; other
            // task kinds leave the other area context unchanged.
            CurrentAreaContext otherAreaCtx = (CurrentAreaContext)contextSet.getContext(CurrentAreaContext.class, "other", true);
            CSUpdateTask upd = (CSUpdateTask)task;
            otherAreaCtx.setCurrentArea(upd.getSourceArea());
        }
        // Called for its effect on the VPathContext; the returned file array is not used by
        // execute.
        getRelativePaths(contextSet);
        return CommandForward.SUCCESS;
    }

    /**
     * Reads the task from TaskContext rather than taking it as an argument, builds one path per
     * file by joining the task area's path with that file's relative path, and returns the
     * relative paths; with no task, it returns null and leaves the VPathContext untouched.
     */
    protected CSAreaRelativePath[] getRelativePaths(ContextSet contextSet)
    throws CSException
    {
        TaskContext ctx = (TaskContext)contextSet.getContext(TaskContext.class);
        VPathContext vpathCtx = (VPathContext)contextSet.getContext(VPathContext.class);

        CSTask t = ctx.getTask();
        if (t != null)
        {
            CSAreaRelativePath[] files = t.getFiles();
            CSVPath[] paths = new CSVPath[files.length];
            for (int i=0;i<files.length;i++)
            {
                paths[i] = t.getArea().getVPath().concat(files[i].toString());
            }
            vpathCtx.setVPaths(paths);
            return files;
        }
        return null;
    }
}
