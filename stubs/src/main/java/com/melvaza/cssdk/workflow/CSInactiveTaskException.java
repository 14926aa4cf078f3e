/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSInactiveTaskException, operation needs an
 * active task.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;

/**
 * Operation needs an active task.
 */
public class CSInactiveTaskException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSInactiveTaskException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSInactiveTaskException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSInactiveTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
