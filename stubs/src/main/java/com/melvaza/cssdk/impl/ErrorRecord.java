/*
 * Stand-in for the content server's client SDK (in-process stand-in): per-item result of a batch user creation.
 */
package com.melvaza.cssdk.impl;

import com.melvaza.cssdk.common.CSErrorRecord;

/**
 * Result of one item of a batch: 0 ok, 1 failed, 17 already exists.
 */
public class ErrorRecord implements CSErrorRecord {
    private final int errorCode;

    /** A result with a code. */
    public ErrorRecord(int errorCode) {
        this.errorCode = errorCode;
    }

    /** 0 ok, 1 failed, 17 already exists. */
    public int getErrorCode() {
        return errorCode;
    }
}
