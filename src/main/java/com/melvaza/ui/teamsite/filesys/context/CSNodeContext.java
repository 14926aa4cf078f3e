package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.PhantomNode;
import com.melvaza.ui.teamsite.filesys.tag.NodeLinkTag;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A <code>NodeContext</code> stores arbitrary list of
 * {@link com.melvaza.cssdk.filesys.CSNode CSNode}
 * objects.
 * Components which use <code>FileContext</code> will typically retrieve a
 * {@link com.melvaza.cssdk.filesys.CSNode CSNode}
 * object or array of
 * {@link com.melvaza.cssdk.filesys.CSNode CSNode}
 * such as {@link com.melvaza.cssdk.filesys.CSFile CSFile}s,  
 * {@link com.melvaza.cssdk.filesys.CSBranch CSBranch}es,   
 * and {@link com.melvaza.cssdk.filesys.CSStore CSStore}s. 
 * <P>
 * If the <code>FileContext</code> is initialized based on a vpath context,
 * it will attempt to dynamically lookup the
 * {@link com.melvaza.cssdk.filesys.CSNode CSNode}
 * object or objects from the file system using the <code>CSClient</code>
 * found in the {@link com.melvaza.ui.teamsite.auth.CSClientContext CSClientContext}
 * of the current request.
 */
public class CSNodeContext extends VPathContext {

	private static final Log LOGGER = LogFactory.getLog(CSNodeContext.class);
	
    /**
     * True when nodes were set directly and the stored vpaths are stale; getVPaths then rebuilds
     * them from the nodes.
     */
    private boolean resetVPathContext = false;
    
    /**
     * Cached lookup result; null means not loaded yet, and getNodes fills it lazily.
     */
    protected CSNode nodes[] = null;
    protected Iterator nodeIterator = null;

    private CSClient client = null;

	/**
	 * Runtime element type of every array this context allocates, so subclass casts such as
	 * (CSArea[])getNodes() hold.
	 */
	private final Class componentType;
	
    public CSNodeContext() { this(AcceptableQuantity.ANY,CSNode.class); }
    
	protected CSNodeContext(AcceptableQuantity q, Class componentType) { 
		super(q); 
		this.componentType = componentType;
	}
        
	/**
	 * @see VPathContext#create(java.lang.String, com.melvaza.ui.base.context.Context.ScopeAccess)
	 */
	public void create( String contextId, ScopeAccess scope ) throws ContextValidationException {
		// The client comes from the request's CSClientContext; loadNodes needs it, so create must
		// run before nodes are looked up by vpath.
		super.create(contextId,scope);
		RequestScope rs = scope.getRequestScope();
		CSClientContext cc = (CSClientContext)rs.getContext(CSClientContext.class,null,true);
		client = cc.getCSClient();
	}

	/**
	 * Never returns null: lookup failures are logged and yield an empty array.
	 */
	protected CSNode[] loadNodes(CSVPath vpaths[]) {
		CSRoot root = client.getRoot();
		CSNode result[] = null;
		try {
			result = root.lookupByVPaths(vpaths);
		} catch (CSObjectNotFoundException notFound) {
			LOGGER.error("filesystem root was not found", notFound);
			result = new CSNode[0];
		} catch (CSException cse) {
			LOGGER.error("unknown error", cse);
			result = new CSNode[0];
		}
		TDebug.ASSERT(result != null);

		result = restrictByKind(result);
		
		TDebug.ASSERT(result != null);
		return result;
	}
	
	/**
	 * Returns the input unchanged when its element type already fits; otherwise copies into a
	 * componentType array of the same length, keeping nulls in place. A null array throws
	 * NullPointerException.
	 */
	protected CSNode[] restrictByKind(CSNode[] nodes) {
		
		if (componentType.isAssignableFrom(nodes.getClass().getComponentType())) {
			if (LOGGER.isDebugEnabled()) LOGGER.debug("not reallocating since " + nodes.getClass().getComponentType().getName() + " is assignable from " + componentType.getName());
			return nodes;
		}
		
		CSNode[] result = (CSNode[]) Array.newInstance(componentType, nodes.length);
		if (LOGGER.isDebugEnabled()) LOGGER.debug("allocated array of type " + result.getClass().getComponentType());
		for(int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				if (componentType.isAssignableFrom(nodes[i].getClass())) {
					result[i] = nodes[i];
				} else if (nodes[i] instanceof CSArea && CSFile.class.isAssignableFrom(componentType)) {
					try {
						result[i] = ((CSArea)nodes[i]).getRootDir();
					} catch (CSException impossible) {
						LOGGER.error("unexpected error", impossible);
					}
				} else if (nodes[i] instanceof CSPlaceHolder && CSBranch.class.equals(componentType)) {
					try {
						result[i] = (CSBranch) nodes[i].getParent();
					} catch (CSException impossible) {
						LOGGER.error("unexpected error", impossible);
					}
				} else throw new ClassCastException("unable to convert node '" + nodes[i].getVPath().toString() + "' of type " + nodes[i].getClass() + " into " + componentType);
			}
		}
		return result;
	}
	
    /**
     * Returns an array of CSNodes from an array of VPaths.
     * @return An array of CSNodes.
     */
    public CSNode[] getNodes() {
        // Loaded once and cached until setNodes, setVPaths or setNodeIterator replaces it.
        if(nodes == null) {
            if(nodeIterator != null) {
                // Presize hint only; a CSIterator reports its real total.
                long expectedLength = 40;
                if(nodeIterator instanceof CSIterator) {
                    expectedLength = ((CSIterator)nodeIterator).getTotalSize();
                }
                List buffer = new ArrayList( (int)expectedLength );
                while(nodeIterator.hasNext()) {
                    buffer.add(nodeIterator.next());
                }
                // Iterator elements bypass restrictByKind; one that is not a componentType
                // instance causes ArrayStoreException.
                nodes = (CSNode[])buffer.toArray( (CSNode[])Array.newInstance(componentType,buffer.size()) );
                // The iterator is now drained, so it is dropped and later calls use the cached
                // array.
                nodeIterator = null; // no longer needed.
            } else {
                nodes = loadNodes(getVPaths());
            }
        }
		TDebug.ASSERT(nodes != null);
		if (LOGGER.isDebugEnabled()) LOGGER.debug("getNodes() nodes.length=" + nodes.length);
        return nodes;
    }
            
	/**
	 * replace those array items of [nodes] that are null with a phantom objects
	 * which maintains the vpath and some of the behavior of the phantomized object
	 */
	public void replaceNullNodesWithPhantoms() {
        // Vpaths are fetched first so that each null node gets the vpath at the same index.
        CSVPath[] vpaths = getVPaths();
        CSNode[] nodes = getNodes();
		boolean containedInternalNull = false;
        for(int i = 0; i < nodes.length; i++) {
        	if (nodes[i] == null) {
        		containedInternalNull = true;
        		nodes[i] = new PhantomNode(vpaths[i]);
        	}
		}
        // Only runs when something changed; setNodes marks the vpaths to be rebuilt from the
        // nodes, phantoms included.
        if (containedInternalNull) setNodes(nodes);
	}

	/**
	 * filter out null items in nodes array
	 */
	public void filterOutNullNodes() {
        CSNode[] nodes = getNodes();
        List nonNulls = new ArrayList(nodes.length);
        for(int i = 0; i < nodes.length; i++) {
        	if (nodes[i] != null) nonNulls.add(nodes[i]);
        }
        // Vpaths are left alone when there were no nulls; otherwise they are rebuilt from the
        // surviving nodes and no longer line up with the old list.
        if (nonNulls.size() != this.nodes.length) {
        	setNodes((CSNode[])nonNulls.toArray((CSNode[])Array.newInstance(componentType,nonNulls.size())));
        }
	}

    /**
     * Sets the iterator which can be used to generate the list of files.
     * This will delete the current array/file list.
     */
    public void setNodeIterator( Iterator nodes ) {
        // Nodes are built from this iterator on the next getNodes call.
        this.nodeIterator = nodes;
        this.nodes = null;
        this.resetVPathContext = true;
    }
    
    /**
     * Returns an <code>Iterator</code> for the file nodes selected.
     */
    public Iterator getNodeIterator() {
        // A pending iterator is handed out itself, so consuming it leaves getNodes nothing to
        // drain.
        return nodeIterator != null ? nodeIterator : Arrays.asList( getNodes() ).iterator();
    }

    
    
    /**
     * Set the context node to a set of nodes chosen at runtime, like
     * a set of files chosen by a user.  This replaces any file set in 
     * the vpath context.
     */
    public void setNodes(CSNode[] nodes) {
        this.resetVPathContext = true;
        // Conversion happens here, so an incompatible node throws ClassCastException from this
        // setter.
        this.nodes = restrictByKind(nodes);
        this.nodeIterator = null;
    }

	/**
	 * @see com.melvaza.ui.teamsite.filesys.context.VPathContext#setVPaths(com.melvaza.cssdk.filesys.CSVPath[])
	 */
	public void setVPaths(CSVPath[] vpaths) {
		// Dropping the nodes makes the next getNodes look them up from these vpaths.
		nodes = null;
		nodeIterator = null;
		super.setVPaths(vpaths);
		// Cleared after storing, so the given vpaths count as current and are not rebuilt from
		// nodes.
		resetVPathContext = false;
	}

    public CSVPath[] getVPaths() {
        // Rebuilds once per change; nodes are loaded if needed and must have no null entries, since
        // getVPath is called on each.
        if(resetVPathContext) {
            CSNode nodes[] = getNodes();
            TDebug.ASSERT(nodes !=null);
            CSVPath vpaths[] = new CSVPath[nodes.length];
            for(int i=0; i < vpaths.length; i++) {
                vpaths[i] = nodes[i].getVPath();
            }
            super.setVPaths( vpaths );
            resetVPathContext = false;
        }
        return super.getVPaths();
    }
    

    
    protected CSClient getCSClient() { return client; }
	
	/**
	 * Get the appropriate icon for the specified node
	 */
	static public String getIcon(CSNode n, CSClient client) {
		return NodeLinkTag.getIcon(n, client);
	}

	/**
	 * Get the appropriate icon for the specified node
	 */
	public String getIcon(CSNode n) throws CSException {
		return NodeLinkTag.getIcon(n, client);
	}

	/**
	 * Determine whether the user is able to write to the container of the
	 * current node(s).
	 * @return <code>true</code> if the user is able to save changes to the area/branch
	 * of the current context.
	 * 
	 * @see com.melvaza.cssdk.filesys.CSNode#getArea()
	 * @see com.melvaza.cssdk.filesys.CSArea#isWritable()
	 */
	public boolean isContainerWritable() {
		// Only the first node is checked; an empty list or a null first entry means not writable.
		CSNode nodes[] = getNodes();
		if (nodes == null || nodes.length == 0 || nodes[0] == null) return false;
		try {
			CSNode node = nodes[0];
			if (node instanceof CSFile) return ((CSFile)node).isWritable();
			if (node instanceof CSArea) return ((CSArea)node).isWritable();
			// Branches, placeholders, the root and any other node type count as writable; stores
			// do not.
			if (node instanceof CSBranch) return true;
			if (node instanceof CSStore) return false;
			if (node instanceof CSPlaceHolder) return true;
			if (node instanceof CSRoot) return true;
			return true;
		} catch (CSException e) {
			return false;
		}
	}

	
	/**
	 * Determine whether the user is able to write to the area of the current 
	 * node(s) parent directory.  This should be used in cases where we create
	 * a file on the current node(s).
	 * @return <code>true</code> if the user is able to save changes to the area/branch
	 * of the current context.
	 * 
	 * @see com.melvaza.cssdk.filesys.CSNode#getArea()
	 * @see com.melvaza.cssdk.filesys.CSArea#isWritable()
	 */
	public boolean isContainerAreaWritable() {
		CSNode nodes[] = getNodes();
		if (nodes == null || nodes.length == 0 || nodes[0] == null) return false;
		try {
			CSNode node = nodes[0];
			// A file is judged by its area; anything other than a file or an area is not writable.
			if (node instanceof CSFile) return ((CSFile)node).getArea().isWritable();
			if (node instanceof CSArea) return ((CSArea)node).isWritable();
			return false;
		} catch (CSException e) {
			return false;
		}
	}
}
