/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSubmitTask, submits attached files to staging.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;

/**
 * Submits attached files to staging.
 */
public interface CSSubmitTask extends CSChangeTask {
    /** Re-runs the submit of the attached files to staging. */
    void retry() throws CSException;

    /** Submit even if staging is newer. */
    boolean isOverrideConflictsSet() throws CSException;

    /** Flag. */
    void setOverrideConflicts(boolean flag) throws CSException;

    /** Leave conflicting files out. */
    boolean isSkipConflictsSet() throws CSException;

    /** Flag. */
    void setSkipConflicts(boolean flag) throws CSException;

    /** Leave files locked by others out. */
    boolean isSkipLockedSet() throws CSException;

    /** Flag. */
    void setSkipLocked(boolean flag) throws CSException;

    /** Unlock files after submit. */
    boolean isUnlockSet() throws CSException;

    /** Flag. */
    void setUnlock(boolean flag) throws CSException;

    /** Copy task comments into the submit record. */
    boolean isSaveCommentsSet() throws CSException;

    /** Flag. */
    void setSaveComments(boolean flag) throws CSException;
}
