/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSAndConstraint, conjunction.
 */
package com.melvaza.cssdk.common.query;

/**
 * Conjunction.
 */
public class CSAndConstraint extends CSConstraint {
    /** All must hold. */
    public CSAndConstraint(CSConstraint[] constraints) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
