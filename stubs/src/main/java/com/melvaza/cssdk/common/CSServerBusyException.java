/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSServerBusyException, server busy; only named in
 * throws clauses.
 */
package com.melvaza.cssdk.common;

/**
 * Server busy; only named in throws clauses.
 */
public class CSServerBusyException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSServerBusyException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSServerBusyException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSServerBusyException(String message, Throwable cause) {
        super(message, cause);
    }
}
