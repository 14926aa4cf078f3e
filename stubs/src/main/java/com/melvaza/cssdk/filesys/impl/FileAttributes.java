/*
 * Stand-in for the content server's client SDK (in-process stand-in): the query attribute values of files and
 * workareas for QueryEngine.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.impl.QueryEngine;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Entry;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.Lock;
import com.melvaza.cssdk.impl.Revision;

/**
 * Attribute values of file and workarea handles for query evaluation. Files: name, kind (query codes, see
 * {@link #queryKind}), size, areaRelativePath, vpath, modified, locked, lockOwner, lockComment, lockCreationDate,
 * lockAreaName, lockCreator, lastModifier, owner, group, creator, creationDate, contentModificationDate, attributeModificationDate, revisionNumber, isDeleted,
 * isDeletedDir, isDeletedSymlink, isNonDeletedDir, isNonDeletedSymlink, isDeletedOrNonDeletedDir,
 * isDeletedOrNonDeletedSymlink, isEmptyDirNotInStaging, privateToWorkarea, readable, canEdit; any other name (and
 * info type extended) is an extended attribute. Workareas: name, vpath, label, objectID, branchID, owner, creator,
 * group, description, creationDate, modificationDate, readable, baseEditionName. Info type permission: whether the
 * caller may perform the named operation on the node.
 */
final class FileAttributes implements QueryEngine.AttributeSource {
    /** The source of every list of CSFile handles. */
    static final FileAttributes INSTANCE = new FileAttributes();

    private FileAttributes() {
    }

    /** Value of the attribute name of item (a node handle). */
    public Object getAttribute(Object item, String name, CSInfoType infoType) throws CSException {
        NodeImpl node = (NodeImpl) item;
        CSClientImpl client = node.getClient();
        if (CSInfoType.PERMISSION.equals(infoType)) {
            return Boolean.valueOf(AccessHooks.isPermitted(client, (CSNode) node, name));
        }
        synchronized (client.getServer()) {
            Location loc = client.getServer().locate(node.getVPath());
            if (loc == null) {
                return null;
            }
            if (loc.area != null && loc.relPath.length() == 0 && node instanceof AreaImpl) {
                return areaAttribute(node, loc.area, name, infoType);
            }
            return fileAttribute(node, loc, name, infoType);
        }
    }

    /**
     * The "kind" query attribute of a node kind: 1 simple file, 2 dir, 3 symlink, 4 XML category, 5 XML document, 6
     * XML component, 0 hole (the codes the UI's file queries compare, filesys/query/FSQuery; holes are told by
     * isDeleted).
     */
    static int queryKind(int kind) {
        switch (kind) {
            case 3:
                return 0;
            case 4:
                return 3;
            case 7:
                return 4;
            default:
                return kind;
        }
    }

    private static Object areaAttribute(NodeImpl node, Area a, String name, CSInfoType infoType)
        throws CSException {
        if (CSInfoType.EXTENDED.equals(infoType)) {
            return null;
        }
        if ("name".equals(name) || "label".equals(name)) {
            return a.name;
        }
        if ("vpath".equals(name) || "objectID".equals(name)) {
            return a.vpath();
        }
        if ("branchID".equals(name)) {
            return a.branch.vpath();
        }
        if ("owner".equals(name) || "creator".equals(name)) {
            return a.owner;
        }
        if ("group".equals(name)) {
            return a.group;
        }
        if ("description".equals(name)) {
            return a.description;
        }
        if ("creationDate".equals(name)) {
            return a.created;
        }
        if ("modificationDate".equals(name)) {
            return a.lastModified;
        }
        if ("readable".equals(name)) {
            return Boolean.valueOf(AccessHooks.isReadable(node.getClient(), (CSNode) node));
        }
        if ("baseEditionName".equals(name)) {
            return a.baseEdition;
        }
        return null;
    }

    private static Object fileAttribute(NodeImpl node, Location loc, String name, CSInfoType infoType)
        throws CSException {
        Entry e = loc.entry;
        Revision r = loc.revision;
        boolean root = e == null && r == null;
        int kind = r != null ? r.kind : e != null ? e.kind : 2;
        int previousKind = r != null ? r.previousKind : e != null ? e.previousKind : 0;
        if (CSInfoType.EXTENDED.equals(infoType)) {
            return r != null ? r.eas.get(name) : e != null ? e.eas.get(name) : null;
        }
        Lock lock = r != null || root ? null : loc.branch.locks.get(loc.relPath);
        boolean deleted = kind == 3;
        if ("name".equals(name)) {
            return root ? loc.area.name : loc.relPath.substring(loc.relPath.lastIndexOf('/') + 1);
        }
        if ("kind".equals(name)) {
            return Integer.valueOf(queryKind(kind));
        }
        if ("size".equals(name)) {
            return Long.valueOf(r != null ? r.content.length : e != null ? e.content.length : 0);
        }
        if ("areaRelativePath".equals(name)) {
            return loc.relPath;
        }
        if ("vpath".equals(name)) {
            return node.getVPath().toString();
        }
        if ("modified".equals(name)) {
            return Boolean.valueOf(e != null && e.modified);
        }
        if ("locked".equals(name)) {
            return Boolean.valueOf(lock != null);
        }
        if ("lockOwner".equals(name)) {
            return lock == null ? null : lock.owner;
        }
        if ("lockCreator".equals(name)) {
            return lock == null ? null : lock.creator;
        }
        if ("lockComment".equals(name)) {
            return lock == null ? null : lock.comment;
        }
        if ("lockCreationDate".equals(name)) {
            return lock == null ? null : lock.date;
        }
        if ("lockAreaName".equals(name)) {
            return lock == null ? null : lock.workarea.name;
        }
        if ("lastModifier".equals(name)) {
            return r != null ? r.user : e != null ? e.lastModifier : loc.area.owner;
        }
        if ("owner".equals(name) || "creator".equals(name)) {
            return r != null ? r.user : e != null ? e.owner : loc.area.owner;
        }
        if ("group".equals(name)) {
            return r != null ? null : e != null ? e.group : loc.area.group;
        }
        if ("creationDate".equals(name)) {
            return r != null ? r.date : e != null ? e.created : loc.area.created;
        }
        if ("contentModificationDate".equals(name)) {
            return r != null ? r.date : e != null ? e.contentModified : loc.area.lastModified;
        }
        if ("attributeModificationDate".equals(name)) {
            return r != null ? r.date : e != null ? e.attrModified : loc.area.lastModified;
        }
        if ("revisionNumber".equals(name)) {
            return Long.valueOf(r != null ? r.number : e != null ? e.baseRevision : 0);
        }
        if ("isDeleted".equals(name)) {
            return Boolean.valueOf(deleted);
        }
        if ("isDeletedDir".equals(name)) {
            return Boolean.valueOf(deleted && previousKind == 2);
        }
        if ("isDeletedSymlink".equals(name)) {
            return Boolean.valueOf(deleted && previousKind == 4);
        }
        if ("isNonDeletedDir".equals(name)) {
            return Boolean.valueOf(kind == 2);
        }
        if ("isNonDeletedSymlink".equals(name)) {
            return Boolean.valueOf(kind == 4);
        }
        if ("isDeletedOrNonDeletedDir".equals(name)) {
            return Boolean.valueOf(kind == 2 || deleted && previousKind == 2);
        }
        if ("isDeletedOrNonDeletedSymlink".equals(name)) {
            return Boolean.valueOf(kind == 4 || deleted && previousKind == 4);
        }
        if ("isEmptyDirNotInStaging".equals(name)) {
            boolean empty = kind == 2 && !root && FileSysModel.childPaths(loc.area, loc.relPath).isEmpty();
            Entry s = root ? null : loc.branch.staging.tree.get(loc.relPath);
            return Boolean.valueOf(empty && (s == null || s.kind != 2));
        }
        if ("privateToWorkarea".equals(name)) {
            return Boolean.valueOf(e != null && e.privateToWorkarea);
        }
        if ("readable".equals(name)) {
            return Boolean.valueOf(AccessHooks.isReadable(node.getClient(), (CSNode) node));
        }
        if ("canEdit".equals(name)) {
            return Boolean.valueOf(node instanceof FileImpl && ((FileImpl) node).isWritable());
        }
        return r != null ? r.eas.get(name) : e != null ? e.eas.get(name) : null;
    }
}
