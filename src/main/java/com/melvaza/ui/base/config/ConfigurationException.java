package com.melvaza.ui.base.config;

/**
 * A recoverable configuration problem: the config it concerns is logged and skipped.
 */
public class ConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     */
    public ConfigurationException(String message)
    {
        super(message);
    }

    /**
     * @param message the message
     * @param cause the cause
     */
    public ConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
