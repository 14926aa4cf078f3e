/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSortKey, listing sort key.
 */
package com.melvaza.cssdk.filesys;

/**
 * Listing sort key: attribute code (1 name, 2 size, 3 contentModificationDate, ..., 15 containers first, 100
 * extended attribute, -1 invalid) and order.
 */
public class CSSortKey {
    private final int sortAttribute;
    private final boolean ascending;

    /** Attribute code (1 name, 2 size, ..., 15 containers first, 100 extended attribute, -1 invalid). */
    public CSSortKey(int sortAttribute, boolean ascending) {
        this.sortAttribute = sortAttribute;
        this.ascending = ascending;
    }

    /** Code given. */
    public int getSortAttribute() {
        return sortAttribute;
    }

    /** Order. */
    public boolean isAscending() {
        return ascending;
    }
}
