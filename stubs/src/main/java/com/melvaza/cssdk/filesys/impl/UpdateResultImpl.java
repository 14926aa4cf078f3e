/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUpdateResult, the result of a workarea
 * update.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSUpdateRecord;

/**
 * Result of a workarea update: its record (null when nothing was copied) and the conflicting paths left alone.
 */
class UpdateResultImpl implements com.melvaza.cssdk.filesys.CSUpdateResult {
    private final CSUpdateRecord record;
    private final CSFileCmpResult[] notCopied;

    UpdateResultImpl(CSUpdateRecord record, CSFileCmpResult[] notCopied) {
        this.record = record;
        this.notCopied = notCopied;
    }

    /** Record written (null if nothing copied). */
    public CSUpdateRecord getUpdateRecord() throws CSException {
        return record;
    }

    /** Paths that were not copied (conflicts), as comparison results. */
    public CSFileCmpResult[] getResultOfUpdate() throws CSException {
        return notCopied.clone();
    }
}
