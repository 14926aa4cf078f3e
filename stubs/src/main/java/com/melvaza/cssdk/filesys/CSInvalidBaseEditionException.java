/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSInvalidBaseEditionException, base edition not
 * usable.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Base edition not usable.
 */
public class CSInvalidBaseEditionException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSInvalidBaseEditionException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSInvalidBaseEditionException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSInvalidBaseEditionException(String message, Throwable cause) {
        super(message, cause);
    }
}
