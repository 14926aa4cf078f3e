/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSFileCmpResult, per-path comparison result.
 */
package com.melvaza.cssdk.filesys;

/**
 * Per-path comparison result.
 */
public interface CSFileCmpResult {
    /** Compared path. */
    CSAreaRelativePath getAreaRelativePath();

    /** Bit set describing the difference (see constants). */
    int getRelationshipKind();

    /** Exists only in this area. */
    boolean isOnlyInThis();

    /** Exists only in the other area. */
    boolean isOnlyInOther();

    /** Other has a later revision. */
    boolean isNewerInOther();

    /** Both changed since their common revision. */
    boolean isConflict();

    /** Hole in this area. */
    boolean isDeletedInThis();

    /** Hole in the other area. */
    boolean isDeletedInOther();

    /** Path does not exist in either. */
    boolean isInvalidPath();
}
