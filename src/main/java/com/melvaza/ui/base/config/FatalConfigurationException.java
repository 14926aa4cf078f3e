package com.melvaza.ui.base.config;

import com.melvaza.sharedutils100.TUserMessage;

/**
 * A configuration error that stops the application from starting.
 */
public class FatalConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final TUserMessage userMessage;

    /**
     * @param msg the localisable message
     */
    public FatalConfigurationException(TUserMessage msg)
    {
        this(msg, null);
    }

    /**
     * @param msg the localisable message
     * @param cause the cause
     */
    public FatalConfigurationException(TUserMessage msg, Throwable cause)
    {
        super(msg == null ? null : msg.toString(), cause);
        this.userMessage = msg;
    }

    /** @return the localisable message */
    public TUserMessage getUserMessage()
    {
        return userMessage;
    }
}
