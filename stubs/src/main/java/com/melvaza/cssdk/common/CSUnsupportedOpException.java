/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUnsupportedOpException, operation not supported
 * for this node kind.
 */
package com.melvaza.cssdk.common;

/**
 * Operation not supported for this node kind.
 */
public class CSUnsupportedOpException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message and the code 48 (unsupported action). */
    public CSUnsupportedOpException(String message) {
        super(48, message);
    }

    /** An exception with a server error code and a message. */
    public CSUnsupportedOpException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSUnsupportedOpException(String message, Throwable cause) {
        super(message, cause);
    }
}
