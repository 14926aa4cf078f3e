package com.melvaza.ui.base.context;

import javax.servlet.http.HttpServletRequest;

import com.melvaza.ui.base.impl.context.ScopeAccessPrivate;

/**
 * The web application's context path, with the leading slash.
 */
public class ContextPathContext implements Context
{
    private String contextPath = "";

    /** @return the context path, e.g. "/iw-cc" */
    public String getContextPath()
    {
        return contextPath;
    }

    /** @return false */
    public boolean doBeanInitialize()
    {
        return false;
    }

    /** Reads the context path. {@inheritDoc} */
    public void create(String contextId, Context.ScopeAccess scope) throws ContextValidationException
    {
        if (scope instanceof ScopeAccessPrivate)
        {
            HttpServletRequest req = ((ScopeAccessPrivate) scope).getHttpRequest();
            if (req != null && req.getContextPath() != null)
            {
                contextPath = req.getContextPath();
            }
        }
    }
}
