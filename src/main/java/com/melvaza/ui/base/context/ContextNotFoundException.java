package com.melvaza.ui.base.context;

/**
 * No concrete context class can be found or instantiated for a requested class.
 */
public class ContextNotFoundException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param msg the message
     */
    public ContextNotFoundException(String msg)
    {
        super(msg);
    }

    /**
     * @param msg the message
     * @param cause the cause
     */
    public ContextNotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
