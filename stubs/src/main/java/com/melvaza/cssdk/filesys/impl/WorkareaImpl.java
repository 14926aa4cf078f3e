/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSWorkarea, a private, writable copy of a
 * branch.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.common.query.impl.QueryEngine;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSUpdateRecord;
import com.melvaza.cssdk.filesys.CSUpdateResult;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Entry;
import com.melvaza.cssdk.impl.Lock;
import com.melvaza.cssdk.impl.Record;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A workarea handle (&lt;branch&gt;/WORKAREA/&lt;name&gt;): file creation, locks, updates, logs, rename, delete.
 */
public class WorkareaImpl extends AreaImpl implements CSWorkarea {
    /** Handle of the workarea at vpath, seen through client. */
    public WorkareaImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** New empty file, parent dirs must exist. */
    public CSSimpleFile createSimpleFile(CSAreaRelativePath path) throws CSException {
        synchronized (getServer()) {
            Area a = area();
            FileSysModel.checkWritableArea(a);
            String p = path == null ? "" : path.toString();
            if (p.length() == 0) {
                throw new CSObjectAlreadyExistsException("the area root exists: " + getVPath());
            }
            for (String seg : p.split("/")) {
                FileSysModel.checkName(seg);
            }
            AccessHooks.checkWritable(getClient(), FileSysModel.fileHandle(getClient(), a,
                FileSysModel.isDir(a, FileSysModel.parentPath(p)) ? FileSysModel.parentPath(p) : ""));
            DirImpl.create(a, p, 1, getClient().getUserName());
            return (CSSimpleFile) FileSysModel.fileHandle(getClient(), a, p);
        }
    }

    /**
     * Locks each path for the caller; one status per path, same order: 0 ok, 7 already locked (by anyone), 30 not a
     * file (dir, hole), 2 no such file (nothing locked), 3 failed (not permitted).
     */
    public CSPathStatus[] lockFiles(CSPathCommentPair[] pathsAndComments) throws CSException {
        synchronized (getServer()) {
            Area a = area();
            FileSysModel.checkWritableArea(a);
            String user = getClient().getUserName();
            CSPathStatus[] result = new CSPathStatus[pathsAndComments == null ? 0 : pathsAndComments.length];
            for (int i = 0; i < result.length; i++) {
                CSAreaRelativePath rel = pathsAndComments[i].getAreaRelativePath();
                String p = rel == null ? "" : rel.toString();
                Entry e = a.tree.get(p);
                int code;
                String msg;
                Lock l = a.branch.locks.get(p);
                if (p.length() == 0 || e != null && (e.kind == 2 || e.kind == 3)) {
                    code = PathStatusImpl.NOT_A_FILE;
                    msg = "not a file: " + p;
                } else if (e == null) {
                    code = PathStatusImpl.NO_SUCH_FILE;
                    msg = "no such file: " + p;
                } else if (l != null) {
                    code = PathStatusImpl.ALREADY_LOCKED;
                    msg = p + " is locked by " + l.owner + " in " + l.workarea.name;
                } else if (!AccessHooks.canWrite(getClient(), FileSysModel.fileHandle(getClient(), a, p))) {
                    code = PathStatusImpl.FAILED;
                    msg = user + " may not lock " + p;
                } else {
                    a.branch.locks.put(p, new Lock(p, a, user, pathsAndComments[i].getComment()));
                    code = PathStatusImpl.OK;
                    msg = "locked";
                }
                result[i] = new PathStatusImpl(rel, code, msg);
            }
            return result;
        }
    }

    /** Unlocks each; one status per path: 0 ok, 10 not locked, 30 not a file, 3 failed (no such file, not permitted). */
    public CSPathStatus[] unlockFiles(CSAreaRelativePath[] paths) throws CSException {
        synchronized (getServer()) {
            Area a = area();
            FileSysModel.checkNotFrozen(a.branch);
            String user = getClient().getUserName();
            CSPathStatus[] result = new CSPathStatus[paths == null ? 0 : paths.length];
            for (int i = 0; i < result.length; i++) {
                String p = paths[i] == null ? "" : paths[i].toString();
                Entry e = a.tree.get(p);
                Lock l = a.branch.locks.get(p);
                int code;
                String msg;
                if (p.length() == 0 || e != null && (e.kind == 2 || e.kind == 3) && l == null) {
                    code = PathStatusImpl.NOT_A_FILE;
                    msg = "not a file: " + p;
                } else if (e == null && l == null) {
                    code = PathStatusImpl.FAILED;
                    msg = "no such file: " + p;
                } else if (l == null) {
                    code = PathStatusImpl.NOT_LOCKED;
                    msg = p + " is not locked";
                } else if (!l.owner.equals(user) && !getClient().getCurrentUser().isMaster()) {
                    code = PathStatusImpl.FAILED;
                    msg = user + " may not unlock " + p + " (locked by " + l.owner + ")";
                } else {
                    a.branch.locks.remove(p);
                    code = PathStatusImpl.OK;
                    msg = "unlocked";
                }
                result[i] = new PathStatusImpl(paths[i], code, msg);
            }
            return result;
        }
    }

    /**
     * Copies paths (null/empty = all) from source (null = branch staging) into the workarea; overwriteFlag 0 none,
     * 1 conflicts, 2 local modifications, 3 all; deletions are propagated.
     */
    public CSUpdateResult update(CSAreaRelativePath[] paths, CSArea source, int overwriteFlag) throws CSException {
        synchronized (getServer()) {
            Area a = area();
            Area src = source == null ? a.branch.staging : other(source);
            AccessHooks.checkWritable(getClient(), this);
            return FileSysHooks.updateResult(getClient(), FileSysModel.update(a, src, texts(paths), overwriteFlag,
                true, false, getClient().getUserName()));
        }
    }

    /** Locked files of the workarea (locks held in it), matching query, paged. */
    public CSIterator getLockedFiles(String query, boolean expandNewFolders, int offset, int max) throws CSException {
        List<CSFile> items = new ArrayList<CSFile>();
        synchronized (getServer()) {
            Area a = area();
            for (Lock l : FileSysModel.locksUnder(a.branch, a, "")) {
                items.add(FileSysModel.fileHandle(getClient(), a, l.path));
            }
        }
        return QueryEngine.select(items, query, FileAttributes.INSTANCE, offset, max);
    }

    /** Submits made from this workarea, newest first. */
    public CSSubmitRecord[] getSubmitLog() throws CSException {
        synchronized (getServer()) {
            Area a = area();
            return submitLog(null, a, a.branch.staging, 0);
        }
    }

    /** Updates into this workarea, newest first. */
    public CSUpdateRecord[] getUpdateLog() throws CSException {
        synchronized (getServer()) {
            Area a = area();
            List<CSUpdateRecord> result = new ArrayList<CSUpdateRecord>();
            List<Record> all = new ArrayList<Record>(a.branch.store.records.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                Record r = all.get(i);
                if (!r.submit && r.target == a) {
                    result.add(new UpdateRecordImpl(getClient(), r));
                }
            }
            return result.toArray(new CSUpdateRecord[result.size()]);
        }
    }

    /** Renames the workarea (its owner, or RenameWorkarea); vpaths of its files change. */
    public void rename(String newName) throws CSException {
        synchronized (getServer()) {
            Area a = area();
            FileSysModel.checkNotFrozen(a.branch);
            checkOwnerOr("RenameWorkarea", a);
            FileSysModel.checkName(newName);
            if (a.branch.workareas.containsKey(newName)) {
                throw new CSObjectAlreadyExistsException("workarea " + newName + " already exists");
            }
            Map<String, Area> copy = new LinkedHashMap<String, Area>(a.branch.workareas);
            a.branch.workareas.clear();
            for (Map.Entry<String, Area> me : copy.entrySet()) {
                a.branch.workareas.put(me.getValue() == a ? newName : me.getKey(), me.getValue());
            }
            a.name = newName;
            movedTo(a.vpath());
        }
    }

    /** Deletes the workarea and its locks (its owner, or DeleteWorkarea). */
    public void delete() throws CSException {
        synchronized (getServer()) {
            Area a = area();
            FileSysModel.checkNotFrozen(a.branch);
            checkOwnerOr("DeleteWorkarea", a);
            FileSysModel.dropLocks(a, "");
            a.branch.workareas.remove(a.name);
        }
    }

    private void checkOwnerOr(String operation, Area a) throws CSException {
        if (!getClient().getUserName().equals(a.owner)) {
            AccessHooks.checkPermitted(getClient(), this, operation);
        }
    }

    /** The conflicts of an update as an array. */
    static CSFileCmpResult[] array(List<FileCmpResultImpl> results) {
        return results.toArray(new CSFileCmpResult[results.size()]);
    }
}
