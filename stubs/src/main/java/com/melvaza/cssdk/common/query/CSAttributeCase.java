/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSAttributeCase, enum-like: case handling of a
 * query attribute.
 */
package com.melvaza.cssdk.common.query;

/**
 * Enum-like: case handling of a query attribute.
 */
public final class CSAttributeCase {
    /** Case sensitive. */
    public static final CSAttributeCase DEFAULT = new CSAttributeCase("default");

    /** Ignore case. */
    public static final CSAttributeCase INSENSITIVE = new CSAttributeCase("insensitive");

    private final String name;

    private CSAttributeCase(String name) {
        this.name = name;
    }

    /** The wire name of the constant. */
    public String toString() {
        return name;
    }
}
