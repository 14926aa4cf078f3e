/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUpdateRecord, an update record.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSUpdateRecord;
import com.melvaza.cssdk.filesys.CSUpdateRecordEntry;
import com.melvaza.cssdk.impl.Record;

/**
 * An update record ("U&lt;n&gt;"): one entry per file copied into the workarea.
 */
class UpdateRecordImpl extends RecordImpl implements CSUpdateRecord {
    UpdateRecordImpl(CSClientImpl client, Record record) {
        super(client, record);
    }

    /** Number of files updated. */
    public int getNumberOfEntries() throws CSException {
        checkSession();
        return record.items.size();
    }

    /** One entry per file (a CSUpdateRecordEntry[]). */
    public CSUpdateRecordEntry[] getRecordEntries() throws CSException {
        checkSession();
        CSUpdateRecordEntry[] result = new CSUpdateRecordEntry[record.items.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new UpdateRecordEntryImpl(getClient(), record, record.items.get(i));
        }
        return result;
    }
}
