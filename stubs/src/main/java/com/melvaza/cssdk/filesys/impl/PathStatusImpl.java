/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSPathStatus, the per-path result of lock and
 * unlock.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSPathStatus;

/**
 * Per-path status: primary 0 ok, 2 no such file (lock), 3 failed (no such file on unlock / not permitted), 7 already
 * locked, 10 not locked, 30 not a file; secondary 0.
 */
class PathStatusImpl implements CSPathStatus {
    /** Primary code: done. */
    static final int OK = 0;
    /** Primary code: lock of a path with no file (yet): nothing locked, not an error (an import locks it later). */
    static final int NO_SUCH_FILE = 2;
    /** Primary code: no such file (unlock) or not permitted. */
    static final int FAILED = 3;
    /** Primary code: locked already (by anyone, in any workarea of the branch). */
    static final int ALREADY_LOCKED = 7;
    /** Primary code: unlock of an unlocked file. */
    static final int NOT_LOCKED = 10;
    /** Primary code: a dir or hole (cannot be locked). */
    static final int NOT_A_FILE = 30;

    private final CSAreaRelativePath path;
    private final int primary;
    private final String message;

    PathStatusImpl(CSAreaRelativePath path, int primary, String message) {
        this.path = path;
        this.primary = primary;
        this.message = message;
    }

    /** Path the status is for. */
    public CSAreaRelativePath getAreaRelativePath() {
        return path;
    }

    /** 0 ok, 2 no such file, 3 failed, 7 already locked, 10 not locked, 30 not a file. */
    public int getPrimaryStatusCode() {
        return primary;
    }

    /** Detail code (0: none). */
    public int getSecondaryStatusCode() {
        return 0;
    }

    /** Human readable text. */
    public String getStatusMessage() {
        return message;
    }

    /** "path: message". */
    public String toString() {
        return path + ": " + message;
    }
}
