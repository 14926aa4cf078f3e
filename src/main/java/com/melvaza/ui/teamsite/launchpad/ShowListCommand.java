package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.filesys.CSNode;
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
    	// Configuration branches are refused as containers, even though isAllowed always returns
    	// 1.
    	if ( ConfigBranchUtils.isConfigBranch(container.getVPath()) )
    		return 2;
    	
    	// ShowList only depends on access to the client
    	return 1;
    }
    
    public int isAllowed(ContextSet contextSet, CSNode node) {
    	// You can always ShowList on this client ;)
    	return 1;
    }
}
