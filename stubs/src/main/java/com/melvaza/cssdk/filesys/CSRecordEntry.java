/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSRecordEntry, one file of a record.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * One file of a record.
 */
public interface CSRecordEntry {
    /** File revision written by the record. */
    CSFile getFile() throws CSException;

    /** 1 added, 2 deleted, 3 modified. */
    int getType() throws CSException;

    /** Overwrite was forced. */
    boolean isForced() throws CSException;
}
