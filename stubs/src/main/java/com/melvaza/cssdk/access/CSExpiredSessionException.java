/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSExpiredSessionException, session string
 * expired.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Session string expired.
 */
public class CSExpiredSessionException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSExpiredSessionException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSExpiredSessionException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSExpiredSessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
