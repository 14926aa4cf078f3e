/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSubWorkflowTask, starts a nested job.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;

/**
 * Starts a nested job; finished (TransitionTaskCommand's "Finish") when no nested job runs.
 */
public interface CSSubWorkflowTask extends CSTransitionableTask {
    /** Path of the nested job definition. */
    String getWorkflowFilePath() throws CSException;

    /** 1 job template file, 2 workflow model. */
    int getWorkflowFileType() throws CSException;

    /** Nested job started and not finished. */
    boolean isWaitingForJob() throws CSException;
}
