/*
 * Adds each node selected in the CSNodeContext to the user's favorites held by FavoriteContext.
 * The whole request is rejected before anything is added if any selected node lies on a config
 * branch. Nodes are then added one by one until the favorites limit is reached. FavoriteContext
 * saves each successful add as it happens, and the outcome is reported through the ErrorContext as
 * an error or info message.
 */
package com.melvaza.ui.teamsite.filesys.favorite;

import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command to add nodes as favorites
 */
public class AddFavoriteCommand extends AbstractCommand
{
   private static final Log LOGGER = LogFactory.getLog(AddFavoriteCommand.class);
   /**
    * The cap counts every stored favorite, including ones that existed before this request. For
    * example, with 48 stored and 5 selected, two are added and the loop then stops.
    */
   public static final int MAX_FAVORITES = 50;
   
   /**
    * {@inheritDoc}
    * 
    * @see com.melvaza.ui.base.command.Command#isAllowed(com.melvaza.ui.base.context.ContextSet, java.lang.Object)
    */
   public int isAllowed(ContextSet contextSet, Object currentObject)
   {
      // Holes cannot be bookmarked, and every other object is allowed.
      return (currentObject instanceof CSHole) ? AuthorizationManager.IS_NOT_ALLOWED : AuthorizationManager.IS_ALLOWED;
   }

   /**
    * {@inheritDoc}<br><br>
    * 
    * Favorite can be added on a container. If the container is the root of SC directory, it can not
    * be bookmarked.
    * @see com.melvaza.ui.base.command.Command#isAllowed(com.melvaza.ui.base.context.ContextSet, java.lang.Object)
    * @see com.melvaza.ui.base.command.AbstractCommand#isAllowedOnContainer(com.melvaza.ui.base.context.ContextSet, java.lang.Object)
    */
   @Override
   public int isAllowedOnContainer(ContextSet contextSet, Object currentObject)
   {
      // The root of a container cannot be bookmarked.
      if (currentObject instanceof CSRoot)
      {
         return AuthorizationManager.IS_NOT_ALLOWED;
      }
      // On a container the command is allowed only when the context set holds no FavoriteContext.
      return (contextSet.findContext(FavoriteContext.class) == null)? AuthorizationManager.IS_ALLOWED:AuthorizationManager.IS_NOT_ALLOWED;
   }
   
   /**
    * {@inheritDoc}
    * 
    * @see com.melvaza.ui.base.command.AbstractCommand#execute(com.melvaza.ui.base.context.ContextSet)
    */
   public CommandForward execute(ContextSet contextSet) throws Exception
   {
      FavoriteContext favCtx = (FavoriteContext)contextSet.getContext(FavoriteContext.class);
      ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
      
      CSNodeContext nodeCtx = (CSNodeContext)contextSet.getContext(CSNodeContext.class);
      CSNode[] nodes = nodeCtx.getNodes();
      
      // not support config branch vpath
      if (nodes!=null)
      {
         // Every node is checked before any is added, so one config-branch node leaves the
         // favorites unchanged.
         for (CSNode node : nodes)
         {
            if (ConfigBranchUtils.isConfigBranch(node.getVPath()))
            {
               errorCtx.addErrorMessage("bookmark.config_vpath.not_supported.error.msg",
                     "com.melvaza.ui.teamsite.filesys", null);
               return CommandForward.ERROR;
            }
         }
      }
      
      boolean tooManyFavorites = false;
      int favoritesAdded = 0;
      for (int i = 0; i < nodes.length; i++)
      {
         if (favCtx.getFavoriteCount() >= MAX_FAVORITES)
         {
            tooManyFavorites = true;
            break;
         }
         if (LOGGER.isDebugEnabled()) LOGGER.debug("adding favorite " + nodes[i].getVPath());
         Favorite fav = new Favorite(nodes[i]);
         
         // addFavorite returns false when a favorite with the same vpath already exists, because
         // Favorite equality is by vpath. Such duplicates are left out of favoritesAdded.
         if (favCtx.addFavorite(fav)) favoritesAdded++;
      }
      
      // Add Error/Status Messages
      if (tooManyFavorites)
      {
         errorCtx.addErrorMessage("bookmark.too_many_favorites.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[]{new Integer(MAX_FAVORITES)});
         // Favorites added before the cap was hit are already saved and stay, even though ERROR is
         // returned.
         return CommandForward.ERROR;
      }
      else if (favoritesAdded < nodes.length)
         errorCtx.addInfoMessage("bookmark.partially_added.info.msg", "com.melvaza.ui.teamsite.filesys", new Object[]{new Integer(favoritesAdded), new Integer(nodes.length)});
      else 
         errorCtx.addInfoMessage("bookmark.done.info.msg", "com.melvaza.ui.teamsite.filesys", new Object[]{new Integer(nodes.length)});
      return CommandForward.SUCCESS;
   }

   /**
    * Both contexts are fetched by execute, so a request lacking either cannot run the command.
    */
   public CommandContextDescriptor[] getNeededContexts()
   {
      return new CommandContextDescriptor[]{
            new CommandContextDescriptor(FavoriteContext.class),
            new CommandContextDescriptor(CSNodeContext.class)
            };
   }
}
