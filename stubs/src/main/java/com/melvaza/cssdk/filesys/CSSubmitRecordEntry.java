/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSubmitRecordEntry, one file of a submit.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * One file of a submit.
 */
public interface CSSubmitRecordEntry extends CSRecordEntry {
    /** Per-file submit comment. */
    String getComment() throws CSException;
}
