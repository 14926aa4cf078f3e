/*
 * Holds one request value, the login ID, bound from the "login_id" parameter through the "loginID"
 * property that getNeededProperties declares; create does no validation or setup.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

public class RemoveUserContext extends AbstractContext {

    private String loginID = null;

    // URL parameter names
    public static final String LOGIN_ID_PARAM_NAME = "login_id";

    public RemoveUserContext() {
        super();
    }

    public boolean doBeanInitialize() {
        return true;
    }

    public ParamProperty[] getNeededProperties() {
        // "loginID" matches the setLoginID and getLoginID pair, and "login_id" is the request
        // parameter name.
        return new ParamProperty[] { new ParamProperty("loginID", LOGIN_ID_PARAM_NAME) };
    }

    public void create(String id, Context.ScopeAccess scope) throws ContextValidationException {
    }

    public void setLoginID(String loginid) {
        this.loginID = loginid;
    }

    public String getLoginID() {
        return this.loginID;
    }
}
