/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSAuthenticationException, wrong password.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Wrong password.
 */
public class CSAuthenticationException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSAuthenticationException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSAuthenticationException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
