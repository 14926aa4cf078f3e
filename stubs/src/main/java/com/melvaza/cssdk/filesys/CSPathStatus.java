/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSPathStatus, per-path result of
 * lock/unlock/attach/detach.
 */
package com.melvaza.cssdk.filesys;

/**
 * Per-path result of lock/unlock/attach/detach.
 */
public interface CSPathStatus {
    /** Path the status is for. */
    CSAreaRelativePath getAreaRelativePath();

    /**
     * 0 ok, 2 no such file (lock: nothing locked), 3 failed (no such file on unlock / not permitted), 7 already
     * locked (by anyone, any workarea of the branch), 10 not locked, 30 not a file (dir, hole).
     */
    int getPrimaryStatusCode();

    /** Detail code (0 if none). */
    int getSecondaryStatusCode();

    /** Human readable text. */
    String getStatusMessage();
}
