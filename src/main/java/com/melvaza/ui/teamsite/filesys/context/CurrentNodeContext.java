/*
 * Treats a node context as one current node: getters take the first entry of the node or vpath
 * array, or null when it is empty, and setters wrap one value in an array.
 */
package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

/**
 * Specialized case of the {@link CSNodeContext CSNodeContext} specialized to provide
 * access to only one file. 
 */
public class CurrentNodeContext extends CSNodeContext {

    public CurrentNodeContext() { 
        super(AcceptableQuantity.ZERO_OR_ONE, CSNode.class); 
    }
    
	protected CurrentNodeContext(AcceptableQuantity q, Class componentType) { 
		super(q,componentType); 
	}
	
    public void create( String contextId, Context.ScopeAccess scope ) throws ContextValidationException {
        super.create( contextId, scope );
    }    
    
    
	/**
	 * If several nodes were set, only the first is returned.
	 */
	public CSNode getCurrentNode() { 
        CSNode[] nodes = getNodes(); 
        return nodes.length == 0 ? null : nodes[0];
    }
    
	/**
	 * Null becomes an empty array, not an array holding null, so getVPaths never calls getVPath on
	 * a null entry.
	 */
	public void setCurrentNode(CSNode n) { 
        setNodes(n == null ? new CSNode[0] : new CSNode[]{n});    
    }
            
	public CSVPath getVPath() {
	    CSVPath[] vpaths = getVPaths();
	    return vpaths.length == 0 ? null : vpaths[0];
	}
	
	/**
	 * A null vpath still gives a one-element array holding null.
	 */
	public void setVPath(CSVPath vpath) {
	    setVPaths(new CSVPath[]{vpath});
	}
}
