/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUpdateResult, result of a workarea update.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Result of a workarea update.
 */
public interface CSUpdateResult {
    /** Record written (null if nothing copied). */
    CSUpdateRecord getUpdateRecord() throws CSException;

    /** Paths that were not copied (conflicts), as comparison results. */
    CSFileCmpResult[] getResultOfUpdate() throws CSException;
}
