/*
 * Lists the favorites as the contents of the "fs_list" node context, sorted by label, and treats
 * the repository root as the node being listed. getNodeToList points the current node context at
 * the client's root. execute copies the favorites out of FavoriteContext, sorts them and hands
 * them to the fs_list context. Both of these contexts are declared in getNeededContexts. The
 * command is refused when the current directory lies in a configuration branch.
 */
package com.melvaza.ui.teamsite.filesys.favorite;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.AbstractNodeListCommand;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import java.util.Arrays;

/**
 * Populates the "fs_list" CSNodeContext with the user's favorites,
 * sorted by label.
 */
public class GetFavoritesCommand
    extends AbstractNodeListCommand
{

    //////////////////////////
    // CONSTRUCTOR
    //////////////////////////

    public GetFavoritesCommand(CommandParameters params)
    {
        super(params);

    } // ++++++++++++++++++++++++++++++++++++++++++


    public int isAllowedOnContainer(ContextSet contextSet, CSNode currentNodeDir)
    {
        // Whether the command is allowed depends only on the directory's vpath, as judged by
        // ConfigBranchUtils.
        if (ConfigBranchUtils.isConfigBranch(currentNodeDir.getVPath()))
            return AuthorizationManager.IS_NOT_ALLOWED;
        else
            return AuthorizationManager.IS_ALLOWED;
    }

    public CSNode getNodeToList(ContextSet contextSet)
    {
        CSClientContext csClientCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
        CSRoot root = csClientCtx.getCSClient()
                                 .getRoot();

        CurrentNodeContext currentNodeCtx = (CurrentNodeContext)contextSet.getContext(CurrentNodeContext.class);
        // As a side effect, the current node becomes the root. Anything that reads
        // CurrentNodeContext afterwards sees the root rather than the previous directory.
        currentNodeCtx.setCurrentNode(root);

        return root;
    }

    //////////////////////////
    // INSTANCE METHODS
    //////////////////////////

    public CommandForward execute(ContextSet contextSet)
        throws Exception
    {

        FavoriteContext favCtx =
            (FavoriteContext)contextSet.getContext(FavoriteContext.class);
        CSNodeContext nodeCtx = (CSNodeContext)contextSet.getContext(CSNodeContext.class,
                                                                     "fs_list");
        Favorite[] favorites = favCtx.getFavorites();
        // Sorts in place using String.compareTo on the labels, which is case-sensitive. For
        // example, "Zeta" sorts before "alpha" because uppercase letters come first.
        Arrays.sort(favorites, LabelComparator.getInstance());
        nodeCtx.setNodes(favorites);

        return CommandForward.SUCCESS;

    } // ++++++++++++++++++++++++++++++++++++++++++


    public CommandContextDescriptor[] getNeededContexts()
    {
        // CurrentNodeContext is declared because getNodeToList writes to it, although execute does
        // not read it.
        return new CommandContextDescriptor[] {
                new CommandContextDescriptor(FavoriteContext.class),
                new CommandContextDescriptor(CSNodeContext.class, "fs_list"),
                new CommandContextDescriptor(CurrentNodeContext.class)
            };

    } // ++++++++++++++++++++++++++++++++++++++++++


} // end class GetFavoritesCommand
