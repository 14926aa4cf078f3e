package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSBranch;

/**
 * Provides an arbitrary set of file branches to any JSp or action.
 */
public class BranchContext extends CSNodeContext {

	/**
	 * Allows any number of nodes, typed as CSBranch, so a placeholder passed here is swapped for
	 * its parent branch.
	 */
	public BranchContext() { this(AcceptableQuantity.ANY,CSBranch.class); }
    
	protected BranchContext(AcceptableQuantity q, Class componentType) { super(q,componentType); }
	
	public void setBranches( CSBranch files[] ) {
		super.setNodes(files);
	}
	
	public CSBranch[] getBranches() throws CSObjectNotFoundException {
		return (CSBranch[])getNodes();
	}
}
