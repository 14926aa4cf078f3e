/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSComment, job/task/file comment.
 */
package com.melvaza.cssdk.workflow;

import java.util.Date;

/**
 * Job/task/file comment.
 */
public interface CSComment {
    /** Text. */
    String getComment();

    /** User name of the author. */
    String getCreator();

    /** When. */
    Date getCreationDate();

    /** Task the comment belongs to (0 = job comment). */
    int getTaskId();

    /** <comment creator date taskId>text</comment>. */
    org.dom4j.Element toElement();
}
