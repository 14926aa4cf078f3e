/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSArea, workarea, staging or edition.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;
import java.util.Date;

/**
 * Workarea, staging or edition.
 */
public interface CSArea extends CSNode {
    /** Area name (workarea/edition name; "STAGING"). */
    String getName() throws CSException;

    /** Branch owning the area. */
    CSBranch getBranch() throws CSException;

    /** Root directory of the area (vpath = area vpath). */
    CSDir getRootDir() throws CSException;

    /** File at path or null. */
    CSFile getFile(CSAreaRelativePath path) throws CSException;

    /** Same, element-wise (null entries for missing). */
    CSFile[] getFiles(CSAreaRelativePath[] paths) throws CSException;

    /** Per-path comparison with otherArea; paths null/empty = whole area. */
    CSFileCmpResult[] compare(CSAreaRelativePath[] paths, CSArea otherArea, int compareFlags, boolean recurse)
        throws CSException;

    /** Number of differing paths (0 = identical). */
    int checkForDifferences(CSArea otherArea, int compareFlags) throws CSException;

    /** Caller may change content (workareas only: owner, group or ACL). */
    boolean isWritable() throws CSException;

    /** Description. */
    String getDescription() throws CSException;

    /** Updates description. */
    void setDescription(String description) throws CSException;

    /** Creation time. */
    Date getCreationDate() throws CSException;

    /** Last change of any file in the area. */
    Date getLastModificationDate() throws CSException;
}
