/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSWorkflowEngine, job and task queries.
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.impl.ListCSIterator;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.WorkflowModel.Job;
import com.melvaza.cssdk.impl.WorkflowModel.Task;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Job and task queries of one client over the jobs of its server (query XML: see WFQueryEvaluator). Tasks waiting for
 * locks try again before each query.
 */
public class WorkflowEngineImpl implements CSWorkflowEngine {
    private final CSClientImpl client;

    /** The engine as seen through client. */
    public WorkflowEngineImpl(CSClientImpl client) {
        this.client = client;
    }

    /** Tasks by id (unknown ids skipped). */
    public CSTask[] getTasks(int[] ids) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        List<CSTask> result = new ArrayList<CSTask>();
        synchronized (server) {
            for (int i = 0; ids != null && i < ids.length; i++) {
                Task t = server.workflow.tasks.get(Integer.valueOf(ids[i]));
                if (t != null) {
                    result.add(Engine.handle(client, t));
                }
            }
        }
        return result.toArray(new CSTask[result.size()]);
    }

    /**
     * CSTask elements matching the &lt;taskquery&gt; XML, paged (max -1 = all); getTotalSize() counts before paging.
     * operations are the permission attributes the caller wants to know for each task (the UI's task lists pass the
     * operations of their action links: TakeGroupTask, RetryTask, ChangeTaskOwner, ...); they do not filter the tasks:
     * each handle answers isPermitted live, and a task on which the caller may do only some of them is still his.
     */
    public CSIterator getTasksByQuery(String queryXml, int offset, int max, CSOperation[] operations)
        throws CSException {
        client.checkSession();
        Server server = client.getServer();
        List<CSTask> result = new ArrayList<CSTask>();
        synchronized (server) {
            Engine.retryWaiting(server);
            for (Task t : new WFQueryEvaluator(server, queryXml, "taskquery").tasks()) {
                result.add(Engine.handle(client, t));
            }
        }
        return ListCSIterator.page(result, offset, max);
    }

    /** All jobs matching the &lt;wfquery&gt; XML. */
    public CSWorkflow[] getWorkflowsByQuery(String queryXml) throws CSException {
        List<CSWorkflow> jobs = jobs(queryXml);
        return jobs.toArray(new CSWorkflow[jobs.size()]);
    }

    /** Jobs matching the &lt;wfquery&gt; XML, paged (max -1 = all). */
    public CSIterator getWorkflowsByQuery(String queryXml, int offset, int max) throws CSException {
        return ListCSIterator.page(jobs(queryXml), offset, max);
    }

    private List<CSWorkflow> jobs(String queryXml) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        List<CSWorkflow> result = new ArrayList<CSWorkflow>();
        synchronized (server) {
            Engine.retryWaiting(server);
            for (Job j : new WFQueryEvaluator(server, queryXml, "wfquery").jobs()) {
                result.add(new JobImpl(client, j.id));
            }
        }
        return result;
    }
}
