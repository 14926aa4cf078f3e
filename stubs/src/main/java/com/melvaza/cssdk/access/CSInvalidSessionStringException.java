/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSInvalidSessionStringException,
 * malformed/unknown session string.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Malformed/unknown session string.
 */
public class CSInvalidSessionStringException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSInvalidSessionStringException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSInvalidSessionStringException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSInvalidSessionStringException(String message, Throwable cause) {
        super(message, cause);
    }
}
