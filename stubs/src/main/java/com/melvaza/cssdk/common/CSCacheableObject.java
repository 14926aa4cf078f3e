/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSCacheableObject, objects whose cached state can
 * be dropped.
 */
package com.melvaza.cssdk.common;

/**
 * Objects whose cached state can be dropped.
 */
public interface CSCacheableObject {
    /** Drop any cached state so the next read sees the store (no-op in-process). */
    void invalidateCache();
}
