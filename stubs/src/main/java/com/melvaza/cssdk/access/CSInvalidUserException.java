/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSInvalidUserException, unknown/invalid user.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Unknown/invalid user.
 */
public class CSInvalidUserException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSInvalidUserException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSInvalidUserException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSInvalidUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
