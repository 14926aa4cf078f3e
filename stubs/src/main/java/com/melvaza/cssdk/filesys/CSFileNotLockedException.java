/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSFileNotLockedException, unlock of an unlocked
 * file.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Unlock of an unlocked file.
 */
public class CSFileNotLockedException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSFileNotLockedException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSFileNotLockedException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSFileNotLockedException(String message, Throwable cause) {
        super(message, cause);
    }
}
