/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSWorkflowEvent, one event of a job's history.
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.impl.WorkflowModel.Event;
import com.melvaza.cssdk.workflow.CSWorkflowEvent;

import java.util.Date;

/**
 * A history event as callers see it ("TaskGoActive", "ChooseTransition", "TaskUndoChoice", "TaskInactivate",
 * "JobEnd").
 */
public class EventImpl implements CSWorkflowEvent {
    private final CSClientImpl client;
    private final Event event;

    /** The event of the model, seen through client. */
    public EventImpl(CSClientImpl client, Event event) {
        this.client = client;
        this.event = event;
    }

    /** Event name. */
    public String getName() {
        return event.name;
    }

    /** When. */
    public Date getDate() {
        return new Date(event.date.getTime());
    }

    /** Who caused it. */
    public CSUser getUser() {
        return AccessHooks.user(client, event.user);
    }

    /** Task concerned (0 = the job). */
    public int getTaskId() {
        return event.taskId;
    }

    /** Its name. */
    public String getTaskName() {
        return event.taskName;
    }

    /** Related task (the predecessor of an activation), 0 if none. */
    public int getOtherTaskId() {
        return event.otherTaskId;
    }

    /** Its name or null. */
    public String getOtherTaskName() {
        return event.otherTaskName;
    }

    /** Event arguments; ChooseTransition: [0] = index into getTransitions(). */
    public String[] getArgs() {
        return event.args.clone();
    }

    /** Name and task. */
    public String toString() {
        return event.name + " " + event.taskName + "[" + event.taskId + "]";
    }
}
