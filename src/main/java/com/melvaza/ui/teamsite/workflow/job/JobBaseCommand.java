package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

/**
 * An abstract command which gets the {@link JobContext} and only executes the 
 * subclass command if it is valid. If it is not valid it sets the forward
 * as {@link CommandForward#ERROR}
 * 
 *
 */
abstract class JobBaseCommand implements Command {

	protected static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";

	/** 
	 * Constructor. 
	 */
	public JobBaseCommand() { super(); }

	/**
	 * Performs required checks after <code>job</code> and <code>jobCtx</code>
	 * have been determined as valid.
	 * @param job The job.
	 * @param jobCtx The job context.
	 * @return Whether the command is allowed.
	 */
	protected abstract int isAllowed(CSWorkflow job, JobContext jobCtx, 
		ContextSet contextSet);
	
	/**
	 * Performs the command's tasks after <code>job</code> and <code>jobCtx</code>
	 * have been determined as valid.
	 * @param job The target job.
	 * @param jobCtx The target job context.
	 * @return A {@link CommandForward} object.
	 * @throws Exception 
	 */
	public abstract CommandForward execute(CSWorkflow job, JobContext jobCtx, 
		ContextSet contextSet) throws Exception;

	/**
	 * Gets the target job from the {@link JobContext}.
	 * Checks if the context is valid, then calls the subclass check.
	 * @return Disallowed if the job context is invalid, otherwise the result
	 * of the subclass check.
	 */
	public int isAllowed(ContextSet contextSet) {
		// An invalid JobContext returns 2 without consulting the subclass, so the subclass
		// isAllowed only ever sees a job that is loaded and valid.
		JobContext jobCtx = (JobContext) contextSet.getContext(
			JobContext.class);
		if (!jobCtx.isValid())
			return AuthorizationManager.IS_NOT_ALLOWED;

		CSWorkflow job = jobCtx.getJob();
		return isAllowed(job, jobCtx, contextSet);
	}

	/**
	 * Gets the target job from the {@link JobContext}.
	 * Checks if the context is valid, then calls the subclass execute.
	 * @return The forward from the subclass execute.
	 * @throws Exception 
	 * @see #execute(CSWorkflow, JobContext, ContextSet)
	 */
	public CommandForward execute(ContextSet contextSet) throws Exception {
		JobContext jobCtx = (JobContext) contextSet.getContext(JobContext.class);
		// If invalid, set error and return
		if (!jobCtx.isValid()) {
			ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
			// The job id is the message argument; it is -1 when no id was set.
			errorCtx.addError("workflow.error.invalidjob",RESOURCE_BUNDLE,new Object[] { new Integer(jobCtx.getJobid()) }, null);
			return CommandForward.ERROR;
		}
		CSWorkflow job = jobCtx.getJob();
		// The job passed to the subclass is non-null, because isValid() returned true.
		return execute(job, jobCtx, contextSet);
	}
	
	/**
	 * Gets the required {@link JobContext} and {@link CSClientContext} contexts.
	 */
	public CommandContextDescriptor[] getNeededContexts() {
		// JobContext.create looks up the CSClientContext itself, so both are declared here.
		return new CommandContextDescriptor[] {
			new CommandContextDescriptor(JobContext.class),
			new CommandContextDescriptor(CSClientContext.class)
		};
	}

}
