/*
 * Reports the launch pad command "show_list" with no operation type; it is allowed on any node,
 * and on any container except one whose vpath ConfigBranchUtils reports as a config branch.
 */
package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

public class ShowListCommand extends LaunchPadCommand {

    public Object getOperationType(ContextSet contextSet) {
        return null;
    }

    public String getLaunchPadCommand(ContextSet contextSet) {
        return "show_list";
    }

    public int isAllowedOnContainer(ContextSet contextSet, CSNode container) {
    	// The config-branch test is the only refusal; every other container is allowed.
    	if ( ConfigBranchUtils.isConfigBranch(container.getVPath()) )
    		return AuthorizationManager.IS_NOT_ALLOWED;
    	
    	// ShowList only depends on access to the client
    	return AuthorizationManager.IS_ALLOWED;
    }
    
    public int isAllowed(ContextSet contextSet, CSNode node) {
    	// You can always ShowList on this client ;)
    	return AuthorizationManager.IS_ALLOWED;
    }
}
