/*
 * Stand-in for the content server's client SDK (in-process stand-in): entry points of the workflow side used by
 * clients, file handles and population.
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.WorkflowModel;
import com.melvaza.cssdk.impl.WorkflowModel.Job;
import com.melvaza.cssdk.impl.WorkflowModel.Task;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Static entry points of the workflow side: CSClientImpl calls the client-level ones, file handles call
 * {@link #getRelatedTaskIds}, StorePopulation calls {@link #populate}, the instantiator {@link #instantiate}.
 */
public final class WorkflowHooks {
    private static final Log LOGGER = LogFactory.getLog(WorkflowHooks.class);

    private WorkflowHooks() {
    }

    /** CSClient.getWorkflowEngine. */
    public static CSWorkflowEngine getWorkflowEngine(CSClientImpl client) throws CSException {
        return new WorkflowEngineImpl(client);
    }

    /** CSClient.getWorkflow: validate=true => CSObjectNotFoundException if no such job, else a possibly invalid handle. */
    public static CSWorkflow getWorkflow(CSClientImpl client, int id, boolean validate) throws CSException {
        JobImpl job = new JobImpl(client, id);
        if (validate && !job.isValid()) {
            throw new CSObjectNotFoundException("no such job: " + id);
        }
        return job;
    }

    /** CSClient.getTask: CSObjectNotFoundException if no such task. */
    public static CSTask getTask(CSClientImpl client, int id) throws CSException {
        Server server = client.getServer();
        synchronized (server) {
            return Engine.handle(client, Engine.task(server, id));
        }
    }

    /** CSFile.getRelatedTaskIds: ids of the active tasks that have the file attached. */
    public static int[] getRelatedTaskIds(CSClientImpl client, CSFile file) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        CSVPath vpath = server.qualify(file.getVPath());
        CSVPath area = vpath.getArea();
        if (area == null) {
            return new int[0];
        }
        String areaText = area.toString();
        String path = vpath.getAreaRelativePath().toString();
        List<Integer> ids = new ArrayList<Integer>();
        synchronized (server) {
            for (Task t : server.workflow.tasks.values()) {
                if (t.active && areaText.equals(t.area) && t.files.contains(path)) {
                    ids.add(Integer.valueOf(t.id));
                }
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i).intValue();
        }
        return result;
    }

    /**
     * Creates and starts the job a &lt;job&gt; population element describes unless a job of that name exists
     * (${...} already replaced). Attributes: job name, owner (default: the populating user), creator
     * (default: owner), area, description; &lt;variable name value/&gt;; &lt;file path/&gt; (given to the start tasks);
     * &lt;task name kind owner group area description
     * start readonly acquireLocks retainOwner retry immediate cgi overrideConflicts skipConflicts skipLocked unlock
     * saveComments source overwriteMod updateDeletes workflowFile workflowFileType params&gt; (params: the request
     * parameters a URL task is run with, see URLTaskRunner) with &lt;file path/&gt;,
     * &lt;variable/&gt;, &lt;transition name to="task[,task]"/&gt; and, for a sub-workflow task, a nested &lt;job&gt;
     * it starts. Kinds: user, group, external, cgi, subworkflow (or wftask), submit, update, dummy, end.
     */
    public static void populate(CSClientImpl client, Element job) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        String name = job.attributeValue("name");
        synchronized (server) {
            for (Job j : server.workflow.jobs.values()) {
                if (j.name.equals(name)) {
                    LOGGER.debug("job '" + name + "' exists: kept");
                    return;
                }
            }
            Engine.startJob(client, job, null, 0);
        }
    }

    /**
     * Starts the job a &lt;job&gt; element describes (population format) as the client's user; returns its id.
     * parentTaskId (null for a top-level job): the active sub-workflow task, waiting for no job, that starts it as its
     * nested job, as for an inline nested &lt;job&gt;.
     */
    public static int instantiate(CSClientImpl client, Element job, String parentTaskId) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        synchronized (server) {
            Task parent = null;
            if (parentTaskId != null) {
                parent = Engine.task(server, NumberUtils.toInt(parentTaskId));
                if (parent.kind != WorkflowModel.SUB_WORKFLOW || !parent.active || Engine.isWaitingForJob(server, parent)) {
                    throw new CSException(1, "task " + parentTaskId + " is no active sub-workflow task waiting to start a job");
                }
            }
            return Engine.startJob(client, job, parent, 0).id;
        }
    }
}
