/*
 * Carries out one step of the favorite rename dialog, chosen by the action in
 * RenameFavoriteContext. A prompt action forwards to "prompt". A rename action looks up the node
 * by vpath, rebuilds the existing favorite from its old label and asks FavoriteContext to give it
 * the new label. Any other action forwards to "cancel".
 */
package com.melvaza.ui.teamsite.filesys.favorite;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.util.DonePageContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rename a favorite. Only performs the rename if the 'action' element
 * is set to "rename".  Otherwise, performs a forward to the appropriate
 * view.
 *
 */
public class RenameFavoriteCommand
    extends AbstractCommand
{
    //////////////////////////
    // STATIC VARIABLES
    //////////////////////////

    /**
     * This classes' logger
     */
    private static final Log LOGGER = LogFactory.getLog(RenameFavoriteCommand.class);


    public CommandForward execute(ContextSet ctxs)
        throws Exception
    {
        RenameFavoriteContext renameCtx =
            (RenameFavoriteContext)ctxs.getContext(RenameFavoriteContext.class);
        FavoriteContext favCtx =
            (FavoriteContext)ctxs.getContext(FavoriteContext.class);
        
        
        // Checked first. The context turns a blank action into prompt, so a request without the
        // action parameter lands here.
        if (renameCtx.isPrompt())
        {
            return new CommandForward("prompt");
        }
        else if (renameCtx.isRename())
        {
            // Get the name of the favorite
            String oldLabel = renameCtx.getLabel();
            String newLabel = renameCtx.getNewLabel();
            String vpathString = renameCtx.getVpathString();
            
            // An unchanged label returns SUCCESS with no node lookup or rename, for example when
            // both the old and new labels are "Docs".
            if (oldLabel.equals(newLabel))
              return CommandForward.SUCCESS;

            CSClientContext clientCtx =
                (CSClientContext)ctxs.getContext(CSClientContext.class);
            CSClient client = clientCtx.getCSClient();
            
            CSNode node = Favorite.lookupNodeForFavorite(vpathString, client);
            // The old label and the looked-up node identify the entry that renameFavorite changes.
            Favorite fav = new Favorite(oldLabel, node);

            favCtx.renameFavorite(fav, newLabel);
            
            return CommandForward.SUCCESS;
        }
        else // default to cancel action
        {
            // Any action other than prompt or rename ends here, including "cancel" and unknown
            // values such as "foo".
            return new CommandForward("cancel");
        }

    } // ++++++++++++++++++++++++++++++++++++++++++


    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[]
          {
            new CommandContextDescriptor(RenameFavoriteContext.class),
            new CommandContextDescriptor(FavoriteContext.class),
            new CommandContextDescriptor(CSClientContext.class),
            new CommandContextDescriptor(DonePageContext.class)
          };

    } // ++++++++++++++++++++++++++++++++++++++++++


} // end class RenameFavoriteCommand
