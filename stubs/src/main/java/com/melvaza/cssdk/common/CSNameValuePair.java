/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSNameValuePair, immutable name/value pair.
 */
package com.melvaza.cssdk.common;

/**
 * Immutable name/value pair.
 */
public class CSNameValuePair {
    private final String name;
    private final String value;

    /** Immutable pair. */
    public CSNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Name. */
    public String getName() {
        return name;
    }

    /** Value. */
    public String getValue() {
        return value;
    }

    /** "name=value". */
    public String toString() {
        return name + "=" + value;
    }
}
