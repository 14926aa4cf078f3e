/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSDir, directory.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;

/**
 * Directory.
 */
public interface CSDir extends CSFile {
    /** New subdirectory; CSObjectAlreadyExistsException / CSInvalidNameException. */
    CSDir createChildDirectory(String name) throws CSException;

    /** New empty file. */
    CSSimpleFile createChildSimpleFile(String name) throws CSException;

    /** Direct children (CSFile) matching the CSQuery XML, paged (max -1 = all). */
    CSIterator getFiles(String query, int offset, int max) throws CSException;

    /**
     * Direct children whose kind bit is in fileTypes (1 simple file, 2 hole, 4 dir, 8 symlink), name regex applied to
     * kinds in regexFileTypes (null = none), sorted, paged.
     */
    CSIterator getFiles(int fileTypes, CSSortKey[] sortKeys, int regexFileTypes, String nameRegex, int offset, int max)
        throws CSException;

    /** Locked files under the dir matching query, paged. */
    CSIterator getLockedFiles(String query, boolean expandNewFolders, int offset, int max) throws CSException;

    /** Modified files under the dir matching query, paged. */
    CSIterator getModifiedFiles(String query, int expandNewFolders, int offset, int max) throws CSException;

    /** All modified files below (2 = list contents of new folders instead of the folder). */
    CSFile[] getModifiedFiles(boolean onlyByCurrentUser, int expandNewFolders) throws CSException;
}
