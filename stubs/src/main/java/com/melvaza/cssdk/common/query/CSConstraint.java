/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSConstraint, base of query constraints.
 */
package com.melvaza.cssdk.common.query;

/**
 * Base of query constraints.
 */
public abstract class CSConstraint {
}
