/*
 * Stands in for the maker's shared utilities library (sharedutils100): form encoding in UTF-8.
 * Backed by the JDK URLEncoder/URLDecoder.
 */
package com.melvaza.sharedutils100.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL form-encodes and decodes strings in UTF-8.
 */
public class URLUTF8Codec
{
    private static final String UTF8 = "UTF-8";

    private URLUTF8Codec()
    {
    }

    /**
     * @param s the text to encode, may be null
     * @return the form-encoded text, or null for null
     */
    public static String encodeString(String s)
    {
        if (s == null)
        {
            return null;
        }
        try
        {
            return URLEncoder.encode(s, UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param s the form-encoded text, may be null
     * @return the decoded text, or null for null
     */
    public static String decodeString(String s)
    {
        if (s == null)
        {
            return null;
        }
        try
        {
            return URLDecoder.decode(s, UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
