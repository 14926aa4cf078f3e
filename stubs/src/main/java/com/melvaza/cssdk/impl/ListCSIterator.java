/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSIterator over a materialised list.
 */
package com.melvaza.cssdk.impl;

import com.melvaza.cssdk.common.CSIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A CSIterator over a list computed in advance, with the total number of matches before paging.
 */
public class ListCSIterator implements CSIterator {
    private final List<?> items;
    private final long totalSize;
    private int next;

    /** Iterates items; the total size is their number. */
    public ListCSIterator(List<?> items) {
        this(items, items.size());
    }

    /** Iterates items (one page) of totalSize matches. */
    public ListCSIterator(List<?> items, long totalSize) {
        this.items = items;
        this.totalSize = totalSize;
    }

    /** One page of all: items offset .. offset+max-1 (max &lt; 0 = all from offset); total size = all.size(). */
    public static ListCSIterator page(List<?> all, int offset, int max) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = max < 0 ? all.size() : (int) Math.min((long) from + max, all.size());
        List<Object> page = new ArrayList<Object>(all.subList(from, to));
        return new ListCSIterator(Collections.unmodifiableList(page), all.size());
    }

    /** java.util.Iterator contract. */
    public boolean hasNext() {
        return next < items.size();
    }

    /** Next element. */
    public Object next() {
        if (next >= items.size()) {
            throw new NoSuchElementException();
        }
        return items.get(next++);
    }

    /** Not supported. */
    public void remove() {
        throw new UnsupportedOperationException("remove");
    }

    /** Total number of matches before paging. */
    public long getTotalSize() {
        return totalSize;
    }
}
