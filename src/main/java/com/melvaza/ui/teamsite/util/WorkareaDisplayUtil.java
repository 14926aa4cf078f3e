package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.sharedutils100.collections.KeyFactory;
import com.melvaza.sharedutils100.collections.PartitionMap;
import com.melvaza.ui.base.application.Application;
import com.melvaza.ui.base.application.ApplicationManager;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.teamsite.access.WhichUIContext;
import com.melvaza.ui.teamsite.filesys.CSNodeSorting;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains util methods dealing with translating branch/workarea information
 * in <code>CSNodes</code> into display information.
 * 
 *
 */
public class WorkareaDisplayUtil
{
   private static final Log LOGGER = 
      LogFactory.getLog(WorkareaDisplayUtil.class);

   /**
    * These values are the accepted settings of the application parameter read in
    * getDisplayNameByNode, and they are matched ignoring case.
    */
   public static final String DISPLAY_WORKAREA_NAME = "workarea";
   public static final String DISPLAY_BRANCH_NAME = "branch";
   public static final String DISPLAY_BRANCH_COLON_WORKAREA_NAME = 
      "branch_workarea";
   public static final String DISPLAY_WORKAREA_DESCRIPTION = "description";
   public static final String DISPLAY_DEFAULT_NAME = DISPLAY_WORKAREA_NAME;

   /**
    * Sort of display names associated with <code>CSNodes</code> based 
    * on workarea display names (configured as an application parameter).
    * 
    *
    */
   public static class WorkareaDisplayNameComparator extends 
   CSNodeSorting.CSNodeComparator
   {
      private WhichUIContext whichUICtx;
      
      /**
       * Creates a <code>CSNode</code> comparator for workareas.
       * 
       * @param uiCtx the UI context we are comparing within
       */
      public WorkareaDisplayNameComparator(WhichUIContext uiCtx)
      {
         whichUICtx = uiCtx;
      }
      /** 
       * {@inheritDoc}
       */
      public int compare(CSNode n1, CSNode n2) throws CSException
      {
         // Each comparison reads the application configuration twice. Ordering uses
         // String.compareTo, so it is case-sensitive.
         String b1 = getDisplayNameByNode(n1, whichUICtx);
         String b2 = getDisplayNameByNode(n2, whichUICtx);
         return b1.compareTo(b2);
      }  
   }
      
   /**
    * Returns the branch,workarea,or workarea/branch name for a node 
    * depending 
    * on how it is defined in the application parameters or defaults to
    * workarea if not defined.
    * 
    * @param node the node to translate
    * @param uiCtx the UI context to determine display 
    * type from for the UI
    * @return The name to be used for display
    * @throws CSException if problems getting names from node
    */
   public static String getDisplayNameByNode(CSNode node,  
      WhichUIContext uiCtx) throws CSException
   {
      String displayType = null;
      if (node != null)
      {
         try
         {
            ApplicationManager appManager = (ApplicationManager)
               ConfigManager.instance().getConfig(
               ApplicationManager.class);
            Application application = appManager.getApplication(
                  uiCtx.getWhichUI());
            displayType = application.getParameter(
               "iw.common.workarea_display_name.property" );
         }
         catch(Exception e)
         {
            // Any failure reading the configuration falls back to the workarea name. A null or
            // empty value also ends up as workarea in getDisplayNameByNodeWithFormat.
            displayType = DISPLAY_WORKAREA_NAME;
         }
      }
      
      return getDisplayNameByNodeWithFormat(node, displayType);   
   }
   
   /**
    * Return the display string for a node given the display name format.
    * Returns the branch, workarea, workarea/branch name or description
    * for a node depending on the requested display type.
    * 
    * @param node CSNode who's display name is desired.
    * @param displayType Type of display name desired.  One of
    * "workarea", "branch", "branch_workarea" or "description".  If this is
    * null or empty "workarea" is used; an unknown type yields an empty
    * string.
    * @return display string
    * @throws CSException 
    */
   public static String getDisplayNameByNodeWithFormat(CSNode node, 
      String displayType)
   throws CSException
   {
      String result = "";
      CSVPath path = node.getVPath();
      // A null or empty type is treated as "workarea".
      if (displayType == null || displayType.length() <= 0)
      {
         displayType = DISPLAY_WORKAREA_NAME;
      }
      if (displayType.equalsIgnoreCase(DISPLAY_WORKAREA_NAME))
      {
         String areaName = path.getAreaName();
         // A node outside any workarea has no area name, so the branch name is shown instead.
         if (areaName != null)
         {
            result = areaName;
         }
         else
         {
            result = path.getBranch().getName();
         }
      }
      else if (
         displayType.equalsIgnoreCase(DISPLAY_BRANCH_NAME))
      {
         result = path.getBranch().getName();
      }
      else if(displayType.equalsIgnoreCase(
         DISPLAY_BRANCH_COLON_WORKAREA_NAME))
      {
         String areaName = path.getAreaName();
         result = path.getBranch().getName();
         if (areaName != null)
         {
            // For branch "main" and area "wa1" this gives "main: wa1". Without an area, only
            // "main" is shown.
            result += ": " + areaName;
         }
      }
      else if(displayType.equalsIgnoreCase(
         DISPLAY_WORKAREA_DESCRIPTION))
      {
         // Only areas carry a description. Other nodes, and areas with an empty or null
         // description, fall back to "branch: area", or the branch alone without an area.
         if (node instanceof CSArea)
         {
            result = ((CSArea)node).getDescription();
         }
         if(result == null || result.length() == 0)
         {
            String areaName = path.getAreaName();
            result = path.getBranch().getName();
            if (areaName != null)
            {
               result += ": " + areaName;
            }
         }
      }
      return result;
   }
   
   /**
    * Returns a <code>Map</code> of <code>CSBranch</code> to 
    * the workareas of that branch for which the 
    * user is an owner or a collaborator.  
    * 
    * @param client used for getting info to return info
    * @param user user to obtain workarea information for
    * @return map with key=branch; value= a collection of workarea
    * objects for that branch.  Returns empty map if there are none. 
    * @throws CSException if problems obtaining that list of workareas
    */
   public static Map getBranchWorkareaMapForUser(CSClient client, 
      CSUser user) throws CSException
   {
      // The map is keyed by the CSBranch that keyFactory returns for each workarea.
      PartitionMap brWaMap = new PartitionMap();
      WorkareaBranchKeyFactory keyFactory = new WorkareaBranchKeyFactory();
      
      CSRoot root = client.getRoot();
      CSStore[] store = root.getStores();

      // Every branch of every store on the server is visited.
      for(int i = 0; i < store.length; i++)
      {
         CSBranch[] branch = store[i].getBranches();
         for(int j = 0; j < branch.length; j++)
         {
            brWaMap.addArray(branch[j].
               getWorkareasForUser(user, true), keyFactory);
         } 
      }  
      return brWaMap; 
   }

   /**
    * Does the same as the method of same name except gets
    * workareas for the current user of the client. 
    *
    * @param client used for getting both user context and to obtain the
    * user to look up associated workareas.
    * @return map of branch to the workareas of that branch
    * @throws CSException
    */
   public static Map getBranchWorkareaMapForUser(CSClient client)
         throws CSException
   {
      return getBranchWorkareaMapForUser(client, client.getCurrentUser());
   }
   
   /**
    * Partitioner KeyFactory implementation to sort workareas by their branch.
    */
   static class WorkareaBranchKeyFactory implements KeyFactory
   {
      /** 
       * {@inheritDoc}
       */
      public Object getKey(Object obj)
      {
         // Anything that is not a workarea gets a null key rather than raising an error.
         if(!(obj instanceof CSWorkarea))
         {
            return null;
         }
         CSBranch branch = null;
         
         try
         {
            branch =  ((CSWorkarea)obj).getBranch();
         } 
         catch(CSException ex)
         {
            // The error is only logged, and the workarea is keyed under null.
            LOGGER.error("CSException when calling CSWorkarea.getBranch()",ex);
         }
         
         return branch;
      }
   }
}
