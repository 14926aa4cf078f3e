/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSInvalidVPathException, malformed vpath.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Malformed vpath.
 */
public class CSInvalidVPathException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSInvalidVPathException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSInvalidVPathException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSInvalidVPathException(String message, Throwable cause) {
        super(message, cause);
    }
}
