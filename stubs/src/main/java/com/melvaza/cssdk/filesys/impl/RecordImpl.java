/*
 * Stand-in for the content server's client SDK (in-process stand-in): base of the submit and update record handles.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSRecord;
import com.melvaza.cssdk.impl.Handle;
import com.melvaza.cssdk.impl.Record;

import java.util.Date;

/**
 * A submit or update record handle (key: the record id); records are never changed once written.
 */
abstract class RecordImpl extends Handle implements CSRecord {
    /** The record. */
    protected final Record record;

    RecordImpl(CSClientImpl client, Record record) {
        super(client, record.id);
        this.record = record;
    }

    /** True while the record's store still holds it. */
    public boolean isValid() {
        synchronized (getServer()) {
            return record.target != null && record.target.branch.store.records.get(record.id) == record;
        }
    }

    /** Record id (unique in the store). */
    public String getId() {
        return record.id;
    }

    /** When the submit/update happened. */
    public Date getDate() {
        return new Date(record.date.getTime());
    }

    /** Staging (submit) or workarea (update) that received the files. */
    public CSArea getTargetArea() throws CSException {
        checkSession();
        synchronized (getServer()) {
            return FileSysModel.areaHandle(getClient(), record.target);
        }
    }
}
