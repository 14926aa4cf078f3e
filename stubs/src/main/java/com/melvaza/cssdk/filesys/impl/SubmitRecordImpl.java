/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSubmitRecord, a submit record.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSSubmitRecordEntry;
import com.melvaza.cssdk.impl.Record;

/**
 * A submit record ("S&lt;n&gt;"): one entry per file submitted.
 */
class SubmitRecordImpl extends RecordImpl implements CSSubmitRecord {
    SubmitRecordImpl(CSClientImpl client, Record record) {
        super(client, record);
    }

    /** One entry per file (a CSSubmitRecordEntry[]). */
    public CSSubmitRecordEntry[] getRecordEntries() throws CSException {
        checkSession();
        CSSubmitRecordEntry[] result = new CSSubmitRecordEntry[record.items.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new SubmitRecordEntryImpl(getClient(), record.items.get(i));
        }
        return result;
    }

    /** The submit comment. */
    public String toString() {
        return record.id + (record.comment == null ? "" : ": " + record.comment);
    }
}
