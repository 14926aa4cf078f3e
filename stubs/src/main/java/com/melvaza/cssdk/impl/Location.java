/*
 * Stand-in for the content server's client SDK (in-process stand-in): a vpath resolved against the in-memory store.
 */
package com.melvaza.cssdk.impl;

import com.melvaza.cssdk.filesys.CSVPath;

/**
 * What a vpath names in the store, filled from the top down: store, branch, placeholder or area, then the entry (or
 * revision) at the area-relative path. Made by {@link Server#locate(CSVPath)}; a snapshot, not kept.
 */
public final class Location {
    /** Node kind of the workarea placeholder <code>&lt;branch&gt;/WORKAREA</code>. */
    public static final int WORKAREA_PLACEHOLDER = 16;
    /** Node kind of the edition placeholder <code>&lt;branch&gt;/EDITION</code>. */
    public static final int EDITION_PLACEHOLDER = 14;

    /** The server. */
    public final Server server;
    /** The vpath, qualified with the server name. */
    public final CSVPath vpath;
    /** Store, null for the root. */
    public Store store;
    /** Branch, null above branch level. */
    public Branch branch;
    /** 14 or 16 when the vpath names a placeholder, else 0. */
    public int placeholder;
    /** Area, null outside areas. */
    public Area area;
    /** Area-relative path ("" = the area itself), null outside areas; without the ";n" suffix of a revision. */
    public String relPath;
    /** Entry at relPath (null for the area itself and for revisions). */
    public Entry entry;
    /** Revision when the vpath names one (<code>&lt;branch&gt;/STAGING/&lt;path&gt;;&lt;n&gt;</code>), else null. */
    public Revision revision;

    Location(Server server, CSVPath vpath) {
        this.server = server;
        this.vpath = vpath;
    }

    /**
     * Node kind code: 13 root, 8 store, 9 branch, 14/16 placeholders, 10 workarea, 11 edition, 12 staging, else the
     * entry's (or revision's) kind (1 file, 2 dir, 3 hole, 4 symlink, 5-7 XML files).
     */
    public int getKind() {
        if (revision != null) {
            return revision.kind;
        }
        if (entry != null) {
            return entry.kind;
        }
        if (area != null) {
            return area.kind();
        }
        if (placeholder != 0) {
            return placeholder;
        }
        if (branch != null) {
            return 9;
        }
        return store != null ? 8 : 13;
    }

    /**
     * The model node holding the named node's data (owner, ACL, flags): the entry, else the area (also for its root
     * dir), else the branch (also for its placeholders), else the store, else the server root; null for a revision.
     */
    public ModelNode target() {
        if (revision != null) {
            return null;
        }
        if (entry != null) {
            return entry;
        }
        if (area != null) {
            return area;
        }
        if (branch != null) {
            return branch;
        }
        return store != null ? store : server.root;
    }

    /**
     * The parent of {@link #target()}, the node it inherits from: entry → parent dir entry → area → branch → parent
     * branch → store → root; null above the root (and for revisions).
     */
    public ModelNode parentTarget() {
        if (revision != null) {
            return null;
        }
        if (entry != null) {
            int i = relPath.lastIndexOf('/');
            while (i > 0) {
                Entry dir = area.tree.get(relPath.substring(0, i));
                if (dir != null) {
                    return dir;
                }
                i = relPath.lastIndexOf('/', i - 1);
            }
            return area;
        }
        if (area != null) {
            return branch;
        }
        if (branch != null) {
            return branch.parent != null ? branch.parent : store;
        }
        return store != null ? server.root : null;
    }
}
