/*
 * Collects parallel label and vpath arrays naming favorites to delete and turns them into Favorite
 * objects. getNeededProperties pairs the bean properties label and vpath with the favorite_label
 * and vpath query parameters, and the setters store those arrays. create must run before
 * getFavoritesToRemove, because create fetches the CSClient that the node lookups need. Mismatched
 * arrays are only logged in create; they are rejected in getFavoritesToRemove.
 */
package com.melvaza.ui.teamsite.filesys.favorite;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoveFavoriteContext
    extends AbstractContext
{
    //////////////////////////
    // STATIC VARIABLES
    //////////////////////////

    /** This classes' logger */
    private static final Log LOGGER = 
        LogFactory.getLog(RemoveFavoriteContext.class);
    
    /**
     * Query param name for favorite label
     */
    public static final String URL_PARAM_LABEL = "favorite_label";
    
    /**
     * Query param name for node path to remove
     */
    public static final String URL_PARAM_VPATH = "vpath";
    
    //////////////////////////
    // INSTANCE VARIABLES
    //////////////////////////

    private CSClient client = null;

    /**
     * Parallel arrays: labels[i] is the label of the favorite at vpaths[i]
     */
    private String[] labels;
    private String[] vpaths;


    //////////////////////////
    // INSTANCE METHODS
    //////////////////////////

    public boolean doBeanInitialize()
    {
        return true;

    } // ++++++++++++++++++++++++++++++++++++++++++


    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[]
          {
            new ParamProperty("label", URL_PARAM_LABEL),
            new ParamProperty("vpath", URL_PARAM_VPATH)                
          };

    } // ++++++++++++++++++++++++++++++++++++++++++


    public void create(String idPrefix, Context.ScopeAccess scopeAccess)
        throws ContextValidationException
    {
        if (LOGGER.isDebugEnabled())
          LOGGER.debug("create():" + toString());
        
        // This is only a warning, and the context is still created. A null array is not reported
        // here.
        if (labels != null && vpaths != null && labels.length != vpaths.length)
          LOGGER.warn("Invalid RemoveFavoriteContext since label[] has" +
                      " length " + labels.length + " while vpath[] has" +
                      " length " + vpaths.length);

        // CSClient context is required to make CSNodes for removing favs.
        Context.RequestScope rs = scopeAccess.getRequestScope();
        // The client is kept in this.client because getFavoritesToRemove has no access to the
        // scope.
        CSClientContext cc = (CSClientContext)rs.getContext(
            CSClientContext.class, null, true);
        this.client = cc.getCSClient();
        
    } // ++++++++++++++++++++++++++++++++++++++++++


    public Favorite[] getFavoritesToRemove()
        throws CSException
    {
        // With no vpaths there is nothing to remove, whatever labels holds.
        if (vpaths == null || vpaths.length == 0)
          return new Favorite[0];
        
        // Every vpath needs a label at the same index. For example, 2 vpaths with 1 label, or with
        // labels null, logs an error and returns an empty array rather than a partial list.
        if (labels == null || labels.length != vpaths.length)
        {
            LOGGER.error("Invalid RemoveFavoriteContext since label[] has" +
                       " length " + (labels == null ? 0 : labels.length) + " while vpath[] has" +
                       " length " + vpaths.length + ". getFavoritesToRemove()" +
                       " returns empty array.");
            return new Favorite[0];
        }
        
        int len = vpaths.length;
        Favorite[] favorites = new Favorite[len];
        for (int i=0; i<len; i++)
        {
            // Uses the client saved by create. A CSException from any lookup abandons the whole
            // batch.
            CSNode node = Favorite.lookupNodeForFavorite(vpaths[i], client);      
            favorites[i] = new Favorite(labels[i], node);
        }
        
        return favorites;

    } // ++++++++++++++++++++++++++++++++++++++++++


    public String[] getLabel()
    {
        // Returns the stored array itself, not a copy.
        return labels;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public String[] getVpath()
    {
        return vpaths;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    /**
     * The array is kept as given, with no copy and no length check; its pairing with vpaths is
     * checked later.
     */
    public void setLabel(String[] labels)
    {
        if (LOGGER.isDebugEnabled())
        {
            if (labels == null || labels.length <= 0)
            {
                LOGGER.debug("label[] is null or an empty array.");
            }
            else
            {
                for (int i=0; i<labels.length; i++)
                  LOGGER.debug("setting label[" + i + "] to " + labels[i]);
            }
        }
        
        this.labels = labels;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    /**
     * Like setLabel, stores the array as given after optionally logging each element.
     */
    public void setVpath(String[] vpaths)
    {
        if (LOGGER.isDebugEnabled())
        {
            if (vpaths == null || vpaths.length <= 0)
            {
                LOGGER.debug("vpath[] is null or an empty array.");
            }
            else
            {
                for (int i=0; i<vpaths.length; i++)
                  LOGGER.debug("setting vpath[" + i + "] to " + vpaths[i]);
            }
        }
        
        this.vpaths = vpaths;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("<RemoveFavoriteContext>\n");
        // Output is driven by vpaths, so labels beyond its length are not shown.
        if (vpaths != null)
        {
          for (int i=0; i<vpaths.length; i++)
          {
              buffer.append("    <Favorite label=\"");
              // A missing label is printed as the text null, so a mismatch stays readable. For
              // example, 2 vpaths with 1 label prints label="null" for the second entry.
              if (labels == null || i >= labels.length)
                buffer.append("null");
              else
                buffer.append(labels[i]);
                
              buffer.append("\" vpath=\"");
              buffer.append(vpaths[i]);
              buffer.append("\"/>\n");
          }
        }
        
        buffer.append("</RemoveFavoriteContext>");

        return buffer.toString();
  
    } // ++++++++++++++++++++++++++++++++++++++++++


} // end class RemoveFavoriteContext
