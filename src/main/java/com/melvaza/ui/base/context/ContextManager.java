package com.melvaza.ui.base.context;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the ContextSet of a request.
 */
public final class ContextManager
{
    /** The request attribute under which the ContextSet is kept. */
    public static final String CONTEXT_SET_ATTRIBUTE = "iw_context_set";

    private ContextManager()
    {
    }

    /**
     * @param req the request
     * @return the ContextSet the command servlet stored in the request, or null
     */
    public static ContextSet getContextSetFromRequest(HttpServletRequest req)
    {
        return (ContextSet) req.getAttribute(CONTEXT_SET_ATTRIBUTE);
    }
}
