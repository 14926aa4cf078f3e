/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSHole, the marker of a deleted file.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Entry;
import com.melvaza.cssdk.impl.Location;

/**
 * A hole handle (kind 3): a deleted file, remembering the kind it had.
 */
public class HoleImpl extends FileImpl implements CSHole {
    /** Handle of the hole at vpath, seen through client. */
    public HoleImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** Node kind the deleted file had (1, 2, 4, 5, 6, 7). */
    public int getPreviousKind() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            return loc.revision != null ? loc.revision.previousKind : loc.entry != null ? loc.entry.previousKind : 0;
        }
    }

    /** The deleted file as it is in staging, or null. */
    public CSFile getCorrespondingFile() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            Entry s = loc.branch.staging.tree.get(loc.relPath);
            if (s == null || s.kind == 3 || loc.area == loc.branch.staging) {
                return null;
            }
            return FileSysModel.fileHandle(getClient(), loc.branch.staging, loc.relPath);
        }
    }
}
