package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSArea;

/**
 * Provides an arbitrary set of file areas to any JSp or action.
 */
public class AreaContext extends CSNodeContext {

	/**
	 * Allows any number of nodes, typed as CSArea so the cast in getAreas holds.
	 */
	public AreaContext() { this(AcceptableQuantity.ANY,CSArea.class); }
    
	protected AreaContext(AcceptableQuantity q, Class componentType) { super(q,componentType); }
	
	public void setAreas( CSArea files[] ) {
		super.setNodes(files);
	}
	
	public CSArea[] getAreas() throws CSObjectNotFoundException {
		return (CSArea[])getNodes();
	}
}
