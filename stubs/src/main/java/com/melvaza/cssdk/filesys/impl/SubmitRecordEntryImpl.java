/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSubmitRecordEntry, one file of a submit.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSubmitRecordEntry;
import com.melvaza.cssdk.impl.Record;

/**
 * One file of a submit record: the revision the submit wrote.
 */
class SubmitRecordEntryImpl implements CSSubmitRecordEntry {
    private final CSClientImpl client;
    private final Record.Item item;

    SubmitRecordEntryImpl(CSClientImpl client, Record.Item item) {
        this.client = client;
        this.item = item;
    }

    /** The revision written (its vpath is &lt;branch&gt;/STAGING/&lt;path&gt;;&lt;n&gt;). */
    public CSFile getFile() throws CSException {
        client.checkSession();
        return FileSysModel.revisionHandle(client, item.revision);
    }

    /** 1 added, 2 deleted, 3 modified. */
    public int getType() throws CSException {
        return item.type;
    }

    /** Overwrite of a newer staging copy was forced. */
    public boolean isForced() throws CSException {
        return item.forced;
    }

    /** Per-file submit comment. */
    public String getComment() throws CSException {
        return item.comment;
    }
}
