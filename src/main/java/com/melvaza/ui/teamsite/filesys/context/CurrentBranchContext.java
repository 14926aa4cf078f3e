/*
 * Narrows the single-node context to at most one branch, and maps lock model numbers to
 * localization keys for their labels.
 */
package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.sharedutils100.debug.TDebug;

/**
 * Provides a reference to an arbitrary file branch for any JSp or action.
 */
public class CurrentBranchContext extends CurrentNodeContext {
	
	/**
	 * With CSBranch as the type, restrictByKind replaces a placeholder node with its parent
	 * branch.
	 */
	public CurrentBranchContext() { super(AcceptableQuantity.ZERO_OR_ONE, CSBranch.class); }
	
	public CSBranch getCurrentBranch() throws CSObjectNotFoundException { return (CSBranch)getCurrentNode(); }
	
	public void setCurrentBranch(CSBranch b) { setCurrentNode(b); }
	
	public static String getLocalizedLockModelPropertyKey(int lockModel) {
		switch(lockModel) {
			case 0:
				return "branch.submit_lock.label";
				
			case 1:
				return "branch.optional_write_lock.label";
				
			case 2:
				return "branch.mandatory_write_lock.label";
				
			// Any value but 0, 1 or 2 calls TDebug.ASSERT(false) and then returns null.
			default:
				TDebug.ASSERT(false);
				return null;
		}
	}

}
