/*
 * Stands in for the maker's shared utilities library (sharedutils100): a URL with an ordered list of
 * (multi-valued) query parameters. Backed by the JDK URLEncoder/URLDecoder in UTF-8.
 */
package com.melvaza.sharedutils100.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A base URL plus parameters, kept in the order they were added.
 */
public class URLBean
{
    private static final String UTF8 = "UTF-8";

    private final String baseUrl;
    private final List names = new ArrayList();
    private final List values = new ArrayList();

    /**
     * @param baseUrl the URL without parameters; "" is allowed
     */
    public URLBean(String baseUrl)
    {
        this.baseUrl = (baseUrl == null) ? "" : baseUrl;
    }

    /**
     * Adds one value of a parameter; a null value is written as empty.
     * @param name the name
     * @param value the value
     */
    public void addParameter(String name, String value)
    {
        names.add(name);
        values.add(value == null ? "" : value);
    }

    /**
     * Adds the parameters of a query string such as <code>a=1&amp;b=2</code>, decoding them in UTF-8.
     * @param queryString the query string; null or "" adds nothing
     */
    public void addParameters(String queryString)
    {
        if (queryString == null || queryString.length() == 0)
        {
            return;
        }
        String[] pairs = queryString.split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            if (pairs[i].length() == 0)
            {
                continue;
            }
            int eq = pairs[i].indexOf('=');
            String name = (eq < 0) ? pairs[i] : pairs[i].substring(0, eq);
            String value = (eq < 0) ? "" : pairs[i].substring(eq + 1);
            addParameter(decode(name), decode(value));
        }
    }

    /**
     * @return the parameters as <code>name=value</code> pairs joined by <code>&amp;</code>, encoded in UTF-8
     */
    public String getParameterString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.size(); i++)
        {
            if (i > 0)
            {
                sb.append('&');
            }
            sb.append(encode((String) names.get(i))).append('=').append(encode((String) values.get(i)));
        }
        return sb.toString();
    }

    /**
     * @return parameter name to String[] of its values, in order
     */
    public Map getParameters()
    {
        Map lists = new LinkedHashMap();
        for (int i = 0; i < names.size(); i++)
        {
            List l = (List) lists.get(names.get(i));
            if (l == null)
            {
                l = new ArrayList();
                lists.put(names.get(i), l);
            }
            l.add(values.get(i));
        }
        Map result = new LinkedHashMap();
        for (Iterator it = lists.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            List l = (List) e.getValue();
            result.put(e.getKey(), (String[]) l.toArray(new String[l.size()]));
        }
        return result;
    }

    /**
     * @return the base URL, followed by the parameters after <code>?</code> (or <code>&amp;</code>)
     */
    public String toString()
    {
        if (names.isEmpty())
        {
            return baseUrl;
        }
        return baseUrl + (baseUrl.indexOf('?') >= 0 ? "&" : "?") + getParameterString();
    }

    private static String encode(String s)
    {
        try
        {
            return URLEncoder.encode(s, UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static String decode(String s)
    {
        try
        {
            return URLDecoder.decode(s, UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            return s;
        }
    }
}
