package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

/**
 * This class provides a list of the current branches workareas, or empty list 
 * if a containing branch is not in current context.
 *  
 */
public class GetWorkareasCommand extends AbstractNodeListCommand
{
    /**
     * Construct this command with the specified parameters.
     * 
     * @param params The command's parameters.
     */
    public GetWorkareasCommand(CommandParameters params)
    {
        super(params);
    }

    /** {@inheritDoc} */
    @Override
    public int isAllowedOnContainer(ContextSet theContextSet, CSNode theNode)
    {
        return AuthorizationManager.IS_ALLOWED;
    }

    /** {@inheritDoc} */
    @Override
    public CSNode getNodeToList(CSNode theCurrentNode) throws CSException 
    {
        // A placeholder resolves to its branch, and a branch is used as is. Null or any other node
        // type leaves this null, so null is returned.
        CSNode branchNode = null;
        if (theCurrentNode == null)
        {
            branchNode = null;
        }
        else if (theCurrentNode instanceof CSPlaceHolder)
        {
            branchNode = ((CSPlaceHolder)theCurrentNode).getBranch();
        }
        else if (theCurrentNode instanceof CSBranch)
        {
            branchNode = theCurrentNode;
        }
        CSNode returnNode = null;
        if (branchNode instanceof CSBranch)
        {
            returnNode = ((CSBranch)branchNode).getWorkareaPlaceHolder();
        }

        return returnNode;
    }

    /** {@inheritDoc} */
    @Override
    public CSNode getNodeToList(ContextSet theContextSet) 
    {
        CurrentNodeContext cnCtx = (CurrentNodeContext)theContextSet.getContext(CurrentNodeContext.class);
        CSNode result = null;

        try
        { 
            // The current node changes only when a placeholder was found. A CSException is
            // swallowed and reported to the caller as null, the same as "no branch".
            result = getNodeToList(cnCtx.getCurrentNode());

            if (result != null)
            {
                cnCtx.setCurrentNode(result);
            }

            return result;
        }
        catch (CSException ingnore)
        {
            return null;
        }
    }

    /**
     * Gets a list of sorted and paged workareas for the current branch node within current context. 
     * 
     * @param theContextSet  Provides contextual data. 
     * @return  CommandForward  A next command to forward control to, such as
     *      CommandForward.SUCCESS or Command.ERROR. 
     */
    public CommandForward execute(ContextSet theContextSet)
    {
        ErrorContext errorCtx = (ErrorContext)theContextSet.getContext(ErrorContext.class);
        CSNodeContext listCtx = (CSNodeContext)theContextSet.getContext(CSNodeContext.class, "fs_list");
        CurrentNodeContext cnCtx = (CurrentNodeContext)theContextSet.getContext(CurrentNodeContext.class);
        CSPlaceHolder currentNode = null;
        try
        {
            currentNode = (CSPlaceHolder)getNodeToList(cnCtx.getCurrentNode());
        }
        catch (CSException cse)
        {
            listCtx.setNodes(new CSWorkarea[0]);
            errorCtx.addError("list_nodes.cs.error.msg", "com.melvaza.ui.teamsite.filesys",
                new Object[] { cnCtx.getCurrentNode().getVPath() }, cse);
            return Command.ERROR;
        }
        if (currentNode != null)
        {
            cnCtx.setCurrentNode(currentNode);
        }

        // The empty list is stored before the error is handled, so the view does not keep nodes
        // from an earlier listing.
        if (currentNode == null)
        {
            //store an empty list
            listCtx.setNodes(new CSWorkarea[0]);
            return handleInvalidVPathError(theContextSet);
        }

        CSWorkarea[] result = null;

        try
        {
            // An unreadable placeholder is not an error. It gives an empty list plus an info
            // message, and the command still returns SUCCESS.
            if (currentNode.isReadable())
            {
                result = currentNode.getBranch().getWorkareas();
            }
            else
            {
                result = new CSWorkarea[0];
                errorCtx.addInfoMessage("common.not_readable.error.msg", "com.melvaza.ui.teamsite.filesys",
                        new Object[] { currentNode.getVPath() });
            }
        }
        catch (CSException cse)
        {
            errorCtx.addError("list_nodes.cs.error.msg", "com.melvaza.ui.teamsite.filesys",
                new Object[] { currentNode.getVPath() }, cse);
            return Command.ERROR;
        }

        // Paging and sorting run outside the try, so they also apply to the empty unreadable
        // result.
        result = (CSWorkarea[])pageAndSort(result, theContextSet);
        listCtx.setNodes(result);
        return CommandForward.SUCCESS;
    }

    /** {@inheritDoc} */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // The "fs_list" name must match the one execute looks up.
        return new CommandContextDescriptor[] { new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(CSNodeContext.class, "fs_list"),
            new CommandContextDescriptor(SortingContext.class), new CommandContextDescriptor(PaginationContext.class) };
    }
}
