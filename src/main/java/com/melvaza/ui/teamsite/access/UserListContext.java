package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The user list Context.  It holds a list of users, looked up by name.
 *
 */
public class UserListContext extends PrincipalListContext
{
    private final static Log LOGGER = LogFactory.getLog (UserListContext.class);

  /**
   * @see com.melvaza.ui.base.context.Context#getNeededProperties()
   */
  public ParamProperty[] getNeededProperties()
  {
      // The "users" property is read from the request parameter named by getParamName().
      return new ParamProperty[] { new ParamProperty("users", getParamName()) } ;
  }

  /**
   * @see com.melvaza.ui.base.context.Context#create(java.lang.String, ScopeAccess)
   */
  public void create(String id, Context.ScopeAccess scopeAccess) throws ContextValidationException
  {
    super.create(id, scopeAccess);
  }

    /**
     * The name the User Query parameter will appear in.
     * @return Returns the name of the query parameter
     */
    public String getParamName()
    {
            // The request parameter that carries user names for this context.
            return "userName";
    }
  /**
   * @see com.melvaza.ui.teamsite.access.PrincipalListContext#getPrincipal(java.lang.String)
   */
  protected CSPrincipal getPrincipal(String userName) throws CSRemoteException, CSException
  {
          CSUser user = null;
          try {
              // An authorization failure is logged and yields null instead of an exception. Other
              // CSExceptions still propagate.
              user = csclient.getUser(userName, false);
          } catch (CSAuthorizationException justReturnNull) {
              LOGGER.warn(justReturnNull.getMessage());
          }
      return user;
  }

  /**
   * @see com.melvaza.ui.teamsite.access.PrincipalListContext#getPrincipalArray(int)
   */
  protected CSPrincipal[] getPrincipalArray(int sz)
  {
    // The array is created as CSUser[] so that the cast in getUsers succeeds at runtime.
    return new CSUser[sz] ;
  }

    /**
     * The method getUsers.
     * @return If users, an array of CSUser objects.
     * @throws CSRemoteException
     * @throws CSException
     */
    public CSUser[] getUsers() throws CSRemoteException, CSException
    {
            // This throws ClassCastException if the principal array is not a CSUser[] at runtime.
            return (CSUser[])getPrincipals();
    }
}
