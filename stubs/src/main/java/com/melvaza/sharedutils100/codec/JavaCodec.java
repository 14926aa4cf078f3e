/*
 * Stands in for the maker's shared utilities library (sharedutils100): Java string-literal escaping.
 * Backed by commons-lang 2 StringEscapeUtils.escapeJava.
 */
package com.melvaza.sharedutils100.codec;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Escapes backslashes, double quotes and control characters as in a Java string literal, and
 * non-ASCII characters as backslash-u escapes. Other characters, such as "." and "*", stay as they are.
 */
public class JavaCodec
{
    private JavaCodec()
    {
    }

    /**
     * @param s the text to escape, may be null
     * @return the escaped text, or null for null
     */
    public static String encode(String s)
    {
        return StringEscapeUtils.escapeJava(s);
    }
}
