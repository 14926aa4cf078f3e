/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSStaging, the shared integration area of a
 * branch.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Area;

/**
 * The staging area handle (&lt;branch&gt;/STAGING): receives submits, read-only otherwise.
 */
public class StagingImpl extends AreaImpl implements CSStaging {
    /** Handle of the staging area at vpath, seen through client. */
    public StagingImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** All submits into staging, newest first. */
    public CSSubmitRecord[] getSubmitLog() throws CSException {
        synchronized (getServer()) {
            Area a = area();
            return submitLog(null, null, a, 0);
        }
    }
}
