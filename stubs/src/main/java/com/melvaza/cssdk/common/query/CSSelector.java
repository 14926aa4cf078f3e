/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSelector, list of selected attributes.
 */
package com.melvaza.cssdk.common.query;

/**
 * List of selected attributes.
 */
public class CSSelector {
    /** Attributes to return. */
    public CSSelector(CSSelectorAttribute[] attributes) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
