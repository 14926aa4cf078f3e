/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSNameSizePair, extended-attribute name with
 * value size.
 */
package com.melvaza.cssdk.common;

/**
 * Extended-attribute name with value size.
 */
public class CSNameSizePair {
    private final String name;
    private final long size;

    /** A name with the size in bytes of its value. */
    public CSNameSizePair(String name, long size) {
        this.name = name;
        this.size = size;
    }

    /** Extended attribute name. */
    public String getName() {
        return name;
    }

    /** "name (size)". */
    public String toString() {
        return name + " (" + size + ")";
    }
}
