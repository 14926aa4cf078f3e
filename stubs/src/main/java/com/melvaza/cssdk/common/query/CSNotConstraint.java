/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSNotConstraint, negation.
 */
package com.melvaza.cssdk.common.query;

/**
 * Negation.
 */
public class CSNotConstraint extends CSConstraint {
    /** Negation. */
    public CSNotConstraint(CSConstraint constraint) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
