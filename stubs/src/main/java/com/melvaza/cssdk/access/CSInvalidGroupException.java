/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSInvalidGroupException, unknown/invalid group.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Unknown/invalid group.
 */
public class CSInvalidGroupException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSInvalidGroupException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSInvalidGroupException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSInvalidGroupException(String message, Throwable cause) {
        super(message, cause);
    }
}
