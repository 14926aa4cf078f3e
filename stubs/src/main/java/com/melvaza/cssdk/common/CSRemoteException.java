/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSRemoteException, server unreachable/internal
 * failure (stand-in: never thrown except by tests).
 */
package com.melvaza.cssdk.common;

/**
 * Server unreachable/internal failure (stand-in: never thrown except by tests).
 */
public class CSRemoteException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSRemoteException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSRemoteException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSRemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
