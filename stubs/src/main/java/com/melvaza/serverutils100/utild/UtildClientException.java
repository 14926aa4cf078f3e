/*
 * Stands in for the maker's server utilities (serverutils100): the error of a call to the local
 * utility daemon, with the daemon's numeric error id.
 */
package com.melvaza.serverutils100.utild;

import com.melvaza.hopi.HopiException;

/**
 * A call to the local utility daemon failed.
 */
public class UtildClientException extends HopiException
{
    private static final long serialVersionUID = 1L;

    private final int id;

    /**
     * @param message the detail message
     */
    public UtildClientException(String message)
    {
        this(0, message);
    }

    /**
     * @param message the detail message
     * @param cause the cause
     */
    public UtildClientException(String message, Throwable cause)
    {
        super(message, cause);
        this.id = 0;
    }

    /**
     * @param id the daemon's error id
     * @param message the detail message
     */
    public UtildClientException(int id, String message)
    {
        super(message);
        this.id = id;
    }

    /**
     * @return the daemon's error id, 0 if none
     */
    public int getId()
    {
        return id;
    }
}
