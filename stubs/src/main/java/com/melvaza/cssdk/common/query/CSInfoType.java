/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSInfoType, enum-like: where a query attribute
 * comes from.
 */
package com.melvaza.cssdk.common.query;

/**
 * Enum-like: where a query attribute comes from.
 */
public final class CSInfoType {
    /** Built-in attribute (name, kind, owner, ...). */
    public static final CSInfoType STANDARD = new CSInfoType("standard");

    /** Extended attribute of a file. */
    public static final CSInfoType EXTENDED = new CSInfoType("extended");

    /** Boolean: caller may perform the named operation. */
    public static final CSInfoType PERMISSION = new CSInfoType("permission");

    private final String name;

    private CSInfoType(String name) {
        this.name = name;
    }

    /** The wire name of the constant. */
    public String toString() {
        return name;
    }
}
