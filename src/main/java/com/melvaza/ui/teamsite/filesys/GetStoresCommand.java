package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

/**
 * Gets all the stores of current CSRoot node and performs paging/sorting. 
 */
public class GetStoresCommand extends AbstractNodeListCommand
{
    /**
     * @param theParams  the command parameters
     */
    public GetStoresCommand(CommandParameters theParams)
    {
        // Parameters are passed through to AbstractNodeListCommand unchanged.
        super(theParams);
    }
    
    
    /**
     * @param theContextSet  the context set
     * @param theNode  the container node
     * @return int  always 1
     */
    @Override
    public int isAllowedOnContainer(ContextSet theContextSet, CSNode theNode)
    {
        return AuthorizationManager.IS_ALLOWED;
    }
    
    /**
     * Gets the root node and stores it as the current node in the context set.
     * 
     * @param theContextSet  the context set
     * @return CSNode  the root node
     */
    @Override
    public CSNode getNodeToList(ContextSet theContextSet) 
    {
        // This overwrites the current node with the client root. The root is listed regardless of
        // which node was current before.
        CSClientContext csClientCtx = (CSClientContext) theContextSet.getContext(CSClientContext.class);
        CSRoot root = csClientCtx.getCSClient().getRoot();
        CurrentNodeContext currentNodeCtx = (CurrentNodeContext) theContextSet.getContext(CurrentNodeContext.class);
        currentNodeCtx.setCurrentNode(root);
        return root;
    }   
    
    /**
     * Gets all the stores of the current node and performs paging/sorting on them.
     * 
     * @param theContextSet  a contextSet
     * @return CommandForward  CommandForward.SUCCESS or Command.ERROR
     */
    public CommandForward execute(ContextSet theContextSet)
    {
        ErrorContext errorCtx =
            (ErrorContext) theContextSet.getContext(ErrorContext.class);
        // The cast holds because getNodeToList here always returns a CSRoot.
        CSRoot currentNode = (CSRoot)getNodeToList(theContextSet);

        try
        {
            CSStore[] result = currentNode.getStores();
            // The cast requires pageAndSort to return an array whose runtime type is CSStore[].
            result = (CSStore[])pageAndSort(result, theContextSet);
            CSNodeContext resultContext = (CSNodeContext) theContextSet.getContext(
                CSNodeContext.class, "fs_list");
            resultContext.setNodes(result);
            return CommandForward.SUCCESS;

        }
        catch (CSException cse)
        {
            // The root's vpath is the argument for the message. The error is also recorded against
            // the cause.
            errorCtx.addError("list_nodes.cs.error.msg", "com.melvaza.ui.teamsite.filesys",
                new Object[] { currentNode.getVPath() }, cse);
            return Command.ERROR;
        }

    }   

    /**
     * Returns a list of contexts that the command needs for execution.
     * 
     * @return CommandContextDescriptor[]  
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // The "fs_list" name must match the one execute looks up.
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(CSNodeContext.class, "fs_list"), 
            new CommandContextDescriptor(CSClientContext.class),
            new CommandContextDescriptor(SortingContext.class),
            new CommandContextDescriptor(PaginationContext.class)
        };
    }

}
