/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSObjectAlreadyExistsException, name already
 * taken.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Name already taken.
 */
public class CSObjectAlreadyExistsException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSObjectAlreadyExistsException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSObjectAlreadyExistsException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSObjectAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
