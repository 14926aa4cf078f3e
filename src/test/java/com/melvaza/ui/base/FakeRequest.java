/*
 * Builds an HttpServletRequest for tests as a dynamic proxy. Its handler answers a small set of
 * methods from two maps it captures: the parameters, filled once from the name/value arguments,
 * and the attributes, which setAttribute adds to. Any other method returns null, so getSession
 * gives null. For a method with a primitive return type, the proxy turns that null into a
 * NullPointerException.
 */
package com.melvaza.ui.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Test helper: an HttpServletRequest with parameters and attributes, and no session.
 */
public final class FakeRequest
{
    private FakeRequest()
    {
    }

    /**
     * @param params name, value, name, value, ... (a name may repeat)
     * @return the request
     */
    public static HttpServletRequest create(String... params)
    {
        final Map<String, String[]> parameters = new HashMap<String, String[]>();
        // Steps over name/value pairs. An odd number of arguments makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2)
        {
            String[] old = parameters.get(params[i]);
            // A repeated name grows its array by one and keeps the order of the arguments: "t",
            // "a", "t", "b" gives t = {"a", "b"}.
            String[] values = (old == null) ? new String[1] : java.util.Arrays.copyOf(old, old.length + 1);
            values[values.length - 1] = params[i + 1];
            parameters.put(params[i], values);
        }
        final Map<String, Object> attributes = new HashMap<String, Object>();
        InvocationHandler h = new InvocationHandler()
        {
            public Object invoke(Object proxy, Method m, Object[] a)
            {
                String n = m.getName();
                if (n.equals("getParameter"))
                {
                    String[] v = parameters.get(a[0]);
                    // Returns only the first value of a multi-valued parameter, as the servlet API
                    // does, and null for an unknown name.
                    return (v == null) ? null : v[0];
                }
                if (n.equals("getParameterValues"))
                {
                    return parameters.get(a[0]);
                }
                if (n.equals("getParameterNames"))
                {
                    return Collections.enumeration(parameters.keySet());
                }
                if (n.equals("getParameterMap"))
                {
                    // Returns the live map, so a caller that changes it changes every later answer
                    // of this request.
                    return parameters;
                }
                if (n.equals("getAttribute"))
                {
                    return attributes.get(a[0]);
                }
                if (n.equals("setAttribute"))
                {
                    // The previous value that put returns is discarded by the proxy, because
                    // setAttribute is declared void.
                    return attributes.put((String) a[0], a[1]);
                }
                if (n.equals("getLocale"))
                {
                    return Locale.ENGLISH;
                }
                if (n.equals("getContextPath"))
                {
                    return "/iw-cc";
                }
                // hashCode and equals work by identity, so the request can serve as a map key.
                // Without them, the null fallback would throw for the int and boolean returns.
                if (n.equals("hashCode"))
                {
                    return System.identityHashCode(proxy);
                }
                if (n.equals("equals"))
                {
                    return proxy == a[0];
                }
                return null;
            }
        };
        // The proxy implements only HttpServletRequest, so casting it to any other request type
        // fails.
        return (HttpServletRequest) Proxy.newProxyInstance(FakeRequest.class.getClassLoader(),
                new Class[] { HttpServletRequest.class }, h);
    }
}
