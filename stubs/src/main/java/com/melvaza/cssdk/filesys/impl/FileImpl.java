/*
 * Stand-in for the content server's client SDK (in-process stand-in): base of the file-like node handles (simple files,
 * dirs, holes, symlinks).
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.access.CSWindowsACL;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIllegalOpException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.CSUnsupportedOpException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileAlreadyLockedException;
import com.melvaza.cssdk.filesys.CSFileNotLockedException;
import com.melvaza.cssdk.filesys.CSFileStatus;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSReadOnlyFileSystemException;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Branch;
import com.melvaza.cssdk.impl.Entry;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.Lock;
import com.melvaza.cssdk.impl.Record;
import com.melvaza.cssdk.impl.Revision;
import com.melvaza.cssdk.workflow.impl.WorkflowHooks;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the file-like node handles (simple files and XML kinds, dirs, holes, symlinks). The access members delegate
 * to AccessHooks, getRelatedTaskIds to WorkflowHooks.
 */
public abstract class FileImpl extends NodeImpl implements CSFile {
    /** Handle of the file-like node at vpath, seen through client. */
    protected FileImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** True when loc names the root dir of an area (the area vpath seen as a dir). */
    static boolean isRootDir(Location loc) {
        return loc.area != null && loc.entry == null && loc.revision == null && loc.relPath.length() == 0;
    }

    /**
     * What the handle names now, for a change: an entry of a workarea of an unfrozen store that the caller may
     * change (CSReadOnlyFileSystemException, CSAuthorizationException otherwise).
     */
    protected Location changeable() throws CSException {
        Location loc = locate();
        if (loc.revision != null) {
            throw new CSReadOnlyFileSystemException("revisions are read-only: " + getVPath());
        }
        FileSysModel.checkWritableArea(loc.area);
        AccessHooks.checkWritable(getClient(), this);
        return loc;
    }

    /** Last path segment. */
    public String getName() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            if (isRootDir(loc)) {
                return loc.area.name;
            }
            return loc.relPath.substring(loc.relPath.lastIndexOf('/') + 1);
        }
    }

    /** Area (workarea/staging/edition) containing the file. */
    public CSArea getArea() throws CSException {
        synchronized (getServer()) {
            return FileSysModel.areaHandle(getClient(), locate().area);
        }
    }

    /** Caller may modify: a workarea entry of an unfrozen store, access granted, no lock of another blocking it. */
    public boolean isWritable() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            if (loc.revision != null || loc.area.type != Area.WORKAREA || loc.store.isFrozen()) {
                return false;
            }
            if (!AccessHooks.canWrite(getClient(), this)) {
                return false;
            }
            return isRootDir(loc)
                || !FileSysModel.blocks(loc.branch.locks.get(loc.relPath), loc.area, getClient().getUserName());
        }
    }

    /** The branch-wide lock on the file's path, or null (revisions and area roots: null). */
    private Lock lockOf() throws CSException {
        Location loc = locate();
        if (loc.revision != null || isRootDir(loc)) {
            return null;
        }
        return loc.branch.locks.get(loc.relPath);
    }

    /** A lock is held on the file (in this area, or branch-wide lock). */
    public boolean isLocked() throws CSException {
        synchronized (getServer()) {
            return lockOf() != null;
        }
    }

    /** Lock holder or null. */
    public CSUser getLockOwner() throws CSException {
        synchronized (getServer()) {
            Lock l = lockOf();
            return l == null ? null : AccessHooks.user(getClient(), l.owner);
        }
    }

    /** Workarea that holds the lock, or null. */
    public CSArea getLockArea() throws CSException {
        synchronized (getServer()) {
            Lock l = lockOf();
            return l == null ? null : FileSysModel.areaHandle(getClient(), l.workarea);
        }
    }

    /** Vpath of that workarea, or null. */
    public CSVPath getLockAreaVPath() throws CSException {
        synchronized (getServer()) {
            Lock l = lockOf();
            return l == null ? null : new CSVPath(l.workarea.vpath());
        }
    }

    /** Comment given when locking. */
    public String getLockComment() throws CSException {
        synchronized (getServer()) {
            Lock l = lockOf();
            return l == null ? null : l.comment;
        }
    }

    /** When the lock was taken. */
    public Date getLockCreationDate() throws CSException {
        synchronized (getServer()) {
            Lock l = lockOf();
            return l == null ? null : new Date(l.date.getTime());
        }
    }

    /**
     * Locks for the caller in this workarea; CSFileAlreadyLockedException if a lock is held (by anyone);
     * CSUnsupportedOpException for dirs and holes.
     */
    public void lock(String comment) throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            if (loc.entry == null || loc.entry.kind == 2 || loc.entry.kind == 3) {
                throw new CSUnsupportedOpException("only files can be locked: " + getVPath());
            }
            Lock l = loc.branch.locks.get(loc.relPath);
            if (l != null) {
                throw new CSFileAlreadyLockedException(loc.relPath + " is locked by " + l.owner + " in "
                    + l.workarea.name);
            }
            loc.branch.locks.put(loc.relPath, new Lock(loc.relPath, loc.area, getClient().getUserName(), comment));
        }
    }

    /** Releases; CSFileNotLockedException if not locked; needs lock owner or master. */
    public void unlock() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            if (loc.revision != null || isRootDir(loc)) {
                throw new CSFileNotLockedException(getVPath() + " is not locked");
            }
            FileSysModel.checkNotFrozen(loc.branch);
            Lock l = loc.branch.locks.get(loc.relPath);
            if (l == null) {
                throw new CSFileNotLockedException(getVPath() + " is not locked");
            }
            if (!l.owner.equals(getClient().getUserName()) && !getClient().getCurrentUser().isMaster()) {
                throw new CSAuthorizationException(getClient().getUserName() + " may not unlock " + loc.relPath
                    + " (locked by " + l.owner + ")");
            }
            loc.branch.locks.remove(loc.relPath);
        }
    }

    /** Workarea copy differs from the staging copy (or is new). */
    public boolean isModified() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            return loc.entry != null && loc.entry.modified;
        }
    }

    /** Flag: file stays private to the workarea (not offered for submit). */
    public boolean isPrivateToWorkarea() throws CSException {
        return AccessHooks.isPrivateToWorkarea(getClient(), this);
    }

    /** Sets the flag. */
    public void setPrivateToWorkarea(boolean flag) throws CSException {
        AccessHooks.setPrivateToWorkarea(getClient(), this, flag);
    }

    /** User of the last content/attribute change. */
    public CSUser getLastModifier() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            String name = loc.revision != null ? loc.revision.user
                : loc.entry != null ? loc.entry.lastModifier : loc.area.owner;
            return AccessHooks.user(getClient(), name);
        }
    }

    /** Last content change. */
    public Date getContentModificationDate() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            Date d = loc.revision != null ? loc.revision.date
                : loc.entry != null ? loc.entry.contentModified : loc.area.lastModified;
            return new Date(d.getTime());
        }
    }

    /** Last attribute change. */
    public Date getAttributeModificationDate() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            Date d = loc.revision != null ? loc.revision.date
                : loc.entry != null ? loc.entry.attrModified : loc.area.lastModified;
            return new Date(d.getTime());
        }
    }

    /** Revision counter on its branch (0 = never submitted). */
    public long getRevisionNumber() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            return loc.revision != null ? loc.revision.number : loc.entry != null ? loc.entry.baseRevision : 0;
        }
    }

    /** The model branch of this revision (new files: their area's branch). */
    private Branch revisionBranch(Location loc) {
        if (loc.revision != null) {
            return loc.revision.branch;
        }
        return loc.entry != null && loc.entry.baseBranch != null ? loc.entry.baseBranch : loc.branch;
    }

    /** "<branch path>/<revision>" label, e.g. "/main/3". */
    public String getRevisionString() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            return revisionBranch(loc).path() + "/" + getRevisionNumber();
        }
    }

    /** Branch where this revision was made. */
    public CSBranch getRevisionBranch() throws CSException {
        synchronized (getServer()) {
            return new CSBranchImpl(getClient(), new CSVPath(revisionBranch(locate()).vpath()));
        }
    }

    /** The revision this handle names or comes from (its base), or null. */
    private static Revision currentRevision(Location loc) {
        if (loc.revision != null) {
            return loc.revision;
        }
        return loc.entry == null ? null : FileSysModel.baseRevision(loc.entry, loc.relPath);
    }

    /** Submit that produced this revision (null if none). */
    public CSSubmitRecord getSubmitRecord() throws CSException {
        synchronized (getServer()) {
            Revision r = currentRevision(locate());
            Record rec = r == null || r.submitRecordId == null ? null : r.branch.store.records.get(r.submitRecordId);
            return rec == null ? null : new SubmitRecordImpl(getClient(), rec);
        }
    }

    /** The revision before this one: a modified workarea copy's base, else the predecessor of its revision. */
    private static Revision previous(Location loc) {
        Revision r = currentRevision(loc);
        if (r == null) {
            return null;
        }
        if (loc.revision == null && loc.entry.modified) {
            return r;
        }
        return FileSysModel.predecessor(r);
    }

    /**
     * Revisions newest first; [0] is the current one (this file); each has its own vpath that lookupByVPath resolves.
     */
    public CSFile[] getFileRevisionHistory(int max) throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            List<CSFile> result = new ArrayList<CSFile>();
            result.add(this);
            int limit = max <= 0 ? Integer.MAX_VALUE : max;
            Set<Revision> seen = new HashSet<Revision>();
            for (Revision r = previous(loc); r != null && result.size() < limit && seen.add(r);
                 r = FileSysModel.predecessor(r)) {
                result.add(FileSysModel.revisionHandle(getClient(), r));
            }
            return result.toArray(new CSFile[result.size()]);
        }
    }

    /** Previous revision(s) (for a hole: the deleted file); [] if none. */
    public CSFileStatus[] getPredecessors() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            Revision r = previous(loc);
            if (r != null && loc.getKind() == 3 && r.kind == 3) {
                r = FileSysModel.predecessor(r);
            }
            if (r == null) {
                return new CSFileStatus[0];
            }
            return new CSFileStatus[] {new FileStatusImpl(FileSysModel.revisionHandle(getClient(), r))};
        }
    }

    /**
     * Replaces workarea content/attrs with those of an older revision (or any file); the copy stays modified unless it
     * now equals staging. CSUnsupportedOpException for dirs.
     */
    public void revert(CSFile revision) throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            Entry e = loc.entry;
            if (e == null || e.kind == 2 || e.kind == 3 && e.previousKind == 2) {
                throw new CSUnsupportedOpException("directories cannot be reverted: " + getVPath());
            }
            Location src = revision == null ? null : getServer().locate(revision.getVPath());
            if (src == null || src.revision == null && src.entry == null) {
                throw new CSObjectNotFoundException("no such revision: " + (revision == null ? null
                    : revision.getVPath()));
            }
            int kind = src.revision != null ? src.revision.kind : src.entry.kind;
            if (kind == 2) {
                throw new CSUnsupportedOpException("cannot revert to a directory: " + revision.getVPath());
            }
            String user = getClient().getUserName();
            FileSysModel.lockForChange(loc.area, loc.relPath, user);
            if (src.revision != null) {
                e.kind = src.revision.kind;
                e.previousKind = src.revision.previousKind;
                e.content = src.revision.content.clone();
                e.target = src.revision.target;
                e.eas.clear();
                e.eas.putAll(src.revision.eas);
            } else {
                e.kind = src.entry.kind;
                e.previousKind = src.entry.previousKind;
                e.content = src.entry.content.clone();
                e.target = src.entry.target;
                e.eas.clear();
                e.eas.putAll(src.entry.eas);
            }
            FileSysModel.touch(loc.area, e, user, true);
            Entry s = loc.branch.staging.tree.get(loc.relPath);
            if (s != null && FileSysModel.sameContent(e, s)) {
                e.modified = false;
                e.baseBranch = s.baseBranch;
                e.baseRevision = s.baseRevision;
            }
        }
    }

    /** Copies into the same workarea; CSObjectAlreadyExistsException unless overwrite. */
    public void copy(CSAreaRelativePath target, boolean overwrite) throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            String to = placeFor(loc, target, overwrite, false);
            String user = getClient().getUserName();
            copyEntries(loc.area, loc.relPath, to, user);
        }
    }

    /** Moves within the workarea (leaves a hole at the old path if submitted). */
    public void move(CSAreaRelativePath target, boolean overwrite) throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            String to = placeFor(loc, target, overwrite, false);
            moveTo(loc, to);
            movedTo(loc.area.vpath() + "/" + to);
        }
    }

    /** Renames in place; CSObjectAlreadyExistsException if target exists and !overwrite (the UI then asks to overwrite). */
    public void rename(String newName, boolean overwrite) throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            FileSysModel.checkName(newName);
            String to = placeFor(loc, new CSAreaRelativePath(FileSysModel.join(
                FileSysModel.parentPath(loc.relPath), newName)), overwrite, true);
            moveTo(loc, to);
            movedTo(loc.area.vpath() + "/" + to);
        }
    }

    /**
     * Checks a copy/move/rename target in loc's workarea and clears it when overwrite: names valid, parent dir
     * present, not inside the source; an existing (non-hole) target needs overwrite. A copy or move onto an existing
     * directory (or the area root, "") goes into it under the source's name. Returns the target path.
     */
    private String placeFor(Location loc, CSAreaRelativePath target, boolean overwrite, boolean rename)
        throws CSException {
        if (loc.entry == null || loc.entry.kind == 3) {
            throw new CSUnsupportedOpException("cannot copy or move " + getVPath());
        }
        String to = target == null ? "" : target.toString();
        if (!rename && FileSysModel.isDir(loc.area, to)) {
            to = FileSysModel.join(to, loc.relPath.substring(loc.relPath.lastIndexOf('/') + 1));
        }
        if (to.length() == 0) {
            throw new CSInvalidNameException("no target path");
        }
        for (String seg : to.split("/")) {
            FileSysModel.checkName(seg);
        }
        if (FileSysModel.isUnder(to, loc.relPath)) {
            throw new CSIllegalOpException(1, "cannot copy or move " + loc.relPath + " onto or into itself");
        }
        if (!FileSysModel.isDir(loc.area, FileSysModel.parentPath(to))) {
            throw new CSObjectNotFoundException("no such directory: " + FileSysModel.parentPath(to));
        }
        Entry existing = loc.area.tree.get(to);
        if (existing != null && existing.kind != 3) {
            if (!overwrite) {
                String msg = to + " already exists in " + loc.area.name;
                throw new CSObjectAlreadyExistsException(msg);
            }
            String user = getClient().getUserName();
            for (String p : pathsAt(loc.area, to)) {
                FileSysModel.lockForChange(loc.area, p, user);
            }
            removeEntries(loc.area, to, user, false);
        }
        return to;
    }

    /** path and everything below it in area. */
    private static List<String> pathsAt(Area area, String path) {
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        paths.addAll(FileSysModel.subtreePaths(area, path));
        return paths;
    }

    /** Copies the entry at from (and below it) to to in area as new, modified entries of user. */
    private static void copyEntries(Area area, String from, String to, String user) {
        Date now = new Date();
        for (String p : pathsAt(area, from)) {
            Entry src = area.tree.get(p);
            String q = to + p.substring(from.length());
            Entry old = area.tree.get(q);
            Entry ne = src.copy();
            ne.owner = user;
            ne.created = now;
            ne.privateToWorkarea = false;
            ne.baseBranch = old == null ? null : old.baseBranch;
            ne.baseRevision = old == null ? 0 : old.baseRevision;
            FileSysModel.touch(area, ne, user, true);
            area.tree.put(q, ne);
        }
    }

    /** Moves the entry of loc (and below it) to to; submitted sources leave holes; locks follow. */
    private void moveTo(Location loc, String to) throws CSException {
        String user = getClient().getUserName();
        for (String p : pathsAt(loc.area, loc.relPath)) {
            FileSysModel.lockForChange(loc.area, p, user);
        }
        for (String p : pathsAt(loc.area, loc.relPath)) {
            Entry src = loc.area.tree.get(p);
            String q = to + p.substring(loc.relPath.length());
            Entry old = loc.area.tree.get(q);
            Entry ne = src.copy();
            ne.baseBranch = old == null ? null : old.baseBranch;
            ne.baseRevision = old == null ? 0 : old.baseRevision;
            FileSysModel.touch(loc.area, ne, user, false);
            loc.area.tree.put(q, ne);
        }
        FileSysModel.moveLocks(loc.area, loc.relPath, to);
        Entry e = loc.entry;
        for (String p : FileSysModel.subtreePaths(loc.area, loc.relPath)) {
            loc.area.tree.remove(p);
        }
        leaveHoleOrRemove(loc.area, loc.relPath, e, user);
        Entry hole = loc.area.tree.get(loc.relPath);
        if (hole != null) {
            hole.movedTo = to;
        }
    }

    /**
     * Removes the entry at path (and below it) of area; a submitted entry leaves a hole; its locks go when dropLocks
     * (an overwritten target keeps them: the new file takes its place).
     */
    private static void removeEntries(Area area, String path, String user, boolean dropLocks) {
        Entry e = area.tree.get(path);
        for (String p : FileSysModel.subtreePaths(area, path)) {
            area.tree.remove(p);
        }
        if (dropLocks) {
            FileSysModel.dropLocks(area, path);
        }
        leaveHoleOrRemove(area, path, e, user);
    }

    private static void leaveHoleOrRemove(Area area, String path, Entry e, String user) {
        if (e.baseRevision > 0) {
            Entry hole = new Entry(3, e.owner);
            hole.group = e.group;
            hole.previousKind = e.kind == 3 ? e.previousKind : e.kind;
            hole.baseBranch = e.baseBranch;
            hole.baseRevision = e.baseRevision;
            FileSysModel.touch(area, hole, user, true);
            area.tree.put(path, hole);
        } else {
            area.tree.remove(path);
            area.lastModified = new Date();
        }
    }

    /** Deletes (submitted files leave a hole); CSUnsupportedOpException for holes and area roots. */
    public void delete() throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            if (loc.entry == null || loc.entry.kind == 3) {
                throw new CSUnsupportedOpException("cannot delete " + getVPath());
            }
            String user = getClient().getUserName();
            for (String p : pathsAt(loc.area, loc.relPath)) {
                Lock l = loc.branch.locks.get(p);
                if (FileSysModel.blocks(l, loc.area, user)) {
                    throw new CSFileAlreadyLockedException(p + " is locked by " + l.owner + " in " + l.workarea.name);
                }
            }
            removeEntries(loc.area, loc.relPath, user, true);
        }
    }

    /** Ids of active tasks the file is attached to. */
    public int[] getRelatedTaskIds() throws CSException {
        return WorkflowHooks.getRelatedTaskIds(getClient(), this);
    }

    /** Unix mode bits, e.g. 0644. */
    public int getUnixPermissionMode() throws CSException {
        return AccessHooks.getUnixPermissionMode(getClient(), this);
    }

    /** Sets mode bits. */
    public void setUnixPermissionMode(int mode) throws CSException {
        AccessHooks.setUnixPermissionMode(getClient(), this, mode);
    }

    /** Windows-style ACL. */
    public CSWindowsACL getWindowsACL() throws CSException {
        return AccessHooks.getWindowsACL(getClient(), this);
    }

    /** Replaces explicit ACEs. */
    public void setWindowsACEs(CSWindowsACE[] aces) throws CSException {
        AccessHooks.setWindowsACEs(getClient(), this, aces);
    }

    /** Adds explicit ACEs. */
    public void addWindowsACEs(CSWindowsACE[] aces) throws CSException {
        AccessHooks.addWindowsACEs(getClient(), this, aces);
    }

    /** Removes matching explicit ACEs. */
    public void removeWindowsACEs(CSWindowsACE[] aces) throws CSException {
        AccessHooks.removeWindowsACEs(getClient(), this, aces);
    }

    /** Inherit parent ACEs again. */
    public void enableWindowsACLInheritance() throws CSException {
        AccessHooks.enableWindowsACLInheritance(getClient(), this);
    }

    /** Stop inheriting; optionally copy inherited ACEs as explicit. */
    public void disableWindowsACLInheritance(boolean copyInherited) throws CSException {
        AccessHooks.disableWindowsACLInheritance(getClient(), this, copyInherited);
    }

    /** Drop any cached state so the next read sees the store (no-op in-process). */
    public void invalidateCache() {
        // nothing cached: every call reads the store
    }
}
