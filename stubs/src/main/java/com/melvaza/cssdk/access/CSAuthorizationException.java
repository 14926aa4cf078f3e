/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSAuthorizationException, caller lacks the
 * permission.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Caller lacks the permission.
 */
public class CSAuthorizationException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSAuthorizationException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSAuthorizationException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
