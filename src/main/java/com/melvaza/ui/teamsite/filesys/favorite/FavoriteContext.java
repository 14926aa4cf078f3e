package com.melvaza.ui.teamsite.filesys.favorite;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.sharedutils100.util.LockManager;
import com.melvaza.ui.base.access.UserPreferencesContext;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.PhantomNode;
import com.melvaza.ui.teamsite.filesys.bookmark.Bookmark;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;

/**
 * <p>
 *    Context class that stores the user's current selected favorites.
 * </p>
 * <p>
 *    <code>doBeanInitialize()</code> returns true. 
 * </p>
 */
public class FavoriteContext extends AbstractContext
{
   /** edb keys */
   public static final String EDB_KEY_FAVORITES_OLD = "iw_filesys_bookmark";
   /**
    * Current storage key. EDB_KEY_FAVORITES_OLD is read only when nothing is stored under this
    * key.
    */
   public static final String EDB_KEY_FAVORITES = "iw.filesys.favorite";
   
   /** lock manager context for retrieving favorites. */
   private static final String LOCK_MANAGER_NAMESPACE = "iw.teamsite.favorite";

   /** Request parameter that contains the vpath of the node being added as a favorite */
   public static final String URL_PARAM_VPATH = "vpath";
   
   /** Request parameter for favorite label for vpath. */
   public static final String URL_PARAM_LABEL = "favorite_label";
   
   private static final Log LOGGER = LogFactory.getLog(FavoriteContext.class);
   private CSClient client;
   private UserPreferencesContext prefs;
   private String userName;
   /**
    * Null until create runs; every accessor below dereferences it.
    */
   private FavoriteSet favoriteSet;

   public boolean doBeanInitialize()
   {
      return true;
   }

   
   public ParamProperty[] getNeededProperties()
   {
      return new ParamProperty[]{};
   }

   /**
    * The FavoriteContext begins life unpopulated (when instantiated by Spring
    * XML file). In create method (the Context life cycle babysitter) we 
    * populate the FavoriteContext with favorite nodes saved into the edb file.
    */
   public void create(String id, Context.ScopeAccess scope) throws ContextValidationException
   {
      LOGGER.debug("Creating a FavoriteContext...");
      
      CSClientContext clientCtx = (CSClientContext) scope.getRequestScope().getContext(CSClientContext.class, null,
            true);
      this.client = clientCtx.getCSClient();

      this.prefs = (UserPreferencesContext) scope.getRequestScope().getContext(UserPreferencesContext.class, null,
            true);
      // The user name keys the save lock and appears in the log lines.
      this.userName = client.getCurrentUser().getName();

      String favoritesXml = prefs.getString(EDB_KEY_FAVORITES);
      // No value under the new key means favorites were never saved, so the old bookmark list is
      // migrated. The migration saves under the new key, so it runs only once per user.
      if (favoritesXml == null)
      {
         if (LOGGER.isDebugEnabled()) LOGGER.debug("User " + this.userName + ": my favorites xml string is null, trying to convert old bookmarks.");
         try
         {
            convertBookmarksToFavorites();
         }
         catch (CSException csEx)
         {
            // Lookup and parse failures are rethrown as ContextValidationException rather than
            // leaving the context without a favorite set.
            throw new ContextValidationException(csEx.getMessage(), csEx);
         }
      }
      else
      {
         try
         {
            this.favoriteSet = new FavoriteSet(favoritesXml, this.client);
            if (LOGGER.isDebugEnabled())
               LOGGER.debug("user " + this.userName + ": FavoriteSet object constructed with xml string.");
         }
         catch (DocumentException parseEx)
         {
            throw new ContextValidationException(parseEx.getMessage(), parseEx);
         }
         catch (CSException csEx)
         {
            throw new ContextValidationException(csEx.getMessage(), csEx);
         }
      }
      
      if (LOGGER.isDebugEnabled()) LOGGER.debug("FavoriteContext created. User " + this.userName + "'s favorites are:" + this.favoriteSet.toString());
   }
   
   /*
    * Use method in favorites collection.
    */
   public Favorite[] getFavorites()
   {
      return this.favoriteSet.toArray();
   }
   
   /*
    * get the count of favorites.
    */
   public int getFavoriteCount()
   {
      return this.favoriteSet.size();
   }

   /*
    * persisted the new favorite, return false if the favorite is null or already exists.
    */
   public boolean addFavorite(Favorite fav)
   {
      if (fav != null)
      {
         // Saves only when the set actually changed; a null or duplicate favorite writes nothing.
         if (this.favoriteSet.add(fav)) {
            save();
            return true;
         }
      }
      return false;
   }

   /**
    * A Favorite object with new label is constructed and replaces the old Favorite object.
    */
   public void renameFavorite(Favorite fav, String newLabel)
   {
      if (fav == null)
      {
         LOGGER.warn("User " + this.userName + ": calling renameFavorite with a null favorite. No op.");
         return;
      }
      
      // Favorites are equal by vpath alone, so the old entry is removed before the relabelled one
      // is added.
      this.favoriteSet.remove(fav);
      this.favoriteSet.add(new Favorite(newLabel, fav.getNode()));
      save();
   }
   
   /*
    * Removes an existing favorite and persists the change.
    */
   public void removeFavorite(Favorite fav)
   {
      if (LOGGER.isDebugEnabled()) LOGGER.debug("user " + this.userName + ": removing favorite " + fav.toString());
      // Saves only when something was actually removed.
      if (this.favoriteSet.remove(fav))
         save();
      else
         LOGGER.debug("favorite not found to be removed.");
   }

   /*
    * Check for the existence of a Favorite.
    */
   public boolean doesFavoriteExist(Favorite fav)
   {
      return this.favoriteSet.contains(fav);
   }
   
   /**
    * One time migration from the old bookmark storage facility to the new favorites
    * storage. Used when a user has old bookmarks saved in the edb file but never
    * had any favorites added.
    */
   private void convertBookmarksToFavorites() throws CSException
   {
      FavoriteSet favorites = new FavoriteSet();
      List bookmarks = prefs.getList(EDB_KEY_FAVORITES_OLD);
      if (bookmarks != null)
      {
         Iterator iter = bookmarks.iterator();
         Bookmark bookmark = null;         
         while (iter.hasNext())
         {
            // Old entries are read as Bookmark objects, and each label becomes the vpath's name.
            bookmark = (Bookmark) iter.next();
            CSVPath vpath = bookmark.getVPath();
            String label = vpath.getName();
            CSNode node = null;
            try
            {
               // Unresolvable vpaths become PhantomNodes, so old bookmarks to missing files
               // survive the migration; any other CSException aborts it.
               node = client.getRoot().lookupByVPath(vpath);
            }
            catch (CSInvalidVPathException invalidVpathEx)
            {
               node = new PhantomNode(vpath);
            }
            if (node == null)
               node = new PhantomNode(vpath);
            favorites.add(new Favorite(label, node)); // label is same as vpath name by default.
         }
      }
      this.favoriteSet = favorites;
      // Saved even when there were no old bookmarks, so the new key exists afterwards and the
      // migration is not attempted again.
      save();
   }
   
   /**
    * Each user has his or her own user based lock namespace. Favorites are 
    * serialized and the Favorite collection persisted under the namespace 
    * lock.
    */
   private void save()
   {
      if (LOGGER.isDebugEnabled()) LOGGER.debug("user " + this.userName + ": Saving favorites...");
      // All saves for one user synchronize on the object LockManager returns for this namespace
      // and user name.
      Object lock = LockManager.getInstance().get(LOCK_MANAGER_NAMESPACE, this.userName);
      synchronized (lock)
      {
         // The whole set is serialized and written each time, then flushed inside the same lock.
         this.prefs.setString(EDB_KEY_FAVORITES, this.favoriteSet.toXmlString());
         this.prefs.flush();
      }
   }
}
