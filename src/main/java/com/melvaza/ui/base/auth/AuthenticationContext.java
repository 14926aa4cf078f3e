package com.melvaza.ui.base.auth;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * The context that authenticates the user; the configured implementation (see UIConfig) is created
 * before every command that requires authentication. One per request: its id is ignored.
 */
public abstract class AuthenticationContext extends AbstractContext
{
    /** A new, not yet authenticated context. */
    public AuthenticationContext()
    {
    }

    /** @return false: the context reads what it needs itself */
    public boolean doBeanInitialize()
    {
        return false;
    }

    /** @return no mapping */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[0];
    }

    /**
     * Nothing to do here; subclasses authenticate and call this first.
     * {@inheritDoc}
     */
    public void create(String key, Context.ScopeAccess scope) throws ContextValidationException
    {
    }

    /**
     * Ends the authentication (logout); the subclass ends its session. Nothing to do here.
     */
    public void invalidate()
    {
    }

    /**
     * @return true if the user is authenticated; false sends the login page
     */
    public abstract boolean isValid();

    /**
     * Reads <code>contextId.name</code>, falling back to the unprefixed <code>name</code>; empty counts as null.
     * @param contextId the prefix, may be null
     * @param name the parameter name
     * @param rs the request scope
     * @return the value, or null
     */
    protected String findParameter(String contextId, String name, Context.RequestScope rs)
    {
        String v = emptyToNull(rs.getParameter(contextId, name));
        if (v == null && contextId != null)
        {
            v = emptyToNull(rs.getParameter(null, name));
        }
        return v;
    }

    private static String emptyToNull(String s)
    {
        return (s == null || s.length() == 0) ? null : s;
    }
}
