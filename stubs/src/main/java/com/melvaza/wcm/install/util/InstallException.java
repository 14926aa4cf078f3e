/*
 * Stands in for the maker's installer library (wcm.install): the error for an install inventory
 * that cannot be read.
 */
package com.melvaza.wcm.install.util;

/**
 * The install inventory cannot be read.
 */
public class InstallException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message
     */
    public InstallException(String message)
    {
        super(message);
    }

    /**
     * @param message the detail message
     * @param cause the cause
     */
    public InstallException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
