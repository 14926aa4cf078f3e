/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSIterator, java.util.Iterator over query results
 * plus total size.
 */
package com.melvaza.cssdk.common;

/**
 * Java.util.Iterator over query results plus total size.
 */
public interface CSIterator extends java.util.Iterator {
    /** Java.util.Iterator contract. */
    boolean hasNext();

    /** Next element (type depends on producer). */
    Object next();

    /** Total number of matches before paging (offset/max). */
    long getTotalSize();
}
