/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSWorkflowEngine, job/task queries.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;

/**
 * Job/task queries.
 */
public interface CSWorkflowEngine {
    /** Tasks by id (skips unknown ids). */
    CSTask[] getTasks(int[] ids) throws CSException;

    /**
     * CSTask elements matching the <taskquery> XML, paged; operations: only tasks on which the caller is permitted
     * these (null = no filter).
     */
    CSIterator getTasksByQuery(String queryXml, int offset, int max, CSOperation[] operations) throws CSException;

    /** All jobs matching the <wfquery> XML. */
    CSWorkflow[] getWorkflowsByQuery(String queryXml) throws CSException;

    /** Same, paged. */
    CSIterator getWorkflowsByQuery(String queryXml, int offset, int max) throws CSException;
}
