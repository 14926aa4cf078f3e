/*
 * Stands in for the maker's shared utilities library (sharedutils100): string helpers. Backed by
 * commons-lang 2 StringUtils.
 */
package com.melvaza.sharedutils100.util;

/**
 * String helpers.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * @param strs the strings to compare
     * @return their longest common prefix; "" for null, an empty array or any null or empty element
     */
    public static String getCommonPrefix(String[] strs)
    {
        return org.apache.commons.lang.StringUtils.getCommonPrefix(strs);
    }
}
