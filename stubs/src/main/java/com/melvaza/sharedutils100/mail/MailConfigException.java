/*
 * Stands in for the maker's shared utilities library (sharedutils100): the error for a mail that
 * cannot be built or sent because its configuration is incomplete.
 */
package com.melvaza.sharedutils100.mail;

/**
 * A mail configuration is missing or wrong.
 */
public class MailConfigException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message
     */
    public MailConfigException(String message)
    {
        super(message);
    }

    /**
     * @param message the detail message
     * @param cause the cause
     */
    public MailConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
