/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSDataType, enum-like: data type of a query
 * attribute.
 */
package com.melvaza.cssdk.common.query;

/**
 * Enum-like: data type of a query attribute.
 */
public final class CSDataType {
    /** Compare as text (default). */
    public static final CSDataType STRING = new CSDataType("string");

    /** Compare as long. */
    public static final CSDataType INTEGER = new CSDataType("integer");

    /** Compare as date (yyyyMMddHHmm or millis). */
    public static final CSDataType DATE = new CSDataType("date");

    private final String name;

    private CSDataType(String name) {
        this.name = name;
    }

    /** The wire name of the constant. */
    public String toString() {
        return name;
    }
}
