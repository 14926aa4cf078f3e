package com.melvaza.ui.base.context;

/**
 * Helpers for context ids.
 */
public final class ContextUtils
{
    private ContextUtils()
    {
    }

    /**
     * @param prefix the context id, may be null or empty
     * @param name the name
     * @return <code>name</code>, or <code>prefix + "." + name</code>
     */
    public static String prefixContextID(String prefix, String name)
    {
        if (prefix == null || prefix.length() == 0)
        {
            return name;
        }
        return prefix + "." + name;
    }
}
