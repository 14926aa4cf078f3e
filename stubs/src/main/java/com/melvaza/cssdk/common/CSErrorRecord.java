/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSErrorRecord, per-item result of a batch user
 * creation.
 */
package com.melvaza.cssdk.common;

/**
 * Per-item result of a batch user creation.
 */
public interface CSErrorRecord {
    /** 0 ok, 1 failed, 17 already exists. */
    int getErrorCode();
}
