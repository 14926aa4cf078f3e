/*
 * Specializes PrincipalListContext for groups. The groupName request parameter fills the groups
 * property, each name is resolved to a CSGroup through the inherited CSClient, and getGroups
 * returns the resolved principals typed as groups.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class holds information on 
 * Contexts:
 *  CSClientContext - used to get CSClient.
 *  ParamProperty - handles parameter stored in RequestScope.
 * */
public class GroupListContext extends PrincipalListContext {

    /********************************************************************************************
     * Construction related code
     ********************************************************************************************/

    private static final Log LOGGER = LogFactory.getLog(GroupListContext.class);

    private CSGroup[] csgroups = null;

    public ParamProperty[] getNeededProperties() {
        // The request parameter name comes from getParamName, so it matches
        // GroupContext.PARAM_NAME.
        return new ParamProperty[] { new ParamProperty("groups", getParamName()) };
    }

    /**
     * Delegates to the superclass.<br>
     */
    public void create(String id, ScopeAccess sa)
        throws ContextValidationException
    {
        super.create(id, sa);
    }

    public String getParamName() {
        return GroupContext.PARAM_NAME;
    }

    protected CSPrincipal getPrincipal(String name) throws CSRemoteException, CSException {
		CSGroup group = null;
		// An authorization failure is logged as a warning, and this name then yields null instead
		// of an exception.
		try {
			group = csclient.getGroup(name, false); //will return null if unauthorised
		} catch (CSAuthorizationException justReturnNull) {
            LOGGER.warn(justReturnNull.getMessage());
		}
		return group;
	}

    protected CSPrincipal[] getPrincipalArray(int size) {
        // getGroups casts getPrincipals() to CSGroup[], which succeeds only when that array's
        // runtime type is CSGroup[], as created here.
        return new CSGroup[size];
    }

    public CSGroup[] getGroups() throws CSRemoteException, CSException {
        return (CSGroup[])getPrincipals();
    }
}
