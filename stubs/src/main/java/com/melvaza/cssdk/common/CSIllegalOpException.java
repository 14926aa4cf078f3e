/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSIllegalOpException, operation not allowed in
 * this state (code 2019 = last edition).
 */
package com.melvaza.cssdk.common;

/**
 * Operation not allowed in this state (code 2019 = last edition).
 */
public class CSIllegalOpException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSIllegalOpException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSIllegalOpException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSIllegalOpException(String message, Throwable cause) {
        super(message, cause);
    }
}
