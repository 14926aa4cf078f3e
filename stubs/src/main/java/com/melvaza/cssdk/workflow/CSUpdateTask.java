/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUpdateTask, updates an area from another.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;

/**
 * Updates an area from another.
 */
public interface CSUpdateTask extends CSChangeTask {
    /** Re-runs the update of the task area from the source area. */
    void retry() throws CSException;

    /** Area copied from. */
    CSArea getSourceArea() throws CSException;

    /** Overwrite modified files. */
    boolean isOverwriteModSet() throws CSException;

    /** Flag. */
    void setOverwriteMod(boolean flag) throws CSException;

    /** Propagate deletions. */
    boolean isUpdateDeletesSet() throws CSException;

    /** Flag. */
    void setUpdateDeletes(boolean flag) throws CSException;

    /** Lock updated files. */
    boolean isAcquireLocksSet() throws CSException;

    /** Flag. */
    void setAcquireLocks(boolean flag) throws CSException;
}
