/*
 * Sets Unix permission bits on the current node's file or directory. execute resolves the target
 * through getNodeToList, which turns an area into its root directory and records an error for a
 * missing or unsupported node. Only when the client's OS type is 1 does it pass the default-id and
 * NEW_PERM permission contexts to setNewUnixFilePermission, which rewrites the new three-digit
 * string with execute bits, parses it as octal and applies it. The isAllowed overloads grant the
 * command only on writable files or on areas whose root directory is writable.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command to set the file/directory permissions on Unix file systems.
 * 
 * 
 */
public class SetUnixFilePermissionsCommand extends AbstractCommand
{

    private static final Log LOGGER = LogFactory.getLog(SetUnixFilePermissionsCommand.class);
	/**
	 * Context id under which the requested permissions are stored; the default-id
	 * UnixFilePermissionContext holds the node's current ones.
	 */
	public static final String NEW_PERM="new";
	/* (non-Javadoc)
	 * @see com.melvaza.ui.base.command.AbstractCommand#execute(com.melvaza.ui.base.context.ContextSet)
	 */
	public CommandForward execute(ContextSet cxs) throws Exception
    {
		ErrorContext errorCtx = (ErrorContext)cxs.getContext(ErrorContext.class);
		CSClientContext csCtx = (CSClientContext)cxs.getContext(CSClientContext.class);
		CurrentNodeContext cnCtx = (CurrentNodeContext)cxs.getContext(CurrentNodeContext.class);
		
		//get the client's operating system
		int osType = csCtx.getOSType();
		
		// Resolved before the OS check, so a missing or unsupported node is reported on any
		// system. When this returns null, getNodeToList has already added its own message, and a
		// file-not-found message is added here as well.
		CSFile f = getNodeToList(cxs);
		//This can happen if the file does not exist
		if(f == null)
		{
			errorCtx.addErrorMessage("common.file_not_found.error.msg",
				"com.melvaza.ui.teamsite.filesys",
				new Object[] { cnCtx.getVPath().getName() });
			return CommandForward.ERROR;
		}
		//Permissions are only set on Unix systems; other systems are reported as an error.
		if(osType == 1)
		{
			UnixFilePermissionContext currentPermCtx = (UnixFilePermissionContext)cxs.getContext(UnixFilePermissionContext.class);
			// Two contexts of the same class are kept apart by id: the default one holds the
			// permissions the node has now, the NEW_PERM one those the user asked for.
			UnixFilePermissionContext newPermCtx = (UnixFilePermissionContext)cxs.getContext(UnixFilePermissionContext.class,NEW_PERM);
			return setNewUnixFilePermission(f, currentPermCtx, newPermCtx, errorCtx, cnCtx);
		}
		else 
		{
			errorCtx.addErrorMessage("common.os_not_found.error.msg",
					"com.melvaza.ui.teamsite.filesys",
					new Object[] { });
				return CommandForward.ERROR;
			
		}
	}	
    
	/**
	 * The node comes from the argument or the current node context; a CSException is printed and
	 * treated as not allowed rather than thrown.
	 */
	public int isAllowed(ContextSet contextSet, Object objectForEntry) {
		CSNode node = this.getNodeForIsAllowed(contextSet, objectForEntry);
        try {
            return isAllowed(contextSet, node);
        } catch (CSException cse) {
            cse.printStackTrace();
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
    }
	
    protected CSNode getNodeForIsAllowed(ContextSet cxs, Object objectForEntry)
    {
        // A non-null argument that is not a CSNode gives null without falling back to the context;
        // only a null argument reads CurrentNodeContext, and a missing context also gives null.
        if (objectForEntry != null)
        {
            // Otherwise use the argument
            if (objectForEntry instanceof CSNode)
            {
                return (CSNode)objectForEntry;
            }
        }
        else
        {
            CurrentNodeContext cnCtx = (CurrentNodeContext)cxs.findContext(CurrentNodeContext.class);
            if (cnCtx != null)
            {
                return cnCtx.getCurrentNode();
            }
        }
        return null;
    }
    
    protected int isAllowed(ContextSet cxs, CSNode targetNode) throws CSException
    {
       // A null node matches no branch and is not allowed. A CSDir counts as a CSFile, since
       // getNodeToList returns a CSDir as a CSFile, so directories are judged by their own
       // writability.
       if (targetNode instanceof CSFile)
        {
            return ((CSFile)targetNode).isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
        }
        else if (targetNode instanceof CSArea && (((CSArea)targetNode).getRootDir()) instanceof CSFile)
        {
            return ((CSArea)targetNode).getRootDir().isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
        }
        else
        {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
    }
	
	
	
	/**
	 * set the file/dir permissions
	 * @param f -- file to set permissions on
	 * @param currentPermCtx -- Permission JavaBean containing current permissions
	 * @param newPermCtx -- Permission JavaBean containing updated permissions
	 * @param errorCtx -- error context for logging error messages(if any)
	 * @param cnCtx -- current node context
	 * @return -- command forward indicating the success or failure of permission set
	 */
		private CommandForward setNewUnixFilePermission(CSFile f, UnixFilePermissionContext currentPermCtx, UnixFilePermissionContext newPermCtx,
				ErrorContext errorCtx, CurrentNodeContext cnCtx) {
			int newPermissionMode = newPermCtx.getPermission();
			int currentPermissionMode = currentPermCtx.getPermission();
			// Equal modes mean nothing is written and SUCCESS is returned with no info message.
			// Both modes are in the decimal-digit form from setPermission, e.g. 644, not octal
			// values.
			if(currentPermissionMode != newPermissionMode)
			{
			    StringBuffer newPermOctetString = new StringBuffer();
			    newPermOctetString.append(newPermCtx.getOctetString());
			    // to accomodate directory permissions
			    for(int i=0;i<3;i++)
			    {
                    if(LOGGER.isDebugEnabled()){
                        // Subtracting 48 turns an ASCII digit character into its value, as in
                        // every digit test in this loop.
                        LOGGER.debug("current perm at "+ i +" is " +(currentPermCtx.getOctetString().charAt(i)-48));
                        LOGGER.debug("new perm at " +i +" is " +(newPermOctetString.charAt(i)-48));
                    }
			        // Directory example: new "644" has three non-zero digits, each raised by one
			        // to give "755"; a zero digit stays zero, so "640" becomes "750".
			        if(f instanceof CSDir)
			        {
                        if((newPermOctetString.charAt(i)-48)!=0)
                        {
                            //directories get the execute bit added to every non-zero digit
			                newPermOctetString.setCharAt(i, (char)(newPermCtx.getOctetString().charAt(i)+1));
                        }			                
			        } else {
                        /*for files the execute bit is kept only if the current
                         *permission for the corresponding digit already has it set
                         *and the new digit is non-zero.
                         */  
                        if(((currentPermCtx.getOctetString().charAt(i)-48)&1)==1)
                        {
                            // File example: current "755" has an odd digit at every position, so
                            // new "644" becomes "755"; current "644" has none, so new "644" stays
                            // "644".
                            if((newPermOctetString.charAt(i)-48)!=0)
                            {
                                newPermOctetString.setCharAt(i, (char)(newPermCtx.getOctetString().charAt(i)+1));
                            }
                    }  
			          }
			    }
				// The rewritten digits are read as base 8, so "755" becomes the mode 493 passed to
				// setUnixPermissionMode.
				newPermissionMode = Integer.parseInt(newPermOctetString.toString(),8);
				try
				{
	                if(LOGGER.isDebugEnabled()){
                        LOGGER.debug("new Permission mode for file "+ f.getName() +" is " + newPermissionMode);
	                }
					// A CSException here becomes an error message and ERROR; the info message is
					// added only after the mode has been set.
					f.setUnixPermissionMode(newPermissionMode);
					errorCtx.addInfoMessage("common.permission_set.msg",
							"com.melvaza.ui.teamsite.filesys",
							new Object[] { cnCtx.getVPath().getName() });
				}
				catch(CSException cse)
				{
					errorCtx.addErrorMessage("common.permission_not_set.error.msg",
							"com.melvaza.ui.teamsite.filesys",
							new Object[] { cnCtx.getVPath().getName() });
					return CommandForward.ERROR;
				}
			}
			return CommandForward.SUCCESS;
		}

		/**
		 * 	Get the file/directory to set permissions on
		 * @param contexts -- context obtained from client (browser)
		 * @return CSFile node for the file/directory
		 * @throws CSException
		 */
		protected CSFile getNodeToList(ContextSet contexts) throws CSException
		{
			CurrentNodeContext cnCtx = (CurrentNodeContext)contexts.getContext(CurrentNodeContext.class);
			ErrorContext errorCtx = (ErrorContext)contexts.getContext(ErrorContext.class);
			CSVPath[] paths = cnCtx.getVPaths();
			CSNode n = cnCtx.getCurrentNode();

			// The missing-node message names the first selected vpath, because there is no node to
			// name.
			if (n == null)
			{
				errorCtx.addErrorMessage("common.file_not_found.error.msg",
					"com.melvaza.ui.teamsite.filesys",
					new Object[] { paths[0].getName() });
				return null;
			}
			// An area is replaced by its root directory; an area with a null root falls through to
			// the checks below.
			if (n instanceof CSArea)
			{
				CSDir rootDir = ((CSArea)n).getRootDir();
				if (rootDir != null)
					return rootDir;
			}
			if (n instanceof CSFile || n instanceof CSDir)
				return (CSFile)n;

			// Any other node kind gets an unsupported-node message and null, which execute turns
			// into ERROR.
			errorCtx.addErrorMessage("file_permissions.unsupported_on_node.error.msg",
				"com.melvaza.ui.teamsite.filesys",
				new Object[] { n.getVPath().getName() });
		return null;
	}
	
	public CommandContextDescriptor[] getNeededContexts() {		
		// Lists the contexts execute reads, with the permission context twice, once under the
		// default id and once under NEW_PERM.
		return new CommandContextDescriptor[] {
			new CommandContextDescriptor(CurrentNodeContext.class),
			new CommandContextDescriptor(CSClientContext.class), 
			new CommandContextDescriptor(ErrorContext.class),
            new CommandContextDescriptor(UnixFilePermissionContext.class),
            new CommandContextDescriptor(UnixFilePermissionContext.class,NEW_PERM)           
		};
	}



}
