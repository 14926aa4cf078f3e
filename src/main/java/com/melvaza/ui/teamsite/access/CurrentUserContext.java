package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Context class containing information about the current logged in user.
 */
public class CurrentUserContext extends UserContext
{
// ----------------------------- LOGGER ---------------------------------

   /**
    * Common logging facility.
    */
   static private final Log LOGGER = LogFactory.getLog(CurrentUserContext.class);


///////////////////////////////////////////////////////////////////////////////////////////////////////////
// INTERFACE IMPLEMENTATION
///////////////////////////////////////////////////////////////////////////////////////////////////////////
   public boolean doBeanInitialize() {
      return false;
   }


   /**
    * Tries to set the user, but it's not allowed
    * @param user the user
    */
   public void setUser(CSUser user)
   {
      // The user can be set only by create, from the client's current user.
      throw new UnsupportedOperationException();
   }

   /**
    * Tries to set the user name, but it's not allowed
    * @param userName the user name
    */
   public void setUserName(String userName)
   {
      throw new UnsupportedOperationException();
   }


   public String getRoleName() {
      // The role comes from the client session, not from the user object.
      return csclient.getCurrentRole();
   }


   /**
    * Initializes the context.  This override gets the current user from the CSClient
    */
   public void create(String contextName, Context.ScopeAccess scopeAccess) throws ContextValidationException
   {
      // super.setUser and super.setUserName are called directly because the overrides in this
      // class throw.
      super.create(contextName, scopeAccess);
      super.setUser( csclient.getCurrentUser() );

      try
      {
         super.setUserName( getUser().getName() );
      }
      catch ( CSException e )
      {
         // Only the message is kept; the CSException itself is dropped.
         throw new ContextValidationException(e.getMessage());
      }

   }



}
