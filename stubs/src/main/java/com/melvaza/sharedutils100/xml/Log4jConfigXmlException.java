/*
 * Stands in for the maker's shared utilities library (sharedutils100): the failure of reading,
 * changing or applying a log4j XML configuration.
 */
package com.melvaza.sharedutils100.xml;

/**
 * Thrown when a log4j XML configuration cannot be read, changed or applied.
 */
public class Log4jConfigXmlException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     */
    public Log4jConfigXmlException(String message)
    {
        super(message);
    }

    /**
     * @param message the message
     * @param cause the cause
     */
    public Log4jConfigXmlException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
