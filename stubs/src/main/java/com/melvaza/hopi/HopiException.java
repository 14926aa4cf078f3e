/*
 * Stands in for the maker's client library of its local daemons (hopi): the base error of a call
 * to a local daemon.
 */
package com.melvaza.hopi;

/**
 * A call to a local daemon failed.
 */
public class HopiException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message
     */
    public HopiException(String message)
    {
        super(message);
    }

    /**
     * @param message the detail message
     * @param cause the cause
     */
    public HopiException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
