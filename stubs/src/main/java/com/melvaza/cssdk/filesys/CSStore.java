/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSStore, store holding branches.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Store holding branches.
 */
public interface CSStore extends CSNode {
    /** Top-level branches. */
    CSBranch[] getBranches() throws CSException;

    /** 0 active, 1 frozen. */
    int getState() throws CSException;

    /** Makes the store read-only for seconds (<=0 = until thaw); writes then throw CSReadOnlyFileSystemException. */
    void freeze(int seconds) throws CSException;

    /** Ends a freeze. */
    void thaw() throws CSException;

    /** Submit record by id; CSObjectNotFoundException. */
    CSSubmitRecord getSubmitRecord(String id) throws CSException;

    /** Update record by id. */
    CSUpdateRecord getUpdateRecord(String id) throws CSException;
}
