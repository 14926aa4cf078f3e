/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSOrConstraint, disjunction.
 */
package com.melvaza.cssdk.common.query;

/**
 * Disjunction.
 */
public class CSOrConstraint extends CSConstraint {
    /** Any must hold. */
    public CSOrConstraint(CSConstraint[] constraints) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
