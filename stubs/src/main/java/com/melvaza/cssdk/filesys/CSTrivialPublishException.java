/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSTrivialPublishException, publish with nothing
 * changed.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Publish with nothing changed.
 */
public class CSTrivialPublishException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSTrivialPublishException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSTrivialPublishException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSTrivialPublishException(String message, Throwable cause) {
        super(message, cause);
    }
}
