/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSReadOnlyFileSystemException, store frozen /
 * area read-only.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Store frozen / area read-only.
 */
public class CSReadOnlyFileSystemException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSReadOnlyFileSystemException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSReadOnlyFileSystemException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSReadOnlyFileSystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
