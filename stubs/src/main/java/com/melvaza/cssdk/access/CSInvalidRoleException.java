/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSInvalidRoleException, unknown role.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Unknown role.
 */
public class CSInvalidRoleException extends CSException {
    private static final long serialVersionUID = 1L;

    /** An exception with the given message. */
    public CSInvalidRoleException(String message) {
        super(message);
    }

    /** An exception with a server error code and a message. */
    public CSInvalidRoleException(int errorCode, String message) {
        super(errorCode, message);
    }

    /** An exception with a message and the failure that caused it. */
    public CSInvalidRoleException(String message, Throwable cause) {
        super(message, cause);
    }
}
