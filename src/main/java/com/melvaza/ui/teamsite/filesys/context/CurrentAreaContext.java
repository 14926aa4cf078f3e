package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.filesys.CSArea;

/**
 * Provides a reference to an arbitrary file area for any JSp or action.
 */
public class CurrentAreaContext extends CurrentNodeContext {
	
	/**
	 * Holds at most one node, typed as CSArea so the cast in getCurrentArea holds for nodes given
	 * through setCurrentArea.
	 */
	public CurrentAreaContext() { super(AcceptableQuantity.ZERO_OR_ONE, CSArea.class); }
	
	protected CurrentAreaContext(AcceptableQuantity q, Class componentType) { super(q, componentType); }
	
	public CSArea getCurrentArea() { return (CSArea)getCurrentNode(); }
	
	public void setCurrentArea(CSArea area) { setCurrentNode(area); }
}
