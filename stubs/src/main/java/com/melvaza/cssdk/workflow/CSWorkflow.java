/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSWorkflow, a job.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import java.util.Date;

/**
 * A job.
 */
public interface CSWorkflow {
    /** Job id. */
    int getId() throws CSException;

    /** Job name. */
    String getName();

    /** Renames. */
    void setName(String name) throws CSException;

    /** Description. */
    String getDescription() throws CSException;

    /** Updates. */
    void setDescription(String description) throws CSException;

    /** Job owner. */
    CSUser getOwner() throws CSException;

    /** Changes owner. */
    void setOwner(CSUser owner) throws CSException;

    /** User who started the job. */
    CSUser getCreator() throws CSException;

    /** Start time. */
    Date getActivationDate() throws CSException;

    /** Running (not ended/terminated). */
    boolean isActive() throws CSException;

    /** Job still exists. */
    boolean isValid();

    /** All tasks of the job. */
    CSTask[] getTasks() throws CSException;

    /** Sub-workflow task that started this job, or null. */
    CSTask getParentTask() throws CSException;

    /** Its id, or 0. */
    int getParentTaskId() throws CSException;

    /** Job + task comments, oldest first. */
    CSComment[] getComments() throws CSException;

    /** History, oldest first. */
    CSWorkflowEvent[] getEvents() throws CSException;

    /** Job variable or null. */
    String getVariable(String name) throws CSException;

    /** Sets job variable. */
    void setVariable(String name, String value) throws CSException;

    /** Removes job variable. */
    void deleteVariable(String name) throws CSException;

    /** Caller may perform operation on the job (owner / master). */
    boolean isPermitted(CSOperation operation) throws CSException;

    /** Ends the job: all tasks inactive, job inactive; later calls on it throw CSObjectNotFoundException. */
    void terminate() throws CSException;
}
