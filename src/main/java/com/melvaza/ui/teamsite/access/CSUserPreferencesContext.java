/*
 * Binds a preferences store to the logged-in user and forwards each typed get, set, remove and
 * flush call to it, passing the user context along with the key. create must run first: it takes
 * the CurrentUserContext from request scope and loads the store for that user's name. Until then
 * the store field is null, so every delegating method except flush would throw a
 * NullPointerException. A CSException while loading the store is turned into a
 * ContextValidationException.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.access.SharedPreference;
import com.melvaza.ui.base.access.UserPreferencesContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Context for getting and setting user preferences.
 */
public class CSUserPreferencesContext extends UserPreferencesContext
{
// ----------------------------- LOGGER ---------------------------------

   /**
    * Common logging facility.
    */
   static private final Log LOGGER = LogFactory.getLog(CSUserPreferencesContext.class);

///////////////////////////////////////////////////////////////////////////////////////////////////////////
// MEMBER/INITIAL VARIABLES
///////////////////////////////////////////////////////////////////////////////////////////////////////////
   private UserPreferencesImpl userPreferences = null;
   /**
    * Set in create from request scope and handed to each delegated call, so reads and writes go to
    * the current user's preferences.
    */
   private UserContext userContext;


///////////////////////////////////////////////////////////////////////////////////////////////////////////
// INTERFACE IMPLEMENTATION
///////////////////////////////////////////////////////////////////////////////////////////////////////////

   public boolean doBeanInitialize(){
      return false;
   }


   public void create(String contextName, Context.ScopeAccess scopeAccess) throws ContextValidationException
   {
      // grab user context
      userContext = (CurrentUserContext) scopeAccess.getRequestScope().getContext(CurrentUserContext.class, null, true);
      try
      {
         // The store is looked up by user name alone; on failure only the exception's message is
         // carried into the ContextValidationException, not the original exception.
         userPreferences = UserPreferencesImpl.getUserPreferences( userContext.getUserName() );
      }
      catch ( CSException e )
      {
         throw new ContextValidationException(e.getMessage());
      }
   }




   public String getString(String preference)
   {
      // Each getter returns whatever the store holds for the key, with no conversion or default
      // added here.
      return userPreferences.getString(userContext, preference);
   }

   public Integer getInt(String preference)
   {
      return userPreferences.getInt(userContext, preference);
   }

   public Double getDouble(String preference)
   {
      return userPreferences.getDouble(userContext, preference);
   }

   public Boolean getBoolean(String preference)
   {
      return userPreferences.getBoolean(userContext, preference);
   }

   public Object getObject(String preference)
   {
      return userPreferences.getObject(userContext, preference);
   }

   /**
    * Lists and maps go through the store's shared accessors rather than the per-user typed
    * getters.
    */
   public List getList( String key )
   {
      return userPreferences.getSharedList( userContext, key );
   }

   public Map getMap( String key )
   {
      return userPreferences.getSharedMap( userContext, key );
   }

   public SharedPreference getSharedObject( String preference, Class klass)
   {
      return userPreferences.getSharedObject( userContext, preference, klass );
   }

   /**
    * All five setters call a method named set; which overload runs is fixed at compile time by the
    * declared type of value.
    */
   public void setString(String preference, String value)
   {
      userPreferences.set(userContext, preference, value);
   }

   public void setInt(String preference, Integer value)
   {
      userPreferences.set(userContext, preference, value);
   }

   public void setDouble(String preference, Double value)
   {
      userPreferences.set(userContext, preference, value);
   }

   public void setBoolean(String preference, Boolean value)
   {
      userPreferences.set( userContext, preference, value );
   }

   public void setObject(String preference, Serializable value)
   {
      userPreferences.set(userContext, preference, value);
   }

   public void remove (String preference) {
      userPreferences.remove( userContext, preference );
   }

   public void flush()
   {
      // The null check makes flush a no-op when create never ran or failed before the store was
      // assigned.
      if ( userPreferences != null )
         userPreferences.flush(userContext);
   }
}
