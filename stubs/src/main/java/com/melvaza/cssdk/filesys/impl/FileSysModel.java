/*
 * Stand-in for the content server's client SDK (in-process stand-in): the file-system work on the in-memory store
 * (tree walks, name checks, locks, comparison, submit, update, publish, workarea and branch creation, history).
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSConflictException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileAlreadyLockedException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSReadOnlyFileSystemException;
import com.melvaza.cssdk.filesys.CSTrivialPublishException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Branch;
import com.melvaza.cssdk.impl.Entry;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.Lock;
import com.melvaza.cssdk.impl.Record;
import com.melvaza.cssdk.impl.Revision;
import com.melvaza.cssdk.impl.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The file-system work of the stand-in server on its model objects (callers synchronize on the server and make the
 * permission checks; this class checks names, area types, freeze state, locks and conflicts). Paths are area-relative
 * ("docs/a.html"; "" = the area root).
 */
final class FileSysModel {
    /** Relationship bit: changed in this area. */
    static final int NEWER_IN_THIS = 0x01;
    /** Relationship bit: changed in the other area. */
    static final int NEWER_IN_OTHER = 0x02;
    /** Relationship bit: exists only in this area. */
    static final int ONLY_IN_THIS = 0x04;
    /** Relationship bit: exists only in the other area. */
    static final int ONLY_IN_OTHER = 0x08;
    /** Relationship bit: deleted (hole) in this area. */
    static final int DELETED_IN_THIS = 0x10;
    /** Relationship bit: deleted (hole) in the other area. */
    static final int DELETED_IN_OTHER = 0x20;
    /** Relationship bit: changed in both since their common revision. */
    static final int CONFLICT = 0x40;

    /** Update overwrite bit: overwrite conflicting files. */
    static final int OVERWRITE_CONFLICTS = 1;
    /** Update overwrite bit: overwrite files modified in the workarea. */
    static final int OVERWRITE_MODIFIED = 2;

    private static final String[] RESERVED = {"WORKAREA", "STAGING", "EDITION"};
    /** Path of the branch holding the configuration branches (that of /main is /iwconfig/main). */
    private static final String CONFIG_BRANCH = "/iwconfig";

    private FileSysModel() {
    }

    // ---- handles ----

    /** Handle of what loc names, of the class matching its kind. */
    static CSNode handle(CSClientImpl client, Location loc) {
        return handle(client, loc.vpath, loc.getKind());
    }

    /** Handle of the node at vpath of the given kind code. */
    static CSNode handle(CSClientImpl client, CSVPath vpath, int kind) {
        switch (kind) {
            case 13:
                return new RootImpl(client, vpath);
            case 8:
                return new StoreImpl(client, vpath);
            case 9:
                return new CSBranchImpl(client, vpath);
            case Location.EDITION_PLACEHOLDER:
            case Location.WORKAREA_PLACEHOLDER:
                return new PlaceHolderImpl(client, vpath);
            case 10:
                return new WorkareaImpl(client, vpath);
            case 11:
                return new EditionImpl(client, vpath);
            case 12:
                return new StagingImpl(client, vpath);
            default:
                return fileHandle(client, vpath, kind);
        }
    }

    /** Handle of the file-like node at vpath of the given kind (1-7). */
    static CSFile fileHandle(CSClientImpl client, CSVPath vpath, int kind) {
        switch (kind) {
            case 2:
                return new DirImpl(client, vpath);
            case 3:
                return new HoleImpl(client, vpath);
            case 4:
                return new SymlinkImpl(client, vpath);
            case 5:
                return new XMLDocumentImpl(client, vpath);
            case 6:
                return new XMLComponentImpl(client, vpath);
            case 7:
                return new XMLCategoryImpl(client, vpath);
            default:
                return new SimpleFileImpl(client, vpath);
        }
    }

    /** Handle of the entry at path of area (kind from the entry; the root is the area's root dir). */
    static CSFile fileHandle(CSClientImpl client, Area area, String path) {
        if (path.length() == 0) {
            return new DirImpl(client, new CSVPath(area.vpath()));
        }
        Entry e = area.tree.get(path);
        return fileHandle(client, new CSVPath(area.vpath() + "/" + path), e == null ? 1 : e.kind);
    }

    /** Handle of an area. */
    static CSArea areaHandle(CSClientImpl client, Area area) {
        return (CSArea) handle(client, new CSVPath(area.vpath()), area.kind());
    }

    /** Handle of a revision. */
    static CSFile revisionHandle(CSClientImpl client, Revision r) {
        return fileHandle(client, new CSVPath(r.vpath()), r.kind);
    }

    // ---- names and paths ----

    /** Throws CSInvalidNameException for an empty name, one with "/", ".", ".." or a reserved word. */
    static void checkName(String name) throws CSInvalidNameException {
        if (name == null || name.trim().length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
            || ".".equals(name) || "..".equals(name)) {
            throw new CSInvalidNameException("invalid name: '" + name + "'");
        }
        for (String r : RESERVED) {
            if (r.equals(name)) {
                throw new CSInvalidNameException("reserved name: " + name);
            }
        }
    }

    /** Path of the parent dir ("" at top). */
    static String parentPath(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i);
    }

    /** dir + "/" + name ("" dir gives name). */
    static String join(String dir, String name) {
        return dir.length() == 0 ? name : dir + "/" + name;
    }

    /** True when path is dir itself or lies below it. */
    static boolean isUnder(String path, String dir) {
        return dir.length() == 0 || path.equals(dir) || path.startsWith(dir + "/");
    }

    /** Paths of the direct children of dir in area, in name order. */
    static List<String> childPaths(Area area, String dir) {
        List<String> result = new ArrayList<String>();
        for (String p : area.tree.keySet()) {
            if (!p.equals(dir) && isUnder(p, dir) && p.indexOf('/', dir.length() == 0 ? 0 : dir.length() + 1) < 0) {
                result.add(p);
            }
        }
        return result;
    }

    /** Paths of everything below dir in area (not dir itself), in path order. */
    static List<String> subtreePaths(Area area, String dir) {
        List<String> result = new ArrayList<String>();
        for (String p : area.tree.keySet()) {
            if (!p.equals(dir) && isUnder(p, dir)) {
                result.add(p);
            }
        }
        return result;
    }

    /** True when path names the area root or an existing (non-hole) dir. */
    static boolean isDir(Area area, String path) {
        if (path.length() == 0) {
            return true;
        }
        Entry e = area.tree.get(path);
        return e != null && e.kind == 2;
    }

    // ---- write preconditions ----

    /** Throws CSReadOnlyFileSystemException unless area is a workarea of an unfrozen store. */
    static void checkWritableArea(Area area) throws CSException {
        checkNotFrozen(area.branch);
        if (area.type != Area.WORKAREA) {
            throw new CSReadOnlyFileSystemException(area.vpath() + " is not a workarea");
        }
    }

    /** Throws CSReadOnlyFileSystemException when the store of branch is frozen. */
    static void checkNotFrozen(Branch branch) throws CSException {
        if (branch.store.isFrozen()) {
            throw new CSReadOnlyFileSystemException("store " + branch.store.name + " is frozen");
        }
    }

    /**
     * True when lock keeps user from changing the file in workarea: a lock held by someone else or in another
     * workarea; under submit locking (model 0) only a lock of another user in the same workarea blocks.
     */
    static boolean blocks(Lock lock, Area workarea, String user) {
        if (lock == null || lock.owner.equals(user) && lock.workarea == workarea) {
            return false;
        }
        return workarea.branch.lockModel != 0 || lock.workarea == workarea;
    }

    /**
     * Before a change of path in workarea by user: CSFileAlreadyLockedException when a lock blocks it; under the
     * mandatory write lock model (2) an unlocked file is locked for the user (lock on modification).
     */
    static void lockForChange(Area workarea, String path, String user) throws CSException {
        Lock lock = workarea.branch.locks.get(path);
        if (blocks(lock, workarea, user)) {
            throw new CSFileAlreadyLockedException(path + " is locked by " + lock.owner + " in " + lock.workarea.name);
        }
        Entry e = workarea.tree.get(path);
        if (lock == null && workarea.branch.lockModel == 2 && e != null && e.kind != 2 && e.kind != 3) {
            workarea.branch.locks.put(path, new Lock(path, workarea, user, null));
        }
    }

    /** Marks entry as changed now by user (content and/or attributes). */
    static void touch(Area area, Entry e, String user, boolean content) {
        Date now = new Date();
        if (content) {
            e.contentModified = now;
        }
        e.attrModified = now;
        e.lastModified = now;
        e.lastModifier = user;
        e.modified = true;
        area.lastModified = now;
    }

    /** Creates the missing (or deleted) parent dirs of path in area as new dirs of user. */
    static void ensureParents(Area area, String path, String user, Area copyFrom) {
        String parent = parentPath(path);
        if (parent.length() == 0) {
            return;
        }
        ensureParents(area, parent, user, copyFrom);
        Entry e = area.tree.get(parent);
        if (e == null || e.kind != 2) {
            Entry src = copyFrom == null ? null : copyFrom.tree.get(parent);
            Entry dir;
            if (src != null && src.kind == 2) {
                dir = src.copy();
            } else {
                dir = new Entry(2, user);
                dir.group = area.group;
                dir.modified = true;
            }
            if (e != null) {
                dir.baseBranch = e.baseBranch;
                dir.baseRevision = e.baseRevision;
            }
            if (area.type != Area.WORKAREA) {
                dir.modified = false;
            }
            area.tree.put(parent, dir);
        }
    }

    // ---- content ----

    /** Same kind, content and extended attributes. */
    static boolean sameContent(Entry a, Entry b) {
        if (a.kind != b.kind) {
            return false;
        }
        if (a.kind == 2 || a.kind == 3) {
            return true;
        }
        return Arrays.equals(a.content, b.content) && a.eas.equals(b.eas)
            && (a.target == null ? b.target == null : a.target.equals(b.target));
    }

    // ---- history ----

    /** The revision the entry at path comes from (its base), or null. */
    static Revision baseRevision(Entry e, String path) {
        return revision(e.baseBranch, path, e.baseRevision);
    }

    /** The revision number n of path on branch, or null. */
    static Revision revision(Branch branch, String path, long n) {
        return branch == null || n == 0 ? null : branch.findRevision(path, n);
    }

    /** The revision before r (what staging held before r's submit), or null. */
    static Revision predecessor(Revision r) {
        return revision(r.predecessorBranch, r.path, r.predecessorNumber);
    }

    // ---- comparison ----

    /** Relationship of path in area "a" (this) with area "b" (other): bits, or -1 when nothing is at path in either. */
    static int relation(Area a, Area b, String path) {
        if (path.length() == 0) {
            return 0;
        }
        Entry x = a.tree.get(path);
        Entry y = b.tree.get(path);
        boolean xFile = x != null && x.kind != 3;
        boolean yFile = y != null && y.kind != 3;
        if (!xFile && !yFile) {
            return x == null && y == null ? -1 : 0;
        }
        if (xFile && !yFile) {
            if (y == null) {
                return ONLY_IN_THIS;
            }
            int r = DELETED_IN_OTHER | NEWER_IN_OTHER;
            return x.modified ? r | CONFLICT | NEWER_IN_THIS : r;
        }
        if (!xFile) {
            if (x == null) {
                return ONLY_IN_OTHER;
            }
            if (!x.modified) {
                return NEWER_IN_OTHER;
            }
            int r = DELETED_IN_THIS | NEWER_IN_THIS;
            boolean otherChanged = y.modified || !sameVersion(x, y);
            return otherChanged ? r | CONFLICT | NEWER_IN_OTHER : r;
        }
        if (x.kind == 2 && y.kind == 2 || sameContent(x, y)) {
            return 0;
        }
        boolean thisChanged;
        boolean otherChanged;
        if (sameVersion(x, y)) {
            thisChanged = x.modified;
            otherChanged = y.modified || !x.modified;
        } else if (x.baseBranch != null && x.baseBranch == y.baseBranch) {
            thisChanged = x.modified || x.baseRevision > y.baseRevision;
            otherChanged = y.modified || y.baseRevision > x.baseRevision;
        } else {
            thisChanged = x.modified;
            otherChanged = y.modified || !x.modified || x.baseRevision == 0;
        }
        if (thisChanged && otherChanged) {
            return CONFLICT | NEWER_IN_THIS | NEWER_IN_OTHER;
        }
        return thisChanged ? NEWER_IN_THIS : NEWER_IN_OTHER;
    }

    /** Both entries come from the same revision (or both are new). */
    static boolean sameVersion(Entry x, Entry y) {
        return x.baseRevision == y.baseRevision && (x.baseRevision == 0 || x.baseBranch == y.baseBranch);
    }

    /**
     * Comparison results of a with b: for null/empty paths every differing path of either area whose bits meet flags;
     * else one result per given path (dirs expand to their differing descendants when recurse).
     */
    static List<FileCmpResultImpl> compare(Area a, Area b, String[] paths, int flags, boolean recurse) {
        List<FileCmpResultImpl> results = new ArrayList<FileCmpResultImpl>();
        if (paths == null || paths.length == 0) {
            for (String p : allPaths(a, b, "")) {
                addIfDiffers(results, a, b, p, flags);
            }
            return results;
        }
        for (String p : paths) {
            boolean dir = isDir(a, p) || isDir(b, p);
            if (dir && (recurse || p.length() == 0)) {
                if (p.length() > 0) {
                    addIfDiffers(results, a, b, p, flags);
                }
                for (String q : allPaths(a, b, p)) {
                    addIfDiffers(results, a, b, q, flags);
                }
            } else {
                int r = relation(a, b, p);
                results.add(new FileCmpResultImpl(p, r < 0 ? 0 : r, r < 0));
            }
        }
        return results;
    }

    private static void addIfDiffers(List<FileCmpResultImpl> results, Area a, Area b, String p, int flags) {
        int r = relation(a, b, p);
        if (r > 0 && (r & flags) != 0) {
            results.add(new FileCmpResultImpl(p, r, false));
        }
    }

    /** Every path below dir in a or b, in path order. */
    static Set<String> allPaths(Area a, Area b, String dir) {
        Set<String> all = new TreeSet<String>(subtreePaths(a, dir));
        all.addAll(subtreePaths(b, dir));
        return all;
    }

    // ---- submit ----

    /**
     * Submits paths (null/empty = every modified entry) of workarea wa to its branch's staging as user:
     * modified entries only, private-to-workarea ones skipped, new parent dirs included. Returns the record or
     * null when nothing was submitted.
     */
    static Record submit(Area wa, String[] paths, String comment, Map<String, String> fileComments, int flags,
                         String user) throws CSException {
        checkWritableArea(wa);
        Branch branch = wa.branch;
        Area staging = branch.staging;
        Set<String> selected = new TreeSet<String>();
        if (paths == null || paths.length == 0) {
            selected.addAll(wa.tree.keySet());
        } else {
            for (String p : paths) {
                if (p.length() > 0 && !wa.tree.containsKey(p)) {
                    throw new CSObjectNotFoundException("no such file: " + wa.vpath() + "/" + p);
                }
                if (p.length() > 0) {
                    selected.add(p);
                }
                if (isDir(wa, p)) {
                    selected.addAll(subtreePaths(wa, p));
                }
            }
        }
        Set<String> todo = new TreeSet<String>();
        for (String p : selected) {
            Entry e = wa.tree.get(p);
            if (e == null || !e.modified || e.privateToWorkarea) {
                continue;
            }
            Lock lock = branch.locks.get(p);
            if (lock != null && lock.workarea != wa) {
                if ((flags & FileSysHooks.SUBMIT_SKIP_LOCKED) != 0) {
                    continue;
                }
                throw new CSFileAlreadyLockedException(p + " is locked by " + lock.owner + " in " + lock.workarea.name);
            }
            boolean conflict = stagingMoved(e, staging.tree.get(p), branch);
            if (conflict && (flags & FileSysHooks.SUBMIT_OVERRIDE_CONFLICTS) == 0) {
                if ((flags & FileSysHooks.SUBMIT_SKIP_CONFLICTS) != 0) {
                    continue;
                }
                throw new CSConflictException(p + " was changed in staging since it was copied to " + wa.name);
            }
            todo.add(p);
            for (String q = parentPath(p); q.length() > 0; q = parentPath(q)) {
                Entry d = wa.tree.get(q);
                if (d != null && d.modified && d.kind == 2) {
                    todo.add(q);
                }
            }
        }
        if (todo.isEmpty()) {
            return null;
        }
        Store store = branch.store;
        Record record = new Record(store.newRecordId(true), true);
        record.user = user;
        record.comment = comment;
        record.source = wa;
        record.target = staging;
        Date now = record.date;
        for (String p : todo) {
            Entry e = wa.tree.get(p);
            Entry s = staging.tree.get(p);
            boolean forced = stagingMoved(e, s, branch);
            ensureParents(staging, p, user, wa);
            String fileComment = fileComments == null ? null : fileComments.get(p);
            Revision r = addRevision(branch, p, e, user, record, fileComment != null ? fileComment : comment);
            putInStaging(branch, p, e, r);
            e.baseBranch = branch;
            e.baseRevision = r.number;
            e.modified = false;
            Lock lock = branch.locks.get(p);
            if ((flags & FileSysHooks.SUBMIT_UNLOCK) != 0 && lock != null && lock.workarea == wa) {
                branch.locks.remove(p);
            }
            int type = e.kind == 3 ? 2 : s == null || s.kind == 3 ? 1 : 3;
            Record.Item item = new Record.Item(p, r, type);
            item.forced = forced;
            item.comment = r.comment;
            record.items.add(item);
        }
        store.records.put(record.id, record);
        staging.lastModified = now;
        branch.lastModified = now;
        return record;
    }

    /**
     * True when staging of branch no longer holds the version workarea entry e comes from: its copy s is of another
     * version, or it has none (s null) although e comes from a revision of this branch.
     */
    private static boolean stagingMoved(Entry e, Entry s, Branch branch) {
        return s == null ? e.baseRevision != 0 && e.baseBranch == branch : !sameVersion(e, s);
    }

    /**
     * Appends to branch's history of path a revision of e's content by user in record (comment as given); its
     * predecessor is what staging holds at path (else e's base).
     */
    static Revision addRevision(Branch branch, String p, Entry e, String user, Record record, String comment) {
        Entry s = branch.staging.tree.get(p);
        Revision r = new Revision(branch, p, branch.lastRevision(p) + 1);
        r.kind = e.kind;
        r.previousKind = e.previousKind;
        r.content = e.content.clone();
        r.eas.putAll(e.eas);
        r.target = e.target;
        r.date = record.date;
        r.user = user;
        r.submitRecordId = record.id;
        r.comment = comment;
        if (s != null && s.baseRevision != 0) {
            r.predecessorBranch = s.baseBranch;
            r.predecessorNumber = s.baseRevision;
        } else if (e.baseRevision != 0) {
            r.predecessorBranch = e.baseBranch;
            r.predecessorNumber = e.baseRevision;
        }
        List<Revision> list = branch.history.get(p);
        if (list == null) {
            list = new ArrayList<Revision>();
            branch.history.put(p, list);
        }
        list.add(r);
        return r;
    }

    /** Puts an unmodified copy of e made revision r at path p of branch's staging (a hole clears what is below). */
    static void putInStaging(Branch branch, String p, Entry e, Revision r) {
        Area staging = branch.staging;
        if (e.kind == 3) {
            for (String q : subtreePaths(staging, p)) {
                staging.tree.remove(q);
            }
        }
        Entry ns = e.copy();
        ns.modified = false;
        ns.privateToWorkarea = false;
        ns.baseBranch = branch;
        ns.baseRevision = r.number;
        staging.tree.put(p, ns);
    }

    // ---- update ----

    /** What an update did: its record (null if nothing copied) and the conflicts left alone. */
    static final class UpdateOutcome {
        /** The record, or null. */
        Record record;
        /** Results of the paths not copied because of conflicts. */
        final List<FileCmpResultImpl> notCopied = new ArrayList<FileCmpResultImpl>();
    }

    /**
     * Updates workarea target from source: paths null/empty = all; overwrite bits OVERWRITE_*;
     * updateDeletes propagates holes; acquireLocks locks the copied files for user. A file another user has locked in
     * the target is left alone unless the overwrite covers it.
     */
    static UpdateOutcome update(Area target, Area source, String[] paths, int overwrite, boolean updateDeletes,
                                boolean acquireLocks, String user) throws CSException {
        checkWritableArea(target);
        UpdateOutcome outcome = new UpdateOutcome();
        List<FileCmpResultImpl> results = compare(target, source, paths, -1, true);
        List<Record.Item> items = new ArrayList<Record.Item>();
        for (FileCmpResultImpl r : results) {
            String p = r.getAreaRelativePath().toString();
            int kind = r.getRelationshipKind();
            Entry mine = target.tree.get(p);
            Entry theirs = source.tree.get(p);
            boolean copy;
            boolean forced = false;
            if (kind == 0) {
                if (mine != null && theirs != null && mine.kind != 2 && theirs.kind != 2 && mine.modified
                    && sameContent(mine, theirs) && source.branch == target.branch && !theirs.modified) {
                    mine.modified = false;
                    mine.baseBranch = theirs.baseBranch;
                    mine.baseRevision = theirs.baseRevision;
                }
                continue;
            }
            if ((kind & CONFLICT) != 0) {
                copy = (overwrite & OVERWRITE_CONFLICTS) != 0;
                forced = copy;
                if (!copy) {
                    outcome.notCopied.add(r);
                }
            } else if ((kind & (NEWER_IN_THIS | ONLY_IN_THIS)) != 0) {
                copy = (kind & ONLY_IN_THIS) == 0 && (overwrite & OVERWRITE_MODIFIED) != 0;
                forced = copy;
            } else if ((kind & DELETED_IN_OTHER) != 0) {
                copy = updateDeletes;
            } else {
                copy = true;
            }
            if (!copy || theirs == null) {
                continue;
            }
            Lock lock = target.branch.locks.get(p);
            if (lock != null && lock.workarea == target && !lock.owner.equals(user) && !forced) {
                continue;
            }
            ensureParents(target, p, user, source);
            Entry ne = theirs.copy();
            ne.privateToWorkarea = false;
            if (source.branch != target.branch) {
                Entry own = mine != null ? mine : target.branch.staging.tree.get(p);
                ne.baseBranch = own == null ? null : own.baseBranch;
                ne.baseRevision = own == null ? 0 : own.baseRevision;
                ne.modified = true;
            }
            if (ne.kind == 3) {
                for (String q : subtreePaths(target, p)) {
                    target.tree.remove(q);
                }
            }
            if (ne.kind == 3 && (mine == null || mine.baseRevision == 0) && !ne.modified) {
                target.tree.remove(p);
            } else {
                target.tree.put(p, ne);
            }
            if (acquireLocks && ne.kind != 2 && ne.kind != 3 && lock == null) {
                target.branch.locks.put(p, new Lock(p, target, user, null));
            }
            int type = ne.kind == 3 ? 2 : mine == null || mine.kind == 3 ? 1 : 3;
            Record.Item item = new Record.Item(p, source.type == Area.WORKAREA ? null
                : revision(theirs.baseBranch, p, theirs.baseRevision), type);
            item.forced = forced;
            items.add(item);
        }
        if (!items.isEmpty()) {
            Store store = target.branch.store;
            Record real = new Record(store.newRecordId(false), false);
            real.user = user;
            real.source = source;
            real.target = target;
            real.items.addAll(items);
            store.records.put(real.id, real);
            target.lastModified = real.date;
            outcome.record = real;
        }
        return outcome;
    }

    // ---- editions, workareas, branches ----

    /** Deep copy of from's tree into to's (replacing it); copies are unmodified. */
    static void copyTree(Area from, Area to) {
        to.tree.clear();
        for (Map.Entry<String, Entry> me : from.tree.entrySet()) {
            Entry e = me.getValue().copy();
            e.modified = false;
            e.privateToWorkarea = false;
            to.tree.put(me.getKey(), e);
        }
    }

    /** Ids of the submit records into branch's staging not yet in any edition, oldest first. */
    static List<String> unpublishedSubmits(Branch branch) {
        Set<String> published = new HashSet<String>();
        for (Area e : branch.editions) {
            published.addAll(e.submitIds);
        }
        List<String> ids = new ArrayList<String>();
        for (Record r : branch.store.records.values()) {
            if (r.submit && r.target == branch.staging && !published.contains(r.id)) {
                ids.add(r.id);
            }
        }
        return ids;
    }

    /**
     * Publishes branch's staging as edition name; CSTrivialPublishException when nothing was submitted
     * since the last edition and !force; CSObjectAlreadyExistsException when the name is taken.
     */
    static Area publish(Branch branch, String name, String description, boolean force, String user)
        throws CSException {
        checkNotFrozen(branch);
        checkName(name);
        if (branch.findArea(Area.EDITION, name) != null) {
            throw new CSObjectAlreadyExistsException("edition " + name + " already exists in " + branch.vpath());
        }
        List<String> ids = unpublishedSubmits(branch);
        if (ids.isEmpty() && !force && !branch.editions.isEmpty()) {
            throw new CSTrivialPublishException("nothing was submitted to " + branch.vpath()
                + " since the last edition");
        }
        Area edition = new Area(branch, Area.EDITION, name);
        copyTree(branch.staging, edition);
        edition.description = description;
        edition.creator = user;
        edition.owner = user;
        edition.group = branch.group;
        edition.publishDate = new Date();
        edition.submitIds.addAll(ids);
        branch.editions.add(edition);
        branch.lastModified = edition.publishDate;
        return edition;
    }

    /** Creates workarea name on branch from edition base; owner/group names as given. */
    static Area createWorkarea(Branch branch, String name, String owner, String group, String description,
                               Area base) throws CSException {
        checkNotFrozen(branch);
        checkName(name);
        if (branch.workareas.containsKey(name)) {
            throw new CSObjectAlreadyExistsException("workarea " + name + " already exists in " + branch.vpath());
        }
        Area wa = new Area(branch, Area.WORKAREA, name);
        if (base != null) {
            copyTree(base, wa);
            wa.baseEdition = base.name;
        }
        wa.owner = owner;
        wa.group = group;
        wa.description = description;
        branch.workareas.put(name, wa);
        return wa;
    }

    /** A new branch (parent null = top level of store) with empty staging and no editions. */
    static Branch newBranch(Store store, Branch parent, String name, String owner, String group, String description,
                            int lockModel) throws CSException {
        checkName(name);
        List<Branch> level = parent == null ? store.branches : parent.children;
        for (Branch b : level) {
            if (b.name.equals(name)) {
                throw new CSObjectAlreadyExistsException("branch " + name + " already exists in "
                    + (parent == null ? store.vpath() : parent.vpath()));
            }
        }
        Branch b = new Branch(store, parent, name);
        b.owner = owner;
        b.group = group;
        b.description = description;
        b.lockModel = lockModel;
        b.staging = new Area(b, Area.STAGING, null);
        b.staging.owner = owner;
        b.staging.group = group;
        level.add(b);
        return b;
    }

    /** Creates sub-branch name of parent whose staging and INITIAL edition copy base. */
    static Branch createSubBranch(Branch parent, String name, String owner, String group, String description,
                                  Area base, int lockModel, String user) throws CSException {
        checkNotFrozen(parent);
        Branch b = newBranch(parent.store, parent, name, owner, group, description, lockModel);
        if (base != null) {
            copyTree(base, b.staging);
        }
        Area initial = new Area(b, Area.EDITION, "INITIAL");
        copyTree(b.staging, initial);
        initial.creator = user;
        initial.owner = user;
        initial.group = group;
        initial.publishDate = new Date();
        b.editions.add(initial);
        return b;
    }

    /**
     * Makes the configuration branch /iwconfig/&lt;path&gt; of the new content branch b as the seed and populate.xml
     * pairs show it: below the configuration branch of b's parent, owned by that one's owner, no group, lock model 0,
     * ACL not inherited, with the workarea iw-wa of the same owner. Nothing when b is itself a configuration branch,
     * when its parent has none, or when it exists.
     */
    static void createConfigBranch(Branch b, String user) throws CSException {
        Branch parent = b.store.findBranch(CONFIG_BRANCH + b.parent.path());
        if (b.path().startsWith(CONFIG_BRANCH + "/") || parent == null
            || b.store.findBranch(CONFIG_BRANCH + b.path()) != null) {
            return;
        }
        String description = "Configuration of " + b.path();
        Branch config = createSubBranch(parent, b.name, parent.owner, null, description,
            parent.lastEdition(), 0, user);
        config.inheritAcl = false;
        createWorkarea(config, "iw-wa", parent.owner, null, description + "'s workarea", config.editions.get(0));
    }

    // ---- locks ----

    /** Every lock of branch held in area (null = any workarea) on a path under dir. */
    static List<Lock> locksUnder(Branch branch, Area area, String dir) {
        List<Lock> result = new ArrayList<Lock>();
        for (Lock l : branch.locks.values()) {
            if ((area == null || l.workarea == area) && isUnder(l.path, dir)) {
                result.add(l);
            }
        }
        return result;
    }

    /** Moves the locks of area on from (and below it) to the same place under to. */
    static void moveLocks(Area area, String from, String to) {
        Branch branch = area.branch;
        List<Lock> moved = new ArrayList<Lock>();
        for (Iterator<Lock> it = branch.locks.values().iterator(); it.hasNext();) {
            Lock l = it.next();
            if (l.workarea == area && isUnder(l.path, from)) {
                it.remove();
                moved.add(l);
            }
        }
        for (Lock l : moved) {
            l.path = to + l.path.substring(from.length());
            if (!branch.locks.containsKey(l.path)) {
                branch.locks.put(l.path, l);
            }
        }
    }

    /** Drops the locks held in area on path and below it. */
    static void dropLocks(Area area, String path) {
        for (Iterator<Lock> it = area.branch.locks.values().iterator(); it.hasNext();) {
            Lock l = it.next();
            if (l.workarea == area && isUnder(l.path, path)) {
                it.remove();
            }
        }
    }
}
