/*
 * Creates a directory named by the file name context. Normally it goes directly under the
 * directory, or area root, held in the current node context. In recursive mode the target is the
 * current vpath joined with the name, and any missing ancestors are created first. Recursive mode
 * is fixed per instance by the recursive command parameter and skips the checks that the current
 * node exists and is a directory. A true force_ui flag sends the user to the name prompt before
 * any name is read. Failures go into the error context and end in ERROR or a re-prompt.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileNameContext;

/**
 * Creates a directory in the directory indicated by the current node context.
 */
public class CreateDirectoryCommand extends FileSystemCommand
{
	public final static String RECURSIVE_PARAM = "recursive";
	
	/**
	 * Set once in the constructor; Boolean.valueOf is true only for the text "true" in any case,
	 * so a missing parameter means non-recursive.
	 */
	private boolean recursive = false;
	
	public CreateDirectoryCommand(CommandParameters parameters) 
	{
		recursive = Boolean.valueOf(parameters.getParameter(RECURSIVE_PARAM));
	}

	@Override
    public int isAllowed(ContextSet contextSet, CSNode node) throws CSException
    {
		// Only workareas and directories can ever receive a new directory; for those, writability
		// decides between allowed and not allowed.
		if (!isNodeOfType(node, new Class[] { CSWorkarea.class, CSDir.class })) {
			return AuthorizationManager.IS_NEVER_ALLOWED;
		}

	    return isWritable(node) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
	}

	@Override
	public int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException
	{
	    // A non-writable directory is refused at once; a writable one is replaced by its area, so
	    // the final answer depends on whether that area is a writable workarea.
	    if (node instanceof CSDir) {
	        if (!((CSDir)node).isWritable()) {
	            return AuthorizationManager.IS_NOT_ALLOWED;
	        } else {
	            node = ((CSDir)node).getArea();
	        }
	    }
		
	    // A writable workarea gives 1 and anything else gives 2, including a writable directory
	    // whose area is not a workarea.
	    return (node instanceof CSWorkarea) && ((CSWorkarea)node).isWritable() ? 
				1 : 2;
	}

	@Override
    public Object getOperationType(ContextSet contextSet)
    {
        return getOperationType(CurrentNodeContext.class, contextSet);
    }
    
    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        ErrorContext errorCtx = (ErrorContext)
                contextSet.getContext(ErrorContext.class);
        
        CurrentNodeContext nodeCtx = (CurrentNodeContext)
                contextSet.getContext(CurrentNodeContext.class);
        
        CSNode node = nodeCtx.getCurrentNode();
        
        // In recursive mode a missing current node is tolerated, because the target is built from
        // the vpath rather than from a node.
        if (node == null && !recursive) {
            errorCtx.addErrorMessage(
                    "create_dir_file.source_not_found.error.msg", "com.melvaza.ui.teamsite.filesys",
                    new Object[] { nodeCtx.getVPath() } );
            return Command.ERROR;
        }
        
        CSDir currentDir=null;

        // An area stands in for its root directory; any other node leaves currentDir null.
        if (node instanceof CSDir) {
        	currentDir = (CSDir)node;
        } else if (node instanceof CSArea) {
        	currentDir = ((CSArea)node).getRootDir();
        } 

        // Non-recursive creation needs a real directory; in recursive mode currentDir may stay
        // null because that branch never uses it.
        if (currentDir == null && !recursive) {
            errorCtx.addErrorMessage(
                    "create_dir_file.not_a_dir.error.msg", 
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[] { nodeCtx.getVPath() });
            return Command.ERROR;
            
        }
        
        BooleanContext forceUIContext = (BooleanContext) 
                contextSet.getContext(BooleanContext.class,
                                      "force_ui");
        
        // force_ui returns before the name is checked, so the prompt is shown even when a name was
        // already supplied.
        if (forceUIContext.isTrue()) {
            return PROMPT_FOR_NAME;
        }
        
        FileNameContext nameCtx = (FileNameContext)
                contextSet.getContext(FileNameContext.class); 
        
        // isValidName queues its own messages; an invalid name re-prompts instead of failing.
        if (!isValidName(nameCtx, errorCtx)) return PROMPT_FOR_NAME;
        
        String newName = nameCtx.getName();
        
        try {
	    	if( recursive ) {
	    		//create the directory together with any missing parent directories
	    		CSClientContext clientCtx = (CSClientContext)
                	contextSet.getContext(CSClientContext.class);
	    		CSClient client = clientCtx.getCSClient();
	    		// The target is the current vpath concatenated with the new name; a null result
	    		// means no area was found on the path, and this is reported with the same message
	    		// as a missing source.
	    		if( createDirRecursive(nodeCtx.getVPath().concat(newName), client) == null ) {
	    			errorCtx.addErrorMessage(
	    					"create_dir_file.source_not_found.error.msg", "com.melvaza.ui.teamsite.filesys",
	    					new Object[] { nodeCtx.getVPath() } );
	    			return Command.ERROR;
	    		}
	    	} else { 
	    		// Non-recursive creation makes a single child of currentDir, which must already
	    		// exist.
	    		currentDir.createChildDirectory(newName);
	    	}
            return Command.SUCCESS;
        } catch (CSInvalidNameException ine) {
        	// Invalid characters re-prompt, while an existing directory ends with ERROR below.
        	errorCtx.addErrorMessage(
            		"common.invalid_name_chars.error.msg", 
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[] { newName } );
            return PROMPT_FOR_NAME;
        } catch (CSObjectAlreadyExistsException oae) {
        	errorCtx.addErrorMessage(
                    "create_dir_file.already_exists.error.msg", 
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[] { newName } );
            return Command.ERROR;
        } catch (CSException cse) {
        	errorCtx.addError( 
            		"create_dir_file.cs.error.msg", 
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[] { newName, cse.getMessage() }, cse );
            return Command.ERROR;
        }
    }
    
    public CommandContextDescriptor[] getNeededContexts()
    {
        // force_ui is looked up by the same literal prefix execute uses; CSClientContext is only
        // needed by the recursive path.
        return new CommandContextDescriptor[] {
        	    new CommandContextDescriptor(BooleanContext.class,
                                             "force_ui"),
                new CommandContextDescriptor(CurrentNodeContext.class),
                new CommandContextDescriptor(FileNameContext.class),
        		new CommandContextDescriptor(CSClientContext.class)
        };
    }
    
    /**
     * Climbs the vpath until it finds an existing parent, then creates each missing directory on
     * the way back down. The recursion stops with null when a path has no area, and that null is
     * passed up without creating anything at the calling level. Example: for a/b/c where only a
     * exists, it finds no a/b, recurses to create b under a, then creates c under the new a/b.
     */
    private CSDir createDirRecursive(CSVPath vpath, CSClient csClient) throws 
    	CSObjectAlreadyExistsException, CSInvalidNameException, CSException {
    	
    	if( vpath.getArea() == null ) {
    		return null;
    	} 
	    //vpath element is ok. Try obtaining the parent directory ref
	    CSDir parent = (CSDir)csClient.getFile(vpath.getParentPath());
	    if( parent == null ) {
	    	//the parent does not exist yet, so create it first
	    	parent = createDirRecursive( vpath.getParentPath(), csClient);
	    	if( parent == null ) {
	    		return null;
	    	}
	    }
	    return parent.createChildDirectory(vpath.getName());
    }
    
}
