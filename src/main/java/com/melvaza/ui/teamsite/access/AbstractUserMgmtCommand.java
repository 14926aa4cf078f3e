package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract class for the User Management commands to check for
 * user or principal protected names. It also checks if the LDAP 
 * has been configured before executing any user management commands.
 */
public abstract class AbstractUserMgmtCommand extends AbstractCommand
{
   private static final Log LOGGER = 
      LogFactory.getLog(AbstractUserMgmtCommand.class);

   /**
    * The system user name that cannot be modified nor deleted.
    */
   public static final String SYSTEM_USER = "SYSTEM";

   /**
    * The protected iwui user name.
    */
   public static final String IWUI_USER = "iwui";

   /* (non-Javadoc)
    * @see com.melvaza.ui.base.command.AbstractCommand
    * #isAllowed(com.melvaza.ui.base.context.ContextSet)
    */
   public int isAllowed(ContextSet contextSet)
   {
      // The context-level check is the entry check with no object, so only canModifyUserAttributes
      // decides it.
      return isAllowed(contextSet, null);
   }
   
   /* (non-Javadoc)
    * @see com.melvaza.ui.base.command.AbstractCommand
    * #isAllowed(com.melvaza.ui.base.context.ContextSet, Object)
    */
   public int isAllowed(ContextSet contextSet, Object objectForEntry)
   {
      try
      {
         // Check if user has modify access on user attributes.
               CSClientContext csCxt
         = (CSClientContext) contextSet.getContext(CSClientContext.class);
          CSClient csClient = csCxt.getCSClient();
          CSPrincipalManager pMgr = csClient.getPrincipalManager();

          if (objectForEntry != null)
          {
             // Only CSUser entries get the protected-name check. Any other object goes straight to
             // the attribute check.
             if (objectForEntry instanceof CSUser)
             {
                CSUser user = (CSUser)objectForEntry;
               // The iwui and SYSTEM accounts get 2 regardless of the caller's rights. The
               // comparison is case-sensitive.
               if (user.getName().equals(IWUI_USER) ||
                   user.getName().equals(SYSTEM_USER))
               {
                  return AuthorizationManager.IS_NOT_ALLOWED;
               }
             }
          }
          
          // Gives 1 only when the principal manager allows modifying user attributes, and 3
          // otherwise.
          if (pMgr.canModifyUserAttributes())
          {
            return AuthorizationManager.IS_ALLOWED;
         }
         return AuthorizationManager.IS_NEVER_ALLOWED;
      }
      catch(CSException cs)
      {
         // Any failure here, including getting the client or the principal manager, denies with 3.
         LOGGER.error("Error when checking if LDAP is configured. ", cs);

         // deny access
         return AuthorizationManager.IS_NEVER_ALLOWED;
      }
   } 
   
}
