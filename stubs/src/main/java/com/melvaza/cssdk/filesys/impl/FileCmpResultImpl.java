/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSFileCmpResult, the comparison result of one
 * path.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFileCmpResult;

/**
 * Comparison result of one path of "this" area with the "other" area: relationship bits 0x01 newer in this, 0x02
 * newer in other, 0x04 only in this, 0x08 only in other, 0x10 deleted in this, 0x20 deleted in other, 0x40 conflict
 * (0 = identical). A deletion also carries the newer bit of its side, a conflict both newer bits.
 */
class FileCmpResultImpl implements CSFileCmpResult {
    private final CSAreaRelativePath path;
    private final int kind;
    private final boolean invalid;

    FileCmpResultImpl(String path, int kind, boolean invalid) {
        this.path = new CSAreaRelativePath(path);
        this.kind = kind;
        this.invalid = invalid;
    }

    /** Compared path. */
    public CSAreaRelativePath getAreaRelativePath() {
        return path;
    }

    /** Bit set describing the difference. */
    public int getRelationshipKind() {
        return kind;
    }

    /** Exists only in this area. */
    public boolean isOnlyInThis() {
        return (kind & FileSysModel.ONLY_IN_THIS) != 0;
    }

    /** Exists only in the other area. */
    public boolean isOnlyInOther() {
        return (kind & FileSysModel.ONLY_IN_OTHER) != 0;
    }

    /** The other area holds a later change. */
    public boolean isNewerInOther() {
        return (kind & FileSysModel.NEWER_IN_OTHER) != 0;
    }

    /** Both changed since their common revision. */
    public boolean isConflict() {
        return (kind & FileSysModel.CONFLICT) != 0;
    }

    /** Hole in this area. */
    public boolean isDeletedInThis() {
        return (kind & FileSysModel.DELETED_IN_THIS) != 0;
    }

    /** Hole in the other area. */
    public boolean isDeletedInOther() {
        return (kind & FileSysModel.DELETED_IN_OTHER) != 0;
    }

    /** Path does not exist in either area. */
    public boolean isInvalidPath() {
        return invalid;
    }

    /** "path (kind 0x..)". */
    public String toString() {
        return path + " (kind 0x" + Integer.toHexString(kind) + (invalid ? ", invalid path" : "") + ")";
    }
}
