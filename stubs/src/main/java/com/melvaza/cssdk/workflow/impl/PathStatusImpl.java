/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSPathStatus, the per-path result of attaching
 * files to a task or detaching them.
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSPathStatus;

/**
 * Per-path result of attachFiles/detachFiles: primary 0 ok, 3 failed; secondary 17 already attached.
 */
public class PathStatusImpl implements CSPathStatus {
    private final CSAreaRelativePath path;
    private final int primary;
    private final int secondary;
    private final String message;

    /** A status. */
    public PathStatusImpl(CSAreaRelativePath path, int primary, int secondary, String message) {
        this.path = path;
        this.primary = primary;
        this.secondary = secondary;
        this.message = message;
    }

    /** Path the status is for. */
    public CSAreaRelativePath getAreaRelativePath() {
        return path;
    }

    /** 0 ok, 3 failed. */
    public int getPrimaryStatusCode() {
        return primary;
    }

    /** 0 none, 17 already attached, 3 no such file. */
    public int getSecondaryStatusCode() {
        return secondary;
    }

    /** Human readable text. */
    public String getStatusMessage() {
        return message;
    }
}
