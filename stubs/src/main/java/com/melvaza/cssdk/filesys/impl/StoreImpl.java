/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSStore, a store holding branches.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSUpdateRecord;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Branch;
import com.melvaza.cssdk.impl.Record;
import com.melvaza.cssdk.impl.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * The store handle: top-level branches, freeze state, submit and update records.
 */
public class StoreImpl extends NodeImpl implements CSStore {
    /** Handle of the store at vpath, seen through client. */
    public StoreImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    private Store store() throws CSException {
        return locate().store;
    }

    /** Top-level branches, without the configuration branch <code>iwconfig</code> (the UI adds it itself). */
    public CSBranch[] getBranches() throws CSException {
        synchronized (getServer()) {
            List<CSBranch> result = new ArrayList<CSBranch>();
            for (Branch b : store().branches) {
                if ("iwconfig".equals(b.name)) {
                    continue;
                }
                result.add(new CSBranchImpl(getClient(), new CSVPath(b.vpath())));
            }
            return result.toArray(new CSBranch[result.size()]);
        }
    }

    /** 0 active, 1 frozen. */
    public int getState() throws CSException {
        synchronized (getServer()) {
            return store().isFrozen() ? 1 : 0;
        }
    }

    /** Makes the store read-only for seconds (<=0 = until thaw); needs FreezeStore. */
    public void freeze(int seconds) throws CSException {
        synchronized (getServer()) {
            Store s = store();
            AccessHooks.checkPermitted(getClient(), this, "FreezeStore");
            s.frozenUntil = seconds <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000L;
        }
    }

    /** Ends a freeze; needs ThawStore. */
    public void thaw() throws CSException {
        synchronized (getServer()) {
            Store s = store();
            AccessHooks.checkPermitted(getClient(), this, "ThawStore");
            s.frozenUntil = 0;
        }
    }

    /** Submit record by id; null when the store has none of that id. */
    public CSSubmitRecord getSubmitRecord(String id) throws CSException {
        synchronized (getServer()) {
            Record r = store().records.get(id);
            return r == null || !r.submit ? null : new SubmitRecordImpl(getClient(), r);
        }
    }

    /** Update record by id; null when the store has none of that id. */
    public CSUpdateRecord getUpdateRecord(String id) throws CSException {
        synchronized (getServer()) {
            Record r = store().records.get(id);
            return r == null || r.submit ? null : new UpdateRecordImpl(getClient(), r);
        }
    }
}
