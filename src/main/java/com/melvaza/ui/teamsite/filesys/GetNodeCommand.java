/*
 * Checks that the current node context holds a usable node. The execute method reads the nodes
 * from CurrentNodeContext. It fails with a file-not-found error when the array is empty or its
 * first entry is null. Otherwise it succeeds, adding an info message when more than one node is
 * present. The permission checks allow the command everywhere except in list views whose
 * description lacks the CSNode kind.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

/**
 * Internal command to take a node location and check if a node can be found.
 */
public class GetNodeCommand extends FileSystemCommand {


	/**
	 * This command has no operation type.
	 */
	public Object getOperationType( ContextSet contextSet ) {
		return null;
	}
	
	
	/**
	 * Every node is permitted, so authorization never stops the lookup.
	 */
	public int isAllowed( ContextSet contextSet, CSNode node ) {
		return AuthorizationManager.IS_ALLOWED;
	}

	/**
	 * Always allowed on any container.
	 */
	public int isAllowedOnContainer( ContextSet contextSet, CSNode node ) {
		return AuthorizationManager.IS_ALLOWED;
	}

	public int isAllowedOnContainer( ContextSet contextSet, CSNode node, ListDescriptionContext listDescCtx ) {
		// In a list view the command is offered only when the list description includes the CSNode
		// kind.
		return( listDescCtx.containsKind( CSNode.class ) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED );
	}


	public CommandForward execute( ContextSet contextSet ) throws Exception {

		ErrorContext errorCtx = (ErrorContext) contextSet.getContext( ErrorContext.class );
		CurrentNodeContext nodeCtx = (CurrentNodeContext) contextSet.getContext( CurrentNodeContext.class );
		String name = "";
		CSNode nodes[] = nodeCtx.getNodes();
		
		// A non-empty array can still hold null at index 0. In that case name stays empty, so the
		// error message gets an empty name argument.
		if( nodes.length > 0 && nodes[ 0 ] != null ) {
			name = nodes[ 0 ].getVPath().getName();
			
		// Don't have any node or the node is null
		} else {
			errorCtx.addErrorMessage( "common.file_not_found.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { name } );
			return CommandForward.ERROR;
		}
		
		// Extra nodes do not fail the command: the first one is used and the user only gets an
		// info message.
		if( nodes.length > 1 ) {
			errorCtx.addInfoMessage( "properties.too_many_vpaths.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { name } );
		}

		return CommandForward.SUCCESS;
		
	}


	/**
	 * Declares the context that execute reads its nodes from.
	 */
	public CommandContextDescriptor[] getNeededContexts() {
		return new CommandContextDescriptor[] { new CommandContextDescriptor( CurrentNodeContext.class ) };
	}
}
