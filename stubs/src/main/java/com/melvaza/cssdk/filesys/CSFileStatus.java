/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSFileStatus, predecessor link of a revision.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Predecessor link of a revision.
 */
public interface CSFileStatus {
    /** The predecessor revision. */
    CSFile getFile() throws CSException;
}
