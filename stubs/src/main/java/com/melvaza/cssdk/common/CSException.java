/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSException, root of all SDK exceptions;
 * checked; carries an int error code.
 */
package com.melvaza.cssdk.common;

/**
 * Root of all SDK exceptions; checked; carries an int error code (1 generic, 48 unsupported action,
 * 2019 last edition of a branch cannot be deleted; 0 when unknown).
 */
public class CSException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    /** An exception with the given message and the generic error code 1. */
    public CSException(String message) {
        this(1, message);
    }

    /** An exception with a server error code and a message. */
    public CSException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /** An exception with a message and the failure that caused it (code 1). */
    public CSException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = 1;
    }

    /** Wraps another failure; code 1, message from the cause. */
    public CSException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorCode = 1;
    }

    /** Numeric server error code (1 generic, 48 unsupported action, 2019 last edition, ...). */
    public int getErrorCode() {
        return errorCode;
    }
}
