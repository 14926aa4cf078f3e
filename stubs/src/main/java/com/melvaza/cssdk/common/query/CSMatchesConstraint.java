/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSMatchesConstraint, attribute matches a wildcard
 * pattern.
 */
package com.melvaza.cssdk.common.query;

/**
 * Attribute matches a wildcard pattern.
 */
public class CSMatchesConstraint extends CSConstraint {
    /** Attribute matches a * / ? wildcard pattern. */
    public CSMatchesConstraint(String name, String pattern, CSAttributeCase attrCase) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
