/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSOperator, enum-like: comparison operator.
 */
package com.melvaza.cssdk.common.query;

/**
 * Enum-like: comparison operator.
 */
public final class CSOperator {
    /** Value equal. */
    public static final CSOperator EQUALS = new CSOperator("eq");

    /** Value not equal. */
    public static final CSOperator NOT_EQUALS = new CSOperator("ne");

    private final String name;

    private CSOperator(String name) {
        this.name = name;
    }

    /** The wire name of the constant. */
    public String toString() {
        return name;
    }
}
