/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSTask, a task of a job.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSCacheableObject;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSPathStatus;
import java.util.Date;

/**
 * A task of a job.
 */
public interface CSTask extends CSCacheableObject {
    /** Task id, unique across jobs. */
    int getId();

    /** Task name from the job definition. */
    String getName() throws CSException;

    /** Renames. */
    void setName(String name) throws CSException;

    /** Description. */
    String getDescription() throws CSException;

    /** Updates description. */
    void setDescription(String description) throws CSException;

    /** 1 user, 2 group, 3 external, 4 CGI, 5 sub-workflow, 6 submit, 7 update, 8 lock, 9 dummy, 10 end (0 invalid). */
    short getKind() throws CSException;

    /** Kind as upper-case word, e.g. "EXTERNAL". */
    String getKindName() throws CSException;

    /** Owning job. */
    CSWorkflow getWorkflow() throws CSException;

    /** Id of the owning job. */
    int getWorkflowId() throws CSException;

    /** Current owner; group tasks not yet taken return the pseudo user "<no user>". */
    CSUser getOwner() throws CSException;

    /** Reassigns (take task / change owner). */
    void setOwner(CSUser owner) throws CSException;

    /** Task is currently active in its job. */
    boolean isActive() throws CSException;

    /** When it last became active (null if never). */
    Date getActivationDate() throws CSException;

    /** Area the task works in (usually a workarea). */
    CSArea getArea() throws CSException;

    /** Changes the area. */
    void setArea(CSArea area) throws CSException;

    /** Attached files (paths in the task area). */
    CSAreaRelativePath[] getFiles() throws CSException;

    /** Attaches; per path status (secondary 17 = already attached). */
    CSPathStatus[] attachFiles(CSAreaRelativePath[] paths) throws CSException;

    /** Detaches; primary != 0 on failure. */
    CSPathStatus[] detachFiles(CSAreaRelativePath[] paths) throws CSException;

    /** Task comment by the caller (also shown on the job). */
    void addComment(String comment) throws CSException;

    /** Task comments, oldest first. */
    CSComment[] getComments() throws CSException;

    /** Comment on one attached file. */
    void addFileComment(CSAreaRelativePath path, String comment) throws CSException;

    /** Comments on that file. */
    CSComment[] getFileComments(CSFile file) throws CSException;

    /** Task variable or null. */
    String getVariable(String name) throws CSException;

    /** Sets task variable. */
    void setVariable(String name, String value) throws CSException;

    /** Null, "submiterror", "updateerror" or "conflicts". */
    String getNeedsAttention() throws CSException;

    /** 0 none, 1 absolute, 2 relative. */
    int getTimeoutType() throws CSException;

    /** Absolute timeout (type 1). */
    Date getAbsoluteTimeout() throws CSException;

    /** Minutes after activation (type 2). */
    int getRelativeTimeout() throws CSException;

    /** Absolute timeout. */
    void setTimeout(Date when) throws CSException;

    /** Relative timeout. */
    void setTimeout(int minutes) throws CSException;

    /** Caller may perform operation on this task (owner / job owner / master). */
    boolean isPermitted(CSOperation operation) throws CSException;

    /** <elementName id name kind owner description ...> (+ files/comments with OPTIONS_RECURSIVE_ALL). */
    org.dom4j.Element toElement(String elementName, int options) throws CSException;
}
