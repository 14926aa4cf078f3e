package com.melvaza.ui.base.impl.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.melvaza.ui.base.context.Context;

/**
 * The framework's ScopeAccess: also gives the request headers and the servlet request and response.
 */
public interface ScopeAccessPrivate extends Context.ScopeAccess
{
    /** @return the request headers */
    HeaderScope getHeaderScope();

    /** @return the servlet request */
    HttpServletRequest getHttpRequest();

    /** @return the servlet response, may be null */
    HttpServletResponse getHttpResponse();

    /**
     * The request headers.
     */
    interface HeaderScope
    {
        /**
         * @param name the header name
         * @return the header value, or null
         */
        String getHeader(String name);
    }
}
