/*
 * Holds a list of principals from one of two sources: names read from request parameters in
 * create, or an iterator supplied later through setIterator. getPrincipals turns whichever source
 * is present into an array on first use and caches it. Subclasses supply the parameter name, the
 * lookup by name and a typed array of the right length. The iterator is drained once and then
 * dropped, so getIterator returns null after getPrincipals has run.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PrincipalListContext extends AbstractContext
{
  private static final Log LOGGER = LogFactory.getLog(PrincipalListContext.class);

  public static final String PARAM_NAME = "name";

  protected CSClient csclient = null;

  protected CSIterator pIter = null;

  protected CSPrincipal[] principals = null;

  protected String[] names = null;

  public boolean doBeanInitialize()
  {
    return false;
  }

  public ParamProperty[] getNeededProperties()
  {
    return null;
  }

  /**
   * Reads the values of the subclass's parameter name for this context id, and keeps the CSClient
   * from the request scope for subclass lookups.
   */
  public void create(String id, Context.ScopeAccess scope) throws ContextValidationException
  {
    Context.RequestScope rs = scope.getRequestScope();

    // get the CSClient
    CSClientContext csCtx = (CSClientContext) rs.getContext(CSClientContext.class, null, true);
    csclient = csCtx.getCSClient();

    // get the principal names
    names = rs.getParameterValues(id, this.getParamName());

    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug(this.getParamName());

      StringBuffer sb = new StringBuffer("Creating a " + this.getClass().getName() + " with: \n");
      for (int n = 0; n < names.length; n++)
      {
        sb.append(names[n] + ", \n");
      }

      LOGGER.debug(sb.toString());
    }
  }

  public abstract String getParamName();

  protected void retrievePrincipals(String[] names) throws CSRemoteException, CSException
  {
    // One lookup per name, in name order, so principals[i] matches names[i].
    this.principals = getPrincipalArray(names.length);
    for (int n = 0; n < names.length; n++)
    {
      principals[n] = getPrincipal(names[n]);
    }
  }

  protected abstract CSPrincipal getPrincipal(String name) throws CSRemoteException, CSException;

  protected abstract CSPrincipal[] getPrincipalArray(int length);

  public CSPrincipal[] getPrincipals() throws CSRemoteException, CSException
  {
    if (principals == null)
    {
      // constructed from an iterator of principals
      if (pIter != null)
      {
        // The array is sized from the iterator's reported total and filled in iteration order; the
        // iterator is then cleared so it is not read twice.
        principals = getPrincipalArray((int) pIter.getTotalSize());
        int n = 0;
        while (pIter.hasNext())
        {
          principals[n] = (CSPrincipal) pIter.next();
          n++;
        }
        pIter = null;
      }
      // constructed from strings
      else if (names != null)
      {
        retrievePrincipals(names);
      }
    }

    // With neither an iterator nor names set, this returns null.
    return principals;
  }

  public void setIterator(CSIterator iter)
  {
    // Clearing the names and any cached array makes the next getPrincipals read this iterator
    // instead of returning a stale result.
    this.names = null;
    this.principals = null;
    this.pIter = iter;
  }

  public CSIterator getIterator()
  {
    return this.pIter;
  }
}
