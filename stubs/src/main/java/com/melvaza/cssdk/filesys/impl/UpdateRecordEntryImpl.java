/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUpdateRecordEntry, one file of an update.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSUpdateRecordEntry;
import com.melvaza.cssdk.impl.Record;

/**
 * One file of an update record: the file in the updated workarea.
 */
class UpdateRecordEntryImpl implements CSUpdateRecordEntry {
    private final CSClientImpl client;
    private final Record record;
    private final Record.Item item;

    UpdateRecordEntryImpl(CSClientImpl client, Record record, Record.Item item) {
        this.client = client;
        this.record = record;
        this.item = item;
    }

    /** The file the update wrote, at its path in the updated workarea. */
    public CSFile getFile() throws CSException {
        client.checkSession();
        synchronized (client.getServer()) {
            return FileSysModel.fileHandle(client, record.target, item.path);
        }
    }

    /** 1 added, 2 deleted, 3 modified. */
    public int getType() throws CSException {
        return item.type;
    }

    /** Overwrite of a local change was forced. */
    public boolean isForced() throws CSException {
        return item.forced;
    }
}
