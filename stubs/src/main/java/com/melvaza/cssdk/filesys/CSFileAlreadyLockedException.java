/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSFileAlreadyLockedException, lock held by
 * another user.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Lock held by another user.
 */
public class CSFileAlreadyLockedException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSFileAlreadyLockedException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSFileAlreadyLockedException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSFileAlreadyLockedException(String message, Throwable cause) {
        super(message, cause);
    }
}
