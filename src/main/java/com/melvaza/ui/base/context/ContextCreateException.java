package com.melvaza.ui.base.context;

/**
 * On-demand creation of a context failed its validation; wraps the ContextValidationException.
 */
public class ContextCreateException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param cause the validation failure
     */
    public ContextCreateException(ContextValidationException cause)
    {
        super(cause.getMessage(), cause);
    }
}
