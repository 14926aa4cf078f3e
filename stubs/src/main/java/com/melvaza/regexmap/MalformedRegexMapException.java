/*
 * Stands in for the maker's regular-expression map library (regexmap): the error for a map file
 * (such as the file-name charset map) that cannot be read as a regex map.
 */
package com.melvaza.regexmap;

/**
 * A regex map is malformed.
 */
public class MalformedRegexMapException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message
     */
    public MalformedRegexMapException(String message)
    {
        super(message);
    }

    /**
     * @param message the detail message
     * @param cause the cause
     */
    public MalformedRegexMapException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
