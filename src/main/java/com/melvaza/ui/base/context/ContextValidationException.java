package com.melvaza.ui.base.context;

/**
 * A context rejected its input.
 */
public class ContextValidationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param msg the message
     */
    public ContextValidationException(String msg)
    {
        super(msg);
    }

    /**
     * @param msg the message
     * @param cause the cause
     */
    public ContextValidationException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
