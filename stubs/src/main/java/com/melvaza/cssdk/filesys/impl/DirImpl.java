/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSDir, a directory (also the root directory of
 * an area).
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.impl.QueryEngine;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSSortKey;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Entry;
import com.melvaza.cssdk.impl.ListCSIterator;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.Lock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A directory handle. The root directory of an area has the area's vpath (kind 2, same node as the area).
 */
public class DirImpl extends FileImpl implements CSDir {
    /** Query attribute name of each CSSortKey code 0..24 (as the UI's file queries name them). */
    private static final String[] SORT_ATTRIBUTES = {
        null, "name", "size", "contentModificationDate", "attributeModificationDate", "lastModifier", "owner",
        "group", "isNonDeletedDir", "isNonDeletedSymlink", "isDeleted", "locked", "modified", "privateToWorkarea",
        "isDeletedDir", "isDeletedOrNonDeletedDir", "isDeletedSymlink", "isDeletedOrNonDeletedSymlink",
        "creationDate", "lockOwner", "lockCreator", "lockAreaName", "lockComment", "creator", "lockCreationDate",
    };

    /** Handle of the directory at vpath, seen through client. */
    public DirImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** 2 (also for the root directory of an area). */
    public int getKind() throws CSException {
        Location loc = locate();
        return isRootDir(loc) ? 2 : loc.getKind();
    }

    /** New subdirectory; CSObjectAlreadyExistsException / CSInvalidNameException. */
    public CSDir createChildDirectory(String name) throws CSException {
        return (CSDir) createChild(name, 2);
    }

    /** New empty file. */
    public CSSimpleFile createChildSimpleFile(String name) throws CSException {
        return (CSSimpleFile) createChild(name, 1);
    }

    private CSFile createChild(String name, int kind) throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            if (!FileSysModel.isDir(loc.area, loc.relPath)) {
                throw new CSObjectNotFoundException("not a directory: " + getVPath());
            }
            FileSysModel.checkName(name);
            String path = FileSysModel.join(loc.relPath, name);
            create(loc.area, path, kind, getClient().getUserName());
            return FileSysModel.fileHandle(getClient(), loc.area, path);
        }
    }

    /**
     * Creates an empty file or dir at path of workarea area as user: the parent dir must exist; an existing entry
     * gives CSObjectAlreadyExistsException, except a hole, which the new entry replaces (keeping its base revision).
     */
    static void create(Area area, String path, int kind, String user) throws CSException {
        if (!FileSysModel.isDir(area, FileSysModel.parentPath(path))) {
            throw new CSObjectNotFoundException("no such directory: " + FileSysModel.parentPath(path));
        }
        Entry old = area.tree.get(path);
        if (old != null && old.kind != 3) {
            throw new CSObjectAlreadyExistsException(path + " already exists in " + area.name);
        }
        Entry e = new Entry(kind, user);
        e.group = area.group;
        if (old != null) {
            e.baseBranch = old.baseBranch;
            e.baseRevision = old.baseRevision;
        }
        FileSysModel.touch(area, e, user, true);
        area.tree.put(path, e);
    }

    /** Paths of the direct children of this dir (holes included); none for a revision. */
    private static List<String> childPaths(Location loc) {
        return loc.revision != null ? new ArrayList<String>() : FileSysModel.childPaths(loc.area, loc.relPath);
    }

    /** Direct children (CSFile) matching the CSQuery XML, paged (max -1 = all). */
    public CSIterator getFiles(String query, int offset, int max) throws CSException {
        List<CSFile> items = new ArrayList<CSFile>();
        synchronized (getServer()) {
            Location loc = locate();
            for (String path : childPaths(loc)) {
                items.add(FileSysModel.fileHandle(getClient(), loc.area, path));
            }
        }
        return QueryEngine.select(items, query, FileAttributes.INSTANCE, offset, max);
    }

    /**
     * Direct children whose kind bit is in fileTypes (1 simple file, 2 hole, 4 dir, 8 symlink), the name regex applied
     * to the kinds in regexFileTypes (null = none), sorted by sortKeys, paged.
     */
    public CSIterator getFiles(int fileTypes, CSSortKey[] sortKeys, int regexFileTypes, String nameRegex, int offset,
                               int max) throws CSException {
        Pattern p = null;
        if (nameRegex != null && nameRegex.length() > 0) {
            try {
                p = Pattern.compile(nameRegex);
            } catch (PatternSyntaxException e) {
                throw new CSException(1, "invalid name pattern '" + nameRegex + "': " + e.getDescription());
            }
        }
        List<CSFile> items = new ArrayList<CSFile>();
        synchronized (getServer()) {
            Location loc = locate();
            for (String path : childPaths(loc)) {
                int bit = typeBit(loc.area.tree.get(path).kind);
                if ((fileTypes & bit) == 0) {
                    continue;
                }
                if (p != null && (regexFileTypes & bit) != 0
                    && !p.matcher(path.substring(path.lastIndexOf('/') + 1)).find()) {
                    continue;
                }
                items.add(FileSysModel.fileHandle(getClient(), loc.area, path));
            }
        }
        sort(items, sortKeys);
        return ListCSIterator.page(items, offset, max);
    }

    /** The getFiles type bit of a node kind: 1 simple file, 2 hole, 4 dir, 8 symlink. */
    private static int typeBit(int kind) {
        switch (kind) {
            case 2:
                return 4;
            case 3:
                return 2;
            case 4:
                return 8;
            default:
                return 1;
        }
    }

    /** Sorts files by the CSSortKey codes (attribute values of FileAttributes; missing values first). */
    private static void sort(List<CSFile> items, final CSSortKey[] sortKeys) throws CSException {
        if (sortKeys == null || sortKeys.length == 0 || items.size() < 2) {
            return;
        }
        final List<Object[]> rows = new ArrayList<Object[]>();
        for (CSFile f : items) {
            Object[] row = new Object[sortKeys.length + 1];
            for (int k = 0; k < sortKeys.length; k++) {
                int code = sortKeys[k].getSortAttribute();
                String name = code > 0 && code < SORT_ATTRIBUTES.length ? SORT_ATTRIBUTES[code] : null;
                row[k] = name == null ? null : FileAttributes.INSTANCE.getAttribute(f, name, CSInfoType.STANDARD);
            }
            row[sortKeys.length] = f;
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            @SuppressWarnings("unchecked")
            public int compare(Object[] a, Object[] b) {
                for (int k = 0; k < sortKeys.length; k++) {
                    Object x = a[k];
                    Object y = b[k];
                    int r;
                    if (x == null || y == null) {
                        r = x == null ? (y == null ? 0 : -1) : 1;
                    } else if (x instanceof Comparable && x.getClass() == y.getClass()) {
                        r = ((Comparable<Object>) x).compareTo(y);
                    } else {
                        r = x.toString().compareTo(y.toString());
                    }
                    if (r != 0) {
                        return sortKeys[k].isAscending() ? r : -r;
                    }
                }
                return 0;
            }
        });
        items.clear();
        for (Object[] row : rows) {
            items.add((CSFile) row[sortKeys.length]);
        }
    }

    /**
     * Locked files under the dir matching query, paged: in a workarea the locks held there, elsewhere every lock of
     * the branch (the locked copy in its workarea).
     */
    public CSIterator getLockedFiles(String query, boolean expandNewFolders, int offset, int max) throws CSException {
        List<CSFile> items = new ArrayList<CSFile>();
        synchronized (getServer()) {
            Location loc = locate();
            Area holder = loc.area.type == Area.WORKAREA ? loc.area : null;
            for (Lock l : FileSysModel.locksUnder(loc.branch, holder, loc.relPath)) {
                items.add(FileSysModel.fileHandle(getClient(), l.workarea, l.path));
            }
        }
        return QueryEngine.select(items, query, FileAttributes.INSTANCE, offset, max);
    }

    /** Modified files under the dir matching query, paged (expandNewFolders as for the array form). */
    public CSIterator getModifiedFiles(String query, int expandNewFolders, int offset, int max) throws CSException {
        List<CSFile> items;
        synchronized (getServer()) {
            items = modified(locate(), null, expandNewFolders);
        }
        return QueryEngine.select(items, query, FileAttributes.INSTANCE, offset, max);
    }

    /**
     * All modified files below (onlyByCurrentUser: last changed by the caller); expandNewFolders 0 lists a new folder
     * as one entry, 1 the folder and its contents, 2 only its contents.
     */
    public CSFile[] getModifiedFiles(boolean onlyByCurrentUser, int expandNewFolders) throws CSException {
        synchronized (getServer()) {
            List<CSFile> items = modified(locate(), onlyByCurrentUser ? getClient().getUserName() : null,
                expandNewFolders);
            return items.toArray(new CSFile[items.size()]);
        }
    }

    private List<CSFile> modified(Location loc, String user, int expandNewFolders) {
        List<CSFile> result = new ArrayList<CSFile>();
        if (loc.revision != null || loc.area.type != Area.WORKAREA) {
            return result;
        }
        List<String> newFolders = new ArrayList<String>();
        for (String p : FileSysModel.subtreePaths(loc.area, loc.relPath)) {
            Entry e = loc.area.tree.get(p);
            if (!e.modified || user != null && !user.equals(e.lastModifier)) {
                continue;
            }
            boolean insideNew = false;
            for (String f : newFolders) {
                insideNew |= FileSysModel.isUnder(p, f);
            }
            if (insideNew && expandNewFolders == 0) {
                continue;
            }
            boolean newFolder = e.kind == 2 && e.baseRevision == 0;
            if (newFolder) {
                newFolders.add(p);
                if (expandNewFolders == 2) {
                    continue;
                }
            }
            result.add(FileSysModel.fileHandle(getClient(), loc.area, p));
        }
        return result;
    }
}
