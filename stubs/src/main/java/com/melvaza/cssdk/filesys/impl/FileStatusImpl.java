/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSFileStatus, the predecessor link of a
 * revision.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileStatus;

/**
 * Predecessor link: the previous revision.
 */
class FileStatusImpl implements CSFileStatus {
    private final CSFile file;

    FileStatusImpl(CSFile file) {
        this.file = file;
    }

    /** The predecessor revision. */
    public CSFile getFile() throws CSException {
        return file;
    }
}
