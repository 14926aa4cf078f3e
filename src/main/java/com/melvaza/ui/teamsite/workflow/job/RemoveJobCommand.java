package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.util.ConfirmContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command terminates a job.
 */
public class RemoveJobCommand extends JobBaseCommand {

    /**
     * This command has a separate forward to display a confirmation dialog.
     */
    public static final String CONFIRM_FORWARD = "confirm";

    /** logger for this class */
    private static final Log LOGGER =
        LogFactory.getLog(RemoveJobCommand.class);

    /**
     * Determines if the remove operation is allowed for the current job
     *
     * @param theJob The job on which the operation is to be performed.
     * @param theJobContext the job context
     * @param theContextSet the context set provided to the Command
     *
     * @return 1 (allowed) if the job has no parent task, otherwise 2
     * (disallowed).
     */
    protected int isAllowed(CSWorkflow theJob,
                            JobContext theJobContext,
                            ContextSet theContextSet) {
        try {
            // A parent task id of zero or less means the job was not started by another task; only
            // such jobs may be removed (1), nested jobs give 2.
            if (theJob.getParentTaskId() <= 0) {
                return AuthorizationManager.IS_ALLOWED;
            } else {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
        } catch (Exception ex) {
            // If the parent id cannot be read, the trace is printed and the job is reported as
            // removable.
            ex.printStackTrace();
        }
        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * Removes the job, or forwards to the confirmation dialog if
     * confirmation is requested.
     *
     * @param theJob
     * @param theJobContext
     * @param theContextSet
     * @return Command.SUCCESS if successful, the confirmation forward if the
     * operation needs confirmation, or Command.ERROR if an error occured.
     */
    public CommandForward execute(CSWorkflow theJob,
                                  JobContext theJobContext,
                                  ContextSet theContextSet)
        throws Exception {
        ConfirmContext confirmctx = (ConfirmContext)
            theContextSet.getContext(ConfirmContext.class);
        // Checked before any termination, so a confirmation request only shows the dialog and
        // never terminates the job.
        if (confirmctx.isConfirm()) {
            return new CommandForward(CONFIRM_FORWARD);
        }
        try {
            LOGGER.debug(new TUserMessage("remove_job.execute.msg",
                    "com.melvaza.ui.teamsite.workflow", new Object[] {
                        String.valueOf(theJob.getId()) }));
            theJob.terminate();
            return Command.SUCCESS;
        } catch (CSException cse) {
            ErrorContext errorCtx = (ErrorContext)
                theContextSet.getContext(ErrorContext.class);
            // The parent id picks the message: a job started from a parent task gets its own error
            // text. The null check keeps this branch from throwing a second time.
            if (theJob != null && theJob.getParentTaskId() > 0) {
                errorCtx.addError("remove_job.has_parent_job.error.msg",
                        "com.melvaza.ui.teamsite.workflow", new Object[] {
                            String.valueOf(theJob.getId()) }, cse);
            } else {
                // The exception is passed both as a message argument and as the cause.
                errorCtx.addError("remove_job.cs.error.msg",
                        "com.melvaza.ui.teamsite.workflow", new Object[] {
                            String.valueOf(theJob.getId()), cse }, cse);
            }
            return Command.ERROR;
        }
    }

    /**
     * @see com.melvaza.ui.base.command.Command#getNeededContexts()
     */
    public CommandContextDescriptor[] getNeededContexts() {
        // ConfirmContext must be listed here because execute reads it before doing anything else.
        return CommandManager.concatenate(super.getNeededContexts(),
            new CommandContextDescriptor[] {
                new CommandContextDescriptor(ConfirmContext.class),
                new CommandContextDescriptor(CSClientContext.class)});
    }

}
