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

    /** The file this hole's path was moved or renamed to in its area, or null (a plain delete). */
    public CSFile getCorrespondingFile() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            String to = loc.entry == null ? null : loc.entry.movedTo;
            Entry moved = to == null ? null : loc.area.tree.get(to);
            if (moved == null || moved.kind == 3) {
                return null;
            }
            return FileSysModel.fileHandle(getClient(), loc.area, to);
        }
    }
}
