/*
 * Publishes a new edition on the branch reached from the current node context, named by the file
 * name context and described by the comment context. It then makes that edition the current area.
 * Placeholders and staging areas are resolved to their branch first, and the resolved branch is
 * written back into the current node context before the name is checked. The authorization checks
 * accept branches and nodes of kind 14, and the container check refuses config branches.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.CommentContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CurrentAreaContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileNameContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

/**
 * Publishes a new edition of the branch held by the current node context and
 * sets it as the current area.
 * 
 * A placeholder or staging area in the current node context is resolved to its branch.
 */
public class CreateEditionCommand extends FileSystemCommand 
                                  implements FileSystemConstants
{
	@Override
    public Object getOperationType(ContextSet contextSet)
    {
        return getOperationType(CurrentNodeContext.class, contextSet);
    }
    
	@Override
    public int isAllowed(ContextSet contextSet, CSNode node) throws CSException
    {
		// A node of kind 14 is cast to CSPlaceHolder and judged by its branch; any other node is
		// judged as it is.
		if (node.getKind() == 14) {
		    node = ((CSPlaceHolder)node).getBranch();
		}

		return (node instanceof CSBranch) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NEVER_ALLOWED;
    }

	@Override
	public int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException
	{
		// Config branches are refused first, so a kind 14 node on a config path is not allowed
		// even though that kind is otherwise accepted.
		if (ConfigBranchUtils.isConfigBranch(node.getVPath())) {
			return AuthorizationManager.IS_NOT_ALLOWED;
		}
		if (node.getKind() == 14) {
			return AuthorizationManager.IS_ALLOWED;
		}

		// Branches and staging areas give 1; anything else gives 2.
		return isNodeOfType(node, new Class[] { CSBranch.class, CSStaging.class } ) ? 
			   1 : 2;
	}

    public CommandForward execute(ContextSet contextSet) throws Exception
    {
    	ErrorContext errorCtx = (ErrorContext)
                contextSet.getContext(ErrorContext.class);
        
        CurrentNodeContext nodeCtx = (CurrentNodeContext)
                contextSet.getContext(CurrentNodeContext.class);
        
        CSNode node = nodeCtx.getCurrentNode();
        // Both a placeholder and a staging area lead to their branch; any other node is kept, so
        // an edition or a workarea fails the branch check below.
        if (node instanceof CSPlaceHolder) {
	    	node = ((CSPlaceHolder)node).getBranch();
	    } else if( node instanceof CSStaging) {
	    	// publish to the branch rather than to staging
	    	node = ((CSArea) node).getBranch();
	    }
        if (node == null || !(node instanceof CSBranch)) {
        	// This failure is recorded with addError and a null cause, and it ends with ERROR
        	// rather than a re-prompt.
        	errorCtx.addError(
            		"common.invalid_parent_branch.error.msg",
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[] { nodeCtx.getVPath() }, null );
            return CommandForward.ERROR;
        }
        
        // this may be a branch that was resolved from a placeholder, so update
        // the current node context
        nodeCtx.setCurrentNode(node);
        
        CSBranch parentBranch = (CSBranch)node;
        
        FileNameContext fileNameCtx = (FileNameContext)
                contextSet.getContext(FileNameContext.class);
        
        // An invalid name returns to the prompt with the messages isValidName queued.
        if (!isValidName(fileNameCtx, errorCtx)) return PROMPT_FOR_NAME;
        
        CommentContext commentCtx = (CommentContext)
                contextSet.getContext(CommentContext.class);
        
        String description = commentCtx.getComment();
        
    	// Logging goes through the LOGGER from FileSystemConstants and only runs when debug is
    	// enabled.
    	if (FileSystemConstants.LOGGER.isDebugEnabled()) {
	        FileSystemConstants.LOGGER.debug("CreateEdition name:   " + fileNameCtx.getName());
	        FileSystemConstants.LOGGER.debug("CreateEdition desc:   " + description);
	        FileSystemConstants.LOGGER.debug("CreateEdition branch: " + parentBranch.getVPath().toString());
    	}
    	
        try {
	        // publishEdition is called with true as its third argument; the current area is
	        // changed only if publishing succeeds.
	        CSEdition ed = parentBranch.publishEdition(fileNameCtx.getName(),
	                    description, true);
	        
	        CurrentAreaContext areaCtx = (CurrentAreaContext)
                	contextSet.getContext(CurrentAreaContext.class);

	        areaCtx.setCurrentArea(ed);
	        return CommandForward.SUCCESS;
        } catch (CSObjectAlreadyExistsException oae) {
        	errorCtx.addErrorMessage( "common.already_exists.msg",
                    "com.melvaza.ui.teamsite.filesys", new Object[] {fileNameCtx.getName()});

            return PROMPT_FOR_NAME;
        } catch (CSException cse) {
        	errorCtx.addError( "common.cs.error.msg",
            		"com.melvaza.ui.teamsite.filesys",
                    new Object[] { cse.getMessage() }, cse );
            return CommandForward.ERROR;  
        }
    }
    
    public CommandContextDescriptor[] getNeededContexts()
    {
        // CurrentAreaContext is listed because execute writes the new edition into it; the comment
        // context here has no prefix, unlike the description context in the branch command.
        return new CommandContextDescriptor[] {
                new CommandContextDescriptor(FileNameContext.class),
                new CommandContextDescriptor(CurrentNodeContext.class),
                new CommandContextDescriptor(CurrentAreaContext.class),
                new CommandContextDescriptor(CommentContext.class)
        };
    }
    
}
