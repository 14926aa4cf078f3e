package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.common.impl.RuntimeContext;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.impl.CSBranchImpl;
import com.melvaza.cssdk.filesys.pvt.CSBranchData;
import com.melvaza.sharedutils100.debug.TDebug;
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
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Get list of branches off of current node
 *
 * Inputs:
 * <ul>
 * <li>A {@link CurrentNodeContext}, the current CSNode
 * </ul>
 *
 * Outputs:
 * <ul>
 * <li>A {@link CSNodeContext}, the sorted and paginated list of branches
 * </ul>
 *
 * Alternate Outputs:
 * <ul>
 * <li><b>ERROR</b>, if the current node is neither a store nor a branch, or an error occurred
 * </ul>
 * 
 */
public class GetBranchesCommand extends AbstractNodeListCommand
{
    public static final String SHOW_PLACEHOLDERS_PARAM = "show.placeholders";
    public static final String SHOW_STAGING = "show.staging";

    private boolean showPlaceholders = false;
    private boolean showStaging = false;

    /**
     * Creates default instance of the command
     * 
     * @param p constructor parameters
     */
    public GetBranchesCommand(CommandParameters p)
    {
        super(p);
        showPlaceholders = Boolean.valueOf(p.getParameter(SHOW_PLACEHOLDERS_PARAM));
        showStaging = Boolean.valueOf(p.getParameter(SHOW_STAGING));
    }


    public int isAllowedOnContainer(ContextSet contexts, CSNode currentNode)
    {
        return AuthorizationManager.IS_ALLOWED;
    }


    protected CSNode getNodeToList(ContextSet contexts)
    {
        CurrentNodeContext cnCtx = (CurrentNodeContext)contexts.getContext(CurrentNodeContext.class);
        return cnCtx.getCurrentNode();
    }


    protected CSNode getNodeToList(CSNode currentNode)
    {
        return ((currentNode instanceof CSStore) || (currentNode instanceof CSBranch)) ? currentNode : null;
    }


    /**
     * Get nodes under current node and store result in the fs_list {@link CSNodeContext}
     * 
     * @param contexts the associated {@link ContextSet}
     * @return {@link CommandForward}
     */
    public CommandForward execute(ContextSet contexts)
    {
        ErrorContext errorCtx = (ErrorContext)contexts.getContext(ErrorContext.class);
        CSNodeContext listCtx = (CSNodeContext)contexts.getContext(CSNodeContext.class, "fs_list");

        CSClientContext clientCtx = (CSClientContext)contexts.getContext(CSClientContext.class);
        RuntimeContext context = ((CSClientImpl)clientCtx.getCSClient()).getInternalContext();

        // the current node
        CSNode currentNode = getNodeToList(contexts);
        if (currentNode == null)
        {
            // clear out the fs_list context before returning
            listCtx.setNodes(new CSNode[] {});

            return handleInvalidVPathError(contexts);
        }

        CSNode[] result = null;
        try
        {
            if (!currentNode.isReadable())
            {
                errorCtx.addInfoMessage("common.not_readable.error.msg", "com.melvaza.ui.teamsite.filesys",
                                        new Object[] { currentNode.getVPath() });

                // don't do any processing on unreadable nodes
                result = new CSNode[] {};
            }
            else
            {

                CSVPath currentNodeVPath = currentNode.getVPath();

                if (currentNode instanceof CSStore)
                {
                    result = ((CSStore)currentNode).getBranches();
                    if (!currentNodeVPath.getStoreName().equals("iwadmin"))
                    {
                        CSVPath configVPath = ConfigBranchUtils.getConfigVPath(currentNodeVPath);
                        CSBranchData branchData = context.filesys.getBranchData(context.csContext, configVPath.toString());
                        result = (CSNode[])ArrayUtils.add(result, new CSBranchImpl(context, branchData));
                    }
                }
                else if (currentNode instanceof CSBranch)
                {
                    CSBranch[] subBranches = ((CSBranch)currentNode).getSubBranches();

                    List<CSNode> resultBuffer = new ArrayList<CSNode>(subBranches.length + 4);
                    resultBuffer.addAll(Arrays.asList(subBranches));

                    if (showStaging)
                    {
                        resultBuffer.add(((CSBranch) currentNode).getStaging());
                    }
                    if (showPlaceholders)
                    {
                        resultBuffer.add(((CSBranch)currentNode).getWorkareaPlaceHolder());
                        resultBuffer.add(((CSBranch)currentNode).getEditionPlaceHolder());
                    }

                    if (!currentNodeVPath.getStoreName().equals("iwadmin"))
                    {
                        CSVPath configVPath = ConfigBranchUtils.getConfigVPath(currentNodeVPath);
                        CSBranchData branchData = context.filesys.getBranchData(context.csContext, configVPath.toString());
                        resultBuffer.add(new CSBranchImpl(context, branchData));
                    }

                    result = resultBuffer.toArray(new CSNode[resultBuffer.size()]);
                }
                else
                {
                    errorCtx.addErrorMessage("error.wrong.type", "com.melvaza.ui.teamsite.filesys",
                                             new Object[] { currentNode.getClass() });
                    return CommandForward.ERROR;
                }
            }
        }
        catch (CSException cse)
        {
            errorCtx.addError("list_nodes.cs.error.msg", "com.melvaza.ui.teamsite.filesys",
                              new Object[] { currentNode.getVPath() },
                              cse);
            return Command.ERROR;
        }


        TDebug.ASSERT(result != null);

        // Init the sorting and pagination contexts
        SortingContext sortCtx = (SortingContext)contexts.getContext(SortingContext.class);
        PaginationContext pageCtx = (PaginationContext)contexts.getContext(PaginationContext.class);
        initContexts(pageCtx, sortCtx);

        // Sort result
        CSNodeSorting.sort(result, sortCtx, new CSNodeSorting.CSNodeComparator()
        {
            /**
             * Compare two nodes for sorting purposes.
             * Hide config branch from branch list
             * @param o1 first node
             * @param o2 second node
             * @return -1, 0 or 1 if node 1 is to be ordered before, same or after node 2
             */
            public int compare(CSNode o1, CSNode o2)
            {
                try 
                {
                    // hide the config branch from the branch lists
                    boolean c1 = ConfigBranchUtils.isConfigBranch(o1.getVPath());
                    boolean c2 = ConfigBranchUtils.isConfigBranch(o2.getVPath());
                    if (c1 || c2)
                    {
                        return (c1 == c2) ? 0 : (c1 ? 1 : -1);
                    }
                    
                    // kind 9 is a branch
                    boolean t1 = o1.getKind() == 9;
                    boolean t2 = o2.getKind() == 9;
                    return (t1 == t2) ? 0 : ((t1 ? 1 : -1));
                }
                catch (CSException e) 
                {
                    return 0;
                }
            }
        });

        // Paginate the result if configured to do so
        if (usePagination())
        {
            result = (CSNode[])pageCtx.paginate(result);
        }

        // Store the list in the context
        listCtx.setNodes(result);

        return CommandForward.SUCCESS;
    }


    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(CSNodeContext.class, "fs_list"),
            new CommandContextDescriptor(SortingContext.class),
            new CommandContextDescriptor(PaginationContext.class) };
    }
}
