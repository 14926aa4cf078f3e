/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSStaging, the shared integration area of a
 * branch.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * The shared integration area of a branch.
 */
public interface CSStaging extends CSArea {
    /** All submits into staging, newest first. */
    CSSubmitRecord[] getSubmitLog() throws CSException;
}
