/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSWorkarea, private, writable copy of a branch.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;

/**
 * Private, writable copy of a branch.
 */
public interface CSWorkarea extends CSArea {
    /** New empty file, parent dirs must exist. */
    CSSimpleFile createSimpleFile(CSAreaRelativePath path) throws CSException;

    /**
     * Locks each path for the caller; one CSPathStatus per path, same order (primary 0 ok, 7 already locked, 30 not a
     * file, 2 no such file (nothing locked), 3 failed).
     */
    CSPathStatus[] lockFiles(CSPathCommentPair[] pathsAndComments) throws CSException;

    /** Unlocks each; one status per path (0 ok, 10 not locked, 30 not a file, 3 failed). */
    CSPathStatus[] unlockFiles(CSAreaRelativePath[] paths) throws CSException;

    /**
     * Copies paths (null/empty = all) from source (null = branch staging) into the workarea; flag 0 overwrite none, 1
     * overwrite conflicts, 2 overwrite local modifications, 3 all.
     */
    CSUpdateResult update(CSAreaRelativePath[] paths, CSArea source, int overwriteFlag) throws CSException;

    /** Locked files of the workarea, paged. */
    CSIterator getLockedFiles(String query, boolean expandNewFolders, int offset, int max) throws CSException;

    /** Submits made from this workarea, newest first. */
    CSSubmitRecord[] getSubmitLog() throws CSException;

    /** Updates into this workarea, newest first. */
    CSUpdateRecord[] getUpdateLog() throws CSException;

    /** Renames the workarea (vpaths of its files change). */
    void rename(String newName) throws CSException;

    /** Deletes the workarea and its locks. */
    void delete() throws CSException;
}
