/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSQuery, selector + constraint + order;
 * toString() is the query XML.
 */
package com.melvaza.cssdk.common.query;

/**
 * Selector + constraint + order; toString() is the query XML.
 */
public class CSQuery {
    /** Constraint/orderBy may be null; toString() gives the query XML that the SDK query methods accept. */
    public CSQuery(CSSelector selector, CSConstraint constraint, CSOrderBy orderBy) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
