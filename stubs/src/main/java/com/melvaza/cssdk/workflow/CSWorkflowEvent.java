/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSWorkflowEvent, job history event.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.access.CSUser;
import java.util.Date;

/**
 * Job history event.
 */
public interface CSWorkflowEvent {
    /** "TaskGoActive", "ChooseTransition", "TaskUndoChoice", "TaskInactivate", ... */
    String getName();

    /** When. */
    Date getDate();

    /** Who caused it. */
    CSUser getUser();

    /** Task concerned. */
    int getTaskId();

    /** Its name. */
    String getTaskName();

    /** Related task (e.g. successor), 0 if none. */
    int getOtherTaskId();

    /** Its name or null. */
    String getOtherTaskName();

    /** Event arguments; ChooseTransition: [0] = index into getTransitions(). */
    String[] getArgs();
}
