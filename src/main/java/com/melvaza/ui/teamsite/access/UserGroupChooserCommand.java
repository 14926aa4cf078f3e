package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserGroupChooserCommand extends AbstractCommand {

   private static final Log LOGGER =
      LogFactory.getLog(UserGroupChooserCommand.class);

   /** forward constant **/
   public static final CommandForward SEARCH = new CommandForward("search");

   public UserGroupChooserCommand() {
      super();
   }

   public CommandForward execute(ContextSet contextSet) throws Exception {
      
      UserGroupChooserContext chooserCtx = (UserGroupChooserContext)
         contextSet.getContext(UserGroupChooserContext.class);

      PaginationContext pageCtx = (PaginationContext)
         contextSet.getContext(PaginationContext.class);

      SortingContext sortCtx = (SortingContext)
         contextSet.getContext(SortingContext.class);

      ErrorContext errorCtx = (ErrorContext)
         contextSet.getContext(ErrorContext.class);

      Integer userType = chooserCtx.getUserType();
      Integer groupType = chooserCtx.getGroupType();

      // Make sure the group and user types are valid before doing anything.
      if (userType == null && groupType == null) {
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
               "Both userType and groupType are null. " +
               "Setting userType to CSUser.TS_USER (default)."
            );
         }
         // 15 is the TeamSite user type
         chooserCtx.setUserType(new Integer(15));
         chooserCtx.setSearchMode(
            new Integer(UserGroupChooserContext.USER_MODE)
         );
      }
      else {
         if (groupType != null) {
            if (!isValidGroupType(groupType)) {
               if (LOGGER.isDebugEnabled()) {
                  LOGGER.debug(
                     "groupType is " + groupType + ".  " +
                     "Setting groupType to CSGroup.TS_GROUP.  " +
                     "Setting searchMode to groups."
                  );
               }

               // 0 is the TeamSite group type
               chooserCtx.setGroupType(new Integer(0));
            }
            chooserCtx.setSearchMode(
               new Integer(UserGroupChooserContext.GROUP_MODE)
            );
         }
         if (userType != null) {
            if (!isValidUserType(userType)) {
               if (LOGGER.isDebugEnabled()) {
                  LOGGER.debug(
                     "userType is "+userType+".  " +
                     "Setting userType to CSUser.TS_USER."
                  );
               }
               chooserCtx.setUserType(new Integer(15));
            }
            chooserCtx.setSearchMode(
               new Integer(UserGroupChooserContext.USER_MODE)
            );
         }
      }

      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug("userType: " +chooserCtx.getUserType());
         LOGGER.debug("groupType: "+chooserCtx.getGroupType());
         LOGGER.debug("searchMode: "+chooserCtx.getSearchMode());
      }

      // If there's a name in the context then assume they have clicked on the 
      // Search button.
      if (chooserCtx.getName() != null && 
         chooserCtx.getName().length() != 0) {
         return SEARCH;
      }

      // Else set initial values for the sort context
      if (sortCtx != null) {
         if (sortCtx.getSortBy() == null) {
            sortCtx.setSortBy("name");
         }
         if (sortCtx.getSortOrder() == null) {
            sortCtx.setSortOrder("asc");
         }
      }

      return Command.SUCCESS;
   }

   /**
    * Returns true if the type corresponds to a valid CSUser type.
    * @param type - the integer type to check.
    */
   private boolean isValidUserType(Integer type) {
      // Null is not allowed.
      if (type == null) {
         return false;
      }

      // Check to see if the integer matches any of the valid types.
      switch (type.intValue()) {
         case 1:
         case 15:
         case 16:
            return true;
         default:
            return false;
      }
   }

   /**
    * Returns true if the type corresponds to a valid CSGroup type.
    * @param type - the integer type to check.
    */
   private boolean isValidGroupType(Integer type) {
      // Null is not allowed.
      if (type == null) {
         return false;
      }

      // Check to see if the integer matches any of the valid types.
      switch (type.intValue()) {
         case 0:
         case 1:
         case 2:
            return true;
         default:
            return false;
      }
   }
    
   public CommandContextDescriptor[] getNeededContexts() {
      return new CommandContextDescriptor[] {
         new CommandContextDescriptor(UserGroupChooserContext.class),
         new CommandContextDescriptor(PaginationContext.class),
         new CommandContextDescriptor(SortingContext.class)
      };
   }
}
