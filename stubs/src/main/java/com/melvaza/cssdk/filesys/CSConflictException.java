/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSConflictException, conflicting change
 * (submit/update).
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Conflicting change (submit/update).
 */
public class CSConflictException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSConflictException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSConflictException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSConflictException(String message, Throwable cause) {
        super(message, cause);
    }
}
