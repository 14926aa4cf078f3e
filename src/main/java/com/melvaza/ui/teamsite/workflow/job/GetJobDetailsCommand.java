package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A simple command to get information about a given job.
 *
 */
public class GetJobDetailsCommand implements Command {

	protected static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";

	/** The logger for outputting debug or error information. */
	private static final Log LOGGER = LogFactory.getLog(GetJobDetailsCommand.class);
	
	/** 
	 * Does nothing as this command can be available whenever.
	 */
	public int isAllowed(ContextSet ctx) {
		// Returns 1 unconditionally. JobBaseCommand returns 2 for an invalid job, so 1 is the
		// value for an available command.
		return AuthorizationManager.IS_ALLOWED;
	}

	/**
	 * Checks that a job is available, if not it puts an error in the
	 * {@link com.melvaza.ui.base.context.ErrorContext}.
	 * @param contextSet The contexts.
	 * @return {@link CommandForward#SUCCESS} if the job is available, {@link CommandForward#ERROR} otherwise.
	 */
	public CommandForward execute(ContextSet contextSet) throws Exception {
		CSClientContext user = (CSClientContext)contextSet.findContext(CSClientContext.class);
		JobContext jobCtx = (JobContext)contextSet.findContext(JobContext.class);
		ErrorContext error = (ErrorContext)contextSet.getContext(ErrorContext.class);
		
		// just try to grab the data
		if (jobCtx.getJob() == null) {
			// The ERROR forward carries no detail itself; this ErrorContext entry is what explains
			// the failure.
			error.addError("missingJob.error", RESOURCE_BUNDLE, new Object[0], null);
			return CommandForward.ERROR;
		}		
		
		LOGGER.debug("ending method : execute : commandforward is success");
		return CommandForward.SUCCESS;
	}

	/**
	 * The framework must supply these contexts before execute runs.
	 */
	public CommandContextDescriptor[] getNeededContexts() {
		return new CommandContextDescriptor[] {
			new CommandContextDescriptor(CSClientContext.class),
			new CommandContextDescriptor(JobContext.class)
		};
	}
}
