/*
 * Stands in for the maker's shared utilities library (sharedutils100): HTML entity escaping.
 * Backed by commons-lang 2 StringEscapeUtils.escapeHtml.
 */
package com.melvaza.sharedutils100.codec;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Escapes text for HTML.
 */
public class HTMLEntityCodec
{
    private static final HTMLEntityCodec INSTANCE = new HTMLEntityCodec();

    private HTMLEntityCodec()
    {
    }

    /**
     * @return the shared instance
     */
    public static HTMLEntityCodec getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param s the text to escape, may be null
     * @return the HTML-escaped text, or null for null
     */
    public static String encode(String s)
    {
        return StringEscapeUtils.escapeHtml(s);
    }
}
