/*
 * Maps the launch pad "config" command, returns a null operation type, and answers IS_ALLOWED for
 * every node and container.
 */
package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.context.ContextSet;

public class ConfigCommand extends LaunchPadCommand {
	protected String getLaunchPadCommand(ContextSet contextSet) {
		return "config";
	}

	public Object getOperationType(ContextSet contextSet) {
		return null;
	}

	/**
	 * Neither permission hook inspects the context or node, so no node or container is refused.
	 */
	public int isAllowedOnContainer(ContextSet contextSet, CSNode container) {
		return AuthorizationManager.IS_ALLOWED;
	}

	public int isAllowed(ContextSet contextSet, CSNode node) {
		return AuthorizationManager.IS_ALLOWED;
	}
}
