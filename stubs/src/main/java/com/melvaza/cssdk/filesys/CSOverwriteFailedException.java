/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSOverwriteFailedException, target exists and
 * overwrite=false.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Target exists and overwrite=false.
 */
public class CSOverwriteFailedException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSOverwriteFailedException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSOverwriteFailedException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSOverwriteFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
