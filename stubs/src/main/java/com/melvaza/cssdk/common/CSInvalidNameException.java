/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSInvalidNameException, illegal file/area/branch
 * name (empty, "/", reserved word).
 */
package com.melvaza.cssdk.common;

/**
 * Illegal file/area/branch name (empty, "/", reserved word).
 */
public class CSInvalidNameException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSInvalidNameException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSInvalidNameException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSInvalidNameException(String message, Throwable cause) {
        super(message, cause);
    }
}
