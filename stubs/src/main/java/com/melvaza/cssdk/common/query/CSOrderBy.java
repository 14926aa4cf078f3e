/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSOrderBy, list of sort keys.
 */
package com.melvaza.cssdk.common.query;

/**
 * List of sort keys.
 */
public class CSOrderBy {
    /** Sort keys, first is primary. */
    public CSOrderBy(CSOrderAttribute[] attributes) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
