/*
 * Stands in for the maker's shared utilities library (sharedutils100): XML entity escaping.
 * Backed by commons-lang 2 StringEscapeUtils.escapeXml.
 */
package com.melvaza.sharedutils100.codec;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Escapes text for XML.
 */
public class XMLEntityCodec
{
    private static final XMLEntityCodec INSTANCE = new XMLEntityCodec();

    private XMLEntityCodec()
    {
    }

    /**
     * @return the shared instance
     */
    public static XMLEntityCodec getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param s the text to escape, may be null
     * @return the XML-escaped text, or null for null
     */
    public static String encode(String s)
    {
        return StringEscapeUtils.escapeXml(s);
    }
}
