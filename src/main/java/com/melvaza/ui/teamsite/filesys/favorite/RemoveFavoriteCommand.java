/*
 * Removes each favorite built by RemoveFavoriteContext from the favorite context, one at a time
 * and in request order. The remove context turns its label and vpath arrays into Favorite objects.
 * When those arrays are missing or mismatched it returns an empty array, so nothing is removed and
 * the command still returns SUCCESS.
 */
package com.melvaza.ui.teamsite.filesys.favorite;

import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Removes the favorites given by the RemoveFavoriteContext
 */
public class RemoveFavoriteCommand
    extends AbstractCommand
{
    //////////////////////////
    // STATIC VARIABLES
    //////////////////////////

    /** This classes' logger */
    private static final Log LOGGER = 
        LogFactory.getLog(RemoveFavoriteCommand.class);
    
    //////////////////////////
    // INSTANCE METHODS
    //////////////////////////

    public CommandForward execute(ContextSet contextSet)
        throws Exception
    {
        FavoriteContext favCtx = (FavoriteContext)contextSet.getContext(
            FavoriteContext.class);
        RemoveFavoriteContext removeFavCtx =
            (RemoveFavoriteContext)contextSet.getContext(
                RemoveFavoriteContext.class);
        
        // All node lookups happen inside this call, before the loop starts. A CSException from a
        // bad vpath therefore aborts before any favorite is removed.
        Favorite[] favorites = removeFavCtx.getFavoritesToRemove();
        for (int i=0; i<favorites.length; i++)
        {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("removing favorite " + favorites[i].toString());
            
            // An exception from one removal stops the loop and leaves the earlier removals in
            // place.
            favCtx.removeFavorite(favorites[i]);
        }
        
        return CommandForward.SUCCESS;

    } // ++++++++++++++++++++++++++++++++++++++++++


    public CommandContextDescriptor[] getNeededContexts()
    {

        return new CommandContextDescriptor[] {
                new CommandContextDescriptor(FavoriteContext.class),
                new CommandContextDescriptor(RemoveFavoriteContext.class)
            };

    } // ++++++++++++++++++++++++++++++++++++++++++ 


} // end class RemoveFavoriteCommand
