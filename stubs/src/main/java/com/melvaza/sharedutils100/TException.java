/*
 * Stands in for the maker's shared utilities library (sharedutils100): the base checked exception
 * of that library.
 */
package com.melvaza.sharedutils100;

/**
 * Base checked exception of the shared utilities.
 */
public class TException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message
     */
    public TException(String message)
    {
        super(message);
    }

    /**
     * @param message the detail message
     * @param cause the cause
     */
    public TException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
