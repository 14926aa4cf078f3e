/*
 * Stands in for the maker's service registry client (wcm.service.iwovregistry): the error of a
 * registry lookup.
 */
package com.melvaza.wcm.service.iwovregistry.common;

/**
 * A registry lookup failed.
 */
public class ConfigException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message
     */
    public ConfigException(String message)
    {
        super(message);
    }

    /**
     * @param message the detail message
     * @param cause the cause
     */
    public ConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
