package com.melvaza.ui.base.context;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.melvaza.ui.base.impl.context.ScopeAccessPrivate;

/**
 * Reads request cookies and adds response cookies on the context path.
 */
public class CookieContext implements Context
{
    private HttpServletRequest request;
    private HttpServletResponse response;

    /**
     * @param name the cookie name
     * @return the value, or null
     */
    public String getCookie(String name)
    {
        Cookie[] cookies = (request == null) ? null : request.getCookies();
        if (cookies == null)
        {
            return null;
        }
        for (int i = 0; i < cookies.length; i++)
        {
            if (cookies[i].getName().equals(name))
            {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    /**
     * Adds a response cookie on the context path.
     * @param name the name
     * @param value the value; null with maxAge 0 deletes the cookie
     * @param secure send only over HTTPS
     * @param httpOnly hide from scripts (written as a Set-Cookie attribute)
     * @param maxAgeSeconds the lifetime; -1 for a session cookie
     */
    public void setCookie(String name, String value, boolean secure, boolean httpOnly, int maxAgeSeconds)
    {
        if (response == null)
        {
            return;
        }
        String path = (request == null || request.getContextPath() == null || request.getContextPath().length() == 0)
                ? "/" : request.getContextPath();
        if (httpOnly)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(name).append('=').append(value == null ? "" : value);
            sb.append("; Path=").append(path);
            if (maxAgeSeconds >= 0)
            {
                sb.append("; Max-Age=").append(maxAgeSeconds);
            }
            if (secure)
            {
                sb.append("; Secure");
            }
            sb.append("; HttpOnly");
            response.addHeader("Set-Cookie", sb.toString());
            return;
        }
        Cookie c = new Cookie(name, value == null ? "" : value);
        c.setPath(path);
        c.setMaxAge(maxAgeSeconds);
        c.setSecure(secure);
        response.addCookie(c);
    }

    /** @return false */
    public boolean doBeanInitialize()
    {
        return false;
    }

    /** Keeps the request and response. {@inheritDoc} */
    public void create(String contextId, Context.ScopeAccess scope) throws ContextValidationException
    {
        if (scope instanceof ScopeAccessPrivate)
        {
            request = ((ScopeAccessPrivate) scope).getHttpRequest();
            response = ((ScopeAccessPrivate) scope).getHttpResponse();
        }
    }
}
