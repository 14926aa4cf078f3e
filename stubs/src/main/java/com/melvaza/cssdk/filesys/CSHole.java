/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSHole, marker of a deleted file.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Marker of a deleted file.
 */
public interface CSHole extends CSFile {
    /** Node kind the deleted file had (1, 2, 4, 5, 6, 7). */
    int getPreviousKind() throws CSException;

    /** The file this hole's path was moved or renamed to in its area, or null (a plain delete). */
    CSFile getCorrespondingFile() throws CSException;
}
