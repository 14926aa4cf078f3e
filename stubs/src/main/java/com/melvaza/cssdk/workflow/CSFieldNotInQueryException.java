/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSFieldNotInQueryException, task field not
 * selected by the query.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;

/**
 * Task field not selected by the query.
 */
public class CSFieldNotInQueryException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSFieldNotInQueryException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSFieldNotInQueryException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSFieldNotInQueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
