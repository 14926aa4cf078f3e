/*
 * Stand-in for the content server's client SDK (in-process stand-in): base of the area handles (workarea, staging,
 * edition).
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.Record;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Base of the area handles. The area and its root dir are the same node (same vpath).
 */
public abstract class AreaImpl extends NodeImpl implements CSArea {
    /** Handle of the area at vpath, seen through client. */
    protected AreaImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** The area model object; CSObjectNotFoundException when gone. */
    protected Area area() throws CSException {
        Location loc = locate();
        if (loc.area == null || loc.relPath.length() != 0) {
            throw new CSObjectNotFoundException("no such area: " + getVPath());
        }
        return loc.area;
    }

    /** Area name (workarea/edition name; "STAGING"). */
    public String getName() throws CSException {
        synchronized (getServer()) {
            return area().name;
        }
    }

    /** Branch owning the area. */
    public CSBranch getBranch() throws CSException {
        synchronized (getServer()) {
            return new CSBranchImpl(getClient(), new CSVPath(area().branch.vpath()));
        }
    }

    /** Root directory of the area (vpath = area vpath). */
    public CSDir getRootDir() throws CSException {
        synchronized (getServer()) {
            area();
            return new DirImpl(getClient(), getVPath());
        }
    }

    /** File at path or null. */
    public CSFile getFile(CSAreaRelativePath path) throws CSException {
        synchronized (getServer()) {
            Area a = area();
            String p = path == null ? "" : path.toString();
            if (p.length() > 0 && !a.tree.containsKey(p)) {
                return null;
            }
            return FileSysModel.fileHandle(getClient(), a, p);
        }
    }

    /** Same, element-wise (null entries for missing). */
    public CSFile[] getFiles(CSAreaRelativePath[] paths) throws CSException {
        CSFile[] result = new CSFile[paths == null ? 0 : paths.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = paths[i] == null ? null : getFile(paths[i]);
        }
        return result;
    }

    /** The model area of another area handle of this server; CSObjectNotFoundException when gone. */
    protected Area other(CSArea otherArea) throws CSException {
        if (otherArea == null) {
            throw new CSObjectNotFoundException("no other area given");
        }
        Location loc = getServer().locate(otherArea.getVPath());
        if (loc == null || loc.area == null || loc.relPath.length() != 0) {
            throw new CSObjectNotFoundException("no such area: " + otherArea.getVPath());
        }
        return loc.area;
    }

    /** Path texts of paths (null stays null). */
    static String[] texts(CSAreaRelativePath[] paths) {
        if (paths == null) {
            return null;
        }
        String[] result = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            result[i] = paths[i] == null ? "" : paths[i].toString();
        }
        return result;
    }

    /**
     * Per-path comparison with otherArea: paths null/empty = every differing path of the two areas whose bits meet
     * compareFlags (-1 all); else one result per given path (a dir expands to its differing descendants when recurse).
     */
    public CSFileCmpResult[] compare(CSAreaRelativePath[] paths, CSArea otherArea, int compareFlags, boolean recurse)
        throws CSException {
        synchronized (getServer()) {
            List<FileCmpResultImpl> r = FileSysModel.compare(area(), other(otherArea), texts(paths), compareFlags,
                recurse);
            return r.toArray(new CSFileCmpResult[r.size()]);
        }
    }

    /** The relationship bits of all differing paths (those meeting compareFlags) or-ed together; 0 = identical. */
    public int checkForDifferences(CSArea otherArea, int compareFlags) throws CSException {
        synchronized (getServer()) {
            int mask = 0;
            for (FileCmpResultImpl r : FileSysModel.compare(area(), other(otherArea), null, compareFlags, true)) {
                mask |= r.getRelationshipKind();
            }
            return mask;
        }
    }

    /** Caller may change content: workareas of unfrozen stores only, access granted (owner, group, ACL). */
    public boolean isWritable() throws CSException {
        synchronized (getServer()) {
            Area a = area();
            return a.type == Area.WORKAREA && !a.branch.store.isFrozen() && AccessHooks.canWrite(getClient(), this);
        }
    }

    /** Description. */
    public String getDescription() throws CSException {
        synchronized (getServer()) {
            return area().description;
        }
    }

    /** Updates description (workareas: who may change them; editions/staging: property operations). */
    public void setDescription(String description) throws CSException {
        synchronized (getServer()) {
            Area a = area();
            FileSysModel.checkNotFrozen(a.branch);
            if (a.type == Area.WORKAREA) {
                AccessHooks.checkWritable(getClient(), this);
            } else if (a.type == Area.EDITION) {
                AccessHooks.checkPermitted(getClient(), this, "ModifyEditionProperties");
            } else {
                AccessHooks.checkPermitted(getClient(), getBranch(), "ModifyBranchProperties");
            }
            a.description = description;
        }
    }

    /** Creation time. */
    public Date getCreationDate() throws CSException {
        synchronized (getServer()) {
            return new Date(area().created.getTime());
        }
    }

    /** Last change of any file in the area. */
    public Date getLastModificationDate() throws CSException {
        synchronized (getServer()) {
            return new Date(area().lastModified.getTime());
        }
    }

    /** Submit records of the area's store accepted by the filter, newest first (at most max; max <= 0 = all). */
    protected CSSubmitRecord[] submitLog(Collection<String> ids, Area source, Area target, int max) {
        List<CSSubmitRecord> result = new ArrayList<CSSubmitRecord>();
        List<Record> all = new ArrayList<Record>(target.branch.store.records.values());
        for (int i = all.size() - 1; i >= 0 && (max <= 0 || result.size() < max); i--) {
            Record r = all.get(i);
            if (r.submit && (ids == null || ids.contains(r.id)) && (source == null || r.source == source)
                && (target == null || r.target == target)) {
                result.add(new SubmitRecordImpl(getClient(), r));
            }
        }
        return result.toArray(new CSSubmitRecord[result.size()]);
    }
}
