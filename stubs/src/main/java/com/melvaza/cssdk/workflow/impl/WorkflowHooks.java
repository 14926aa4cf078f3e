/*
 * Stand-in for the content server's client SDK (in-process stand-in): entry points of the workflow side used by
 * clients, file handles and population.
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;

import org.dom4j.Element;

/**
 * Static entry points of the workflow side: CSClientImpl calls the client-level ones, file handles call
 * {@link #getRelatedTaskIds}, StorePopulation calls {@link #populate}.
 */
public final class WorkflowHooks {
    private WorkflowHooks() {
    }

    /** CSClient.getWorkflowEngine. */
    public static CSWorkflowEngine getWorkflowEngine(CSClientImpl client) throws CSException {
        throw new UnsupportedOperationException("TODO WP4");
    }

    /** CSClient.getWorkflow. */
    public static CSWorkflow getWorkflow(CSClientImpl client, int id, boolean validate) throws CSException {
        throw new UnsupportedOperationException("TODO WP4");
    }

    /** CSClient.getTask. */
    public static CSTask getTask(CSClientImpl client, int id) throws CSException {
        throw new UnsupportedOperationException("TODO WP4");
    }

    /** CSFile.getRelatedTaskIds: ids of the active tasks that have the file attached. */
    public static int[] getRelatedTaskIds(CSClientImpl client, CSFile file) throws CSException {
        throw new UnsupportedOperationException("TODO WP4");
    }

    /**
     * Creates and starts the job a &lt;job&gt; population element describes unless a job of that name exists (format
     * of cssdk.md 4.9; ${...} already replaced).
     */
    public static void populate(CSClientImpl client, Element job) throws CSException {
        throw new UnsupportedOperationException("TODO WP4");
    }
}
