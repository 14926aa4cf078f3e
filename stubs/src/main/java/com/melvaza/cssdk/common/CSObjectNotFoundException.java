/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSObjectNotFoundException, object (node, user,
 * task, record...) does not exist.
 */
package com.melvaza.cssdk.common;

/**
 * Object (node, user, task, record...) does not exist.
 */
public class CSObjectNotFoundException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSObjectNotFoundException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSObjectNotFoundException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSObjectNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
