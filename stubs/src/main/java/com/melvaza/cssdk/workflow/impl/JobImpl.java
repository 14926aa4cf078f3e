/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSWorkflow, the handle of a workflow job.
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIllegalOpException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.impl.Handle;
import com.melvaza.cssdk.impl.WorkflowModel;
import com.melvaza.cssdk.impl.WorkflowModel.Job;
import com.melvaza.cssdk.impl.WorkflowModel.Task;
import com.melvaza.cssdk.workflow.CSComment;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handle of a job (key: the job id). Writes are checked with AccessHooks.isPermitted(client, job, op):
 * ModifyJobProperties, EndJob (terminate).
 */
public class JobImpl extends Handle implements CSWorkflow {
    private static final Log LOGGER = LogFactory.getLog(JobImpl.class);
    private final int id;

    /** Handle of job id, seen through client. */
    public JobImpl(CSClientImpl client, int id) {
        super(client, String.valueOf(id));
        this.id = id;
    }

    /** Jobs form their own key space. */
    protected String domain() {
        return "job";
    }

    /** The job's model data; CSObjectNotFoundException when gone. Call under the server lock. */
    private Job data() throws CSException {
        checkSession();
        return Engine.job(getServer(), id);
    }

    private void check(String operation) throws CSException {
        Engine.checkJob(getClient(), this, operation);
    }

    /** Job still exists (not terminated). */
    public boolean isValid() {
        synchronized (getServer()) {
            return getServer().workflow.jobs.containsKey(Integer.valueOf(id));
        }
    }

    /** Job id; CSObjectNotFoundException once terminated. */
    public int getId() throws CSException {
        synchronized (getServer()) {
            return data().id;
        }
    }

    /** Job name (null once the job is gone). */
    public String getName() {
        synchronized (getServer()) {
            Job j = getServer().workflow.jobs.get(Integer.valueOf(id));
            return j == null ? null : j.name;
        }
    }

    /** Renames. */
    public void setName(String name) throws CSException {
        synchronized (getServer()) {
            Job j = data();
            check("ModifyJobProperties");
            if (name == null || name.length() == 0) {
                throw new CSIllegalOpException("a job needs a name");
            }
            j.name = name;
        }
    }

    /** Description. */
    public String getDescription() throws CSException {
        synchronized (getServer()) {
            return data().description;
        }
    }

    /** Updates the description. */
    public void setDescription(String description) throws CSException {
        synchronized (getServer()) {
            Job j = data();
            check("ModifyJobProperties");
            j.description = description;
        }
    }

    /** Job owner. */
    public CSUser getOwner() throws CSException {
        synchronized (getServer()) {
            return AccessHooks.user(getClient(), data().owner);
        }
    }

    /** Changes the owner; CSInvalidUserException for an unknown user. */
    public void setOwner(CSUser owner) throws CSException {
        synchronized (getServer()) {
            Job j = data();
            String name = owner == null ? null : owner.getName();
            Engine.checkUser(getServer(), name);
            check("ModifyJobProperties");
            j.owner = name;
        }
    }

    /** User who started the job. */
    public CSUser getCreator() throws CSException {
        synchronized (getServer()) {
            return AccessHooks.user(getClient(), data().creator);
        }
    }

    /** Start time. */
    public Date getActivationDate() throws CSException {
        synchronized (getServer()) {
            Date d = data().activated;
            return d == null ? null : new Date(d.getTime());
        }
    }

    /** Running (not ended). */
    public boolean isActive() throws CSException {
        synchronized (getServer()) {
            return data().active;
        }
    }

    /** All tasks of the job, in definition order. */
    public CSTask[] getTasks() throws CSException {
        synchronized (getServer()) {
            List<Task> tasks = data().tasks;
            CSTask[] result = new CSTask[tasks.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = Engine.handle(getClient(), tasks.get(i));
            }
            return result;
        }
    }

    /** Sub-workflow task that started this job, or null. */
    public CSTask getParentTask() throws CSException {
        synchronized (getServer()) {
            Job j = data();
            Task parent = j.parentTaskId == 0 ? null
                : getServer().workflow.tasks.get(Integer.valueOf(j.parentTaskId));
            return parent == null ? null : Engine.handle(getClient(), parent);
        }
    }

    /** Id of the sub-workflow task that started this job, or 0. */
    public int getParentTaskId() throws CSException {
        synchronized (getServer()) {
            return data().parentTaskId;
        }
    }

    /** Job and task comments, oldest first. */
    public CSComment[] getComments() throws CSException {
        synchronized (getServer()) {
            return CommentImpl.of(Engine.allComments(data()));
        }
    }

    /** History, oldest first. */
    public CSWorkflowEvent[] getEvents() throws CSException {
        synchronized (getServer()) {
            List<WorkflowModel.Event> events = data().events;
            CSWorkflowEvent[] result = new CSWorkflowEvent[events.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = new EventImpl(getClient(), events.get(i));
            }
            return result;
        }
    }

    /** Job variable or null. */
    public String getVariable(String name) throws CSException {
        synchronized (getServer()) {
            return data().variables.get(name);
        }
    }

    /**
     * Sets a job variable (null value removes it): ModifyJobProperties, or the caller owns the job or an active task of
     * it (external tasks set job variables, e.g. workflow/task/urltask/SetVariableTask).
     */
    public void setVariable(String name, String value) throws CSException {
        synchronized (getServer()) {
            Job j = data();
            checkVariables(j);
            if (value == null) {
                j.variables.remove(name);
            } else {
                j.variables.put(name, value);
            }
        }
    }

    /** Removes a job variable (same check as setVariable). */
    public void deleteVariable(String name) throws CSException {
        synchronized (getServer()) {
            Job j = data();
            checkVariables(j);
            j.variables.remove(name);
        }
    }

    /** ModifyJobProperties unless the caller owns job or an active task of it. */
    private void checkVariables(Job j) throws CSException {
        String user = getClient().getUserName();
        if (user.equals(j.owner)) {
            return;
        }
        for (Task t : j.tasks) {
            if (t.active && user.equals(t.owner)) {
                return;
            }
        }
        check("ModifyJobProperties");
    }

    /** Caller may perform operation on the job (AccessHooks). */
    public boolean isPermitted(CSOperation operation) throws CSException {
        synchronized (getServer()) {
            data();
            return AccessHooks.isPermitted(getClient(), this, operation);
        }
    }

    /**
     * Ends and removes the job (with the jobs its sub-workflow tasks started); later calls on it throw
     * CSObjectNotFoundException. A job started by a sub-workflow task ends with its parent job only
     * (CSIllegalOpException).
     */
    public void terminate() throws CSException {
        synchronized (getServer()) {
            Job j = data();
            check("EndJob");
            if (j.parentTaskId != 0 && getServer().workflow.tasks.containsKey(Integer.valueOf(j.parentTaskId))) {
                throw new CSIllegalOpException("job " + id + " was started by task " + j.parentTaskId
                                               + ": it ends with its parent job");
            }
            for (Task t : new ArrayList<Task>(j.tasks)) {
                if (t.active || t.tryingToLock) {
                    Engine.deactivate(getClient().getUserName(), t);
                }
            }
            Engine.remove(getServer(), j);
            LOGGER.info("job " + id + " '" + j.name + "' terminated by " + getClient().getUserName());
        }
    }
}
