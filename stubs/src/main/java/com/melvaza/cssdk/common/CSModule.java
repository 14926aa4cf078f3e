/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSModule, installed module descriptor (only
 * sorted by name).
 */
package com.melvaza.cssdk.common;

/**
 * Installed module descriptor (only sorted by name).
 */
public interface CSModule {
    /** Display name of an installed module. */
    String getVisibleName();
}
