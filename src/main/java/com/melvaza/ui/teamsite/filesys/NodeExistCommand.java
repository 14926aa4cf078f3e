package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

/**
 * Command that forwards depending on whether the current node exists.
 */
public class NodeExistCommand implements Command {
	
    /**
     * Forward identifier indicating that the current node exists.
     */
    public static final CommandForward NODE_EXIST = new CommandForward("node_exist");

    /**
     * Forward identifier indicating that the current node does not exist.
     */
    public static final CommandForward NODE_NOT_EXIST = new CommandForward("node_not_exist");    

    /**
     * Null unless a subclass calls setContextID; execute passes it as the id when looking up the
     * current node context.
     */
    private String currentNodeContextID = null;

	/* (non-Javadoc)
	 * @see com.melvaza.ui.base.command.Command#isAllowed(com.melvaza.ui.base.context.ContextSet)
	 */
	public int isAllowed(ContextSet contextSet) {
		// Returns the same value for every context set; no condition is checked.
		return AuthorizationManager.IS_ALLOWED;
	}

	/* (non-Javadoc)
	 * @see com.melvaza.ui.base.command.Command#execute(com.melvaza.ui.base.context.ContextSet)
	 */
	public CommandForward execute(ContextSet contextSet) throws Exception {
        CurrentNodeContext nodeCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class, getContextID(), true);
        CSNode curNode = nodeCtx.getCurrentNode();
        // A missing node and a hole both give NODE_NOT_EXIST.
        return (isFileExist(curNode) ? NODE_EXIST : NODE_NOT_EXIST);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.ui.base.command.Command#getNeededContexts()
	 */
	public CommandContextDescriptor[] getNeededContexts() {
		return new CommandContextDescriptor[] { new CommandContextDescriptor(CurrentNodeContext.class)
        };
	}
	
    /**
     * Gets the id for this command's current node context.
     * @return the id for this command's current node context.
     */
    protected String getContextID()
    {
        return currentNodeContextID;
    }  
    
    /**
     * Sets the id for this command's current node context.
     * @param id id for this command's current node context.
     */
    protected void setContextID(String id)
    {
        currentNodeContextID = id;
    }
    
    /**
     * Returns <code>true</code> if the file represented by the vpath actually exists.
     * @param client client used to look up the file
     * @param vpath path of the file
     * @return <code>true</code> if the file actually exists.
     * @throws CSException if the file cannot be looked up
     */
    protected boolean isFileExist(CSClient client, CSVPath vpath) throws CSException
    {
        // Whatever getFile returns is judged by the node check below, so only a non-null, non-hole
        // node counts as existing.
        CSFile file = client.getFile(vpath);
        return isFileExist(file);
    }
    
	/**
     * Returns <code>true</code> if the file actually exists.
     * A file will not exist if it is a hole.
     * @param node file to be checked
     * @return <code>true</code> if the file actually exists. 
     */
    protected boolean isFileExist(CSNode node)
    {
		// A null node is reported as absent rather than dereferenced; a hole stands for a deleted
		// entry, so it does not count as existing either.
		return (node != null) && !(node instanceof CSHole);
	}
	
	
	
}
