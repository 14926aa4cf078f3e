/*
 * Checked exception for a failed remote file operation, carrying a message, a cause, or both
 * through the standard Exception constructors.
 */
package com.melvaza.ui.teamsite.util;

/**
 * RemoteFileOperationException
 */
public class RemoteFileOperationException extends Exception
{
    /**
     * Constructor
     * @param msg message
     */
    public RemoteFileOperationException(final String msg)
    {
        super(msg);
    }

    public RemoteFileOperationException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }

    public RemoteFileOperationException(final Throwable cause)
    {
        super(cause);
    }

}
