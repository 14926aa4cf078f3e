/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUpdateRecord, update record.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Update record.
 */
public interface CSUpdateRecord extends CSRecord {
    /** Number of files updated. */
    int getNumberOfEntries() throws CSException;

    /** Covariant: update entries. */
    CSUpdateRecordEntry[] getRecordEntries() throws CSException;
}
