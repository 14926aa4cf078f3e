/*
 * Claims any CSNode whose vpath lies in a configuration branch and then denies the command on it.
 * Both item and container checks return IS_NOT_ALLOWED, and execute produces no forward. The
 * command is built from CurrentNodeContext, ErrorContext and CommentContext.
 */
package com.melvaza.ui.teamsite.filesys.blc;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.CommentContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

public class BranchConfigNotAllowedCommand extends AbstractCommand 
{


    /**
     * Ignores both arguments, so the command is refused on every object it accepts in canHandle.
     */
    public int isAllowed(ContextSet contextSet, Object currentObject)
    {
        return AuthorizationManager.IS_NOT_ALLOWED;
    }


    
    public CommandForward execute(ContextSet contextSet) throws Exception
    {

        // No forward is returned because isAllowed never permits this command to run.
        return null;
    }
    
    @Override
    public int isAllowedOnContainer(ContextSet contextSet, Object currentObject)
    {
        return AuthorizationManager.IS_NOT_ALLOWED;
    }
    
    public CommandForward canHandle(ContextSet contextSet, Object currentObject)
    {
    	// Only a non-null CSNode whose vpath passes ConfigBranchUtils.isConfigBranch gets SUCCESS;
    	// any other object, or a node outside a config branch, gets CANTHANDLE.
    	if((currentObject!= null) && (currentObject instanceof CSNode ) && 
        		(ConfigBranchUtils.isConfigBranch(((CSNode) currentObject).getVPath()))){
    		return Command.SUCCESS;
    	} 
        return CANTHANDLE;
    }
    
    public CommandForward canHandleContainer(ContextSet contextSet, Object currentObject)
    {
    	// Uses the same test as canHandle, so a config-branch node is claimed the same way when it
    	// is treated as a container.
    	if((currentObject!= null) && (currentObject instanceof CSNode ) && 
        		(ConfigBranchUtils.isConfigBranch(((CSNode) currentObject).getVPath()))){
    		return Command.SUCCESS;
    	} 
        return CANTHANDLE;
    }
    
    /**
     * Returns an array of CommandContextDescriptor identifying the contexts this command is
     * requested to be fired on.
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] { 
        		new CommandContextDescriptor(CurrentNodeContext.class),
        		new CommandContextDescriptor(ErrorContext.class),
        		new CommandContextDescriptor(CommentContext.class)
        		};
    }

}
