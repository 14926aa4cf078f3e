package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All files management commands that involve the launchpad inherit from this
 * command. The only thing that differentiates the derived classes is the
 * structure of the LaunchPadContext which is constructed. The important thing
 * to note that these are all commands and not perspectives.
 */
public abstract class LaunchPadCommand extends FileSystemCommand {
	/** Class level logger. */
	private static final Log LOGGER = LogFactory.getLog(LaunchPadCommand.class);

	/** Resource bundle name. */
	public static final String RESOURCE_BUNDLE  = "com.melvaza.ui.teamsite.filesys";


	/**
	 * Return the launchpad command needed to drive the launchpad pages.
	 *
	 * @param contextSet The current context set.
	 * @return launchpad command needed to drive the launchpad pages.
	 */
	protected abstract String getLaunchPadCommand(ContextSet contextSet);


	/**
	 * Sets the appropriate launchpad commands in the <code>LaunchPadContext</code> instance.
	 *
	 * @param contexts The current context set.
	 * @return CommandForward.SUCCESS.
	 */
	public CommandForward execute(ContextSet contexts) {
		// This context is listed by getNeededContexts; subclasses must concatenate onto that list
		// to keep it.
		LaunchPadContext lpCtx = (LaunchPadContext) contexts.getContext(LaunchPadContext.class);

		// The subclass-supplied name selects which launchpad flow the pages run.
		lpCtx.setCommand(getLaunchPadCommand(contexts));

		// Always SUCCESS; subclasses run their own checks before calling this.
		return CommandForward.SUCCESS;
	}


	/**
	 * Note the launchpad is a Context. Create a new instance of one to be
	 * filled in <code>execute(...)</code>.
	 *
	 * @return The context descriptors for the launchpad.
	 */
	public CommandContextDescriptor[] getNeededContexts() {

		// A new array on each call, so subclasses can concatenate onto it without sharing state.
		return new CommandContextDescriptor[] {new CommandContextDescriptor(
				LaunchPadContext.class)};
	}
}
