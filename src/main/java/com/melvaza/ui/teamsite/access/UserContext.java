package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A context used to hold user information. At the request scope, this class
 * supports creating context instances from the OGNL context for the following
 * parameters:
 * 
 * user name : userName
 */
public class UserContext implements Context
{
   private static final Log LOGGER =
      LogFactory.getLog(UserContext.class);

   /**
    * The name of this context in the Ognl context.
    */
   public static final String PARAM_NAME = "userName";
   
   /**
    * The name of the ognl property
    */
   public static final String USER_NAME_PARAM = "userName";
   
   /**
    * This is the client that is available from the context.
    */
   protected CSClient csclient = null;

   /**
    * The user contained in this class
    */
   private CSUser user = null;
   
   /**
    * The UserName associated with this user
    */
   protected String userName = null;
   
   /**
    * Create a new instance.
    */
   public UserContext()
   {
      // Do nothing.
   }

   /**
    * Returns the value of user
    *
    * @return the user, or null if it cannot be read
    */             
   public CSUser getUser() throws CSRemoteException, CSException 
   {
      if (user == null && userName != null)
      {
         try
         {
            user = csclient.getUser(userName, false);
         }
         catch (CSAuthorizationException justReturnNull)
         {
            //I could catch this exception and continue since all this means
            //is that you dont' have permission to read this user record.
            LOGGER.warn (justReturnNull.getMessage());
         }
      }
      
      return user;
   }
   
   
   /**
    * Set the user into this context.
    * @param user
    *           The user.
    */
   public void setUser(CSUser user) 
   {
      this.user = user;
      this.userName = (user == null) ? null: user.getName();
   }
   
   /**
    * Set the username into this context.  If there is a user in this 
    * context, and if the user name passed in is different than the 
    * user in this context, then the user in this context is cleared
    * @param userName
    *           The user.
    */
   public void setUserName(String userName)
   {
      this.userName = userName;
      if (this.user !=null && !this.user.getName().equals(this.userName))
         this.user = null;
            
   }
               
   /**
    * Returns the name for the user
    * @return          
    * @throws CSException     
    * @throws CSRemoteException  
    */
   public String getUserName() throws CSRemoteException, CSException
   {
    CSUser u = getUser();
    return ((u!=null) ? u.getName() : userName);
   }    

   /**
    * We need to initialize the bean.
    * @see com.melvaza.ui.base.bean.LazyBean#doBeanInitialize()
    */
   public boolean doBeanInitialize()
   {
      return true;
   }

   /**
    * @see com.melvaza.ui.base.context.Context#create(java.lang.String, com.melvaza.ui.base.context.Context.ScopeAccess)
    */
   public void create(String id, ScopeAccess sa)
         throws ContextValidationException
   {
      RequestScope rs = sa.getRequestScope();
      //Get the client context so I can get the client
      CSClientContext csCtx = (CSClientContext)
         rs.getContext(CSClientContext.class, null, true);
      csclient = csCtx.getCSClient();

   }

}
