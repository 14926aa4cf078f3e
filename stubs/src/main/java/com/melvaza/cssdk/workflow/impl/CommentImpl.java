/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSComment, a job, task or file comment.
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.impl.WorkflowModel.Comment;
import com.melvaza.cssdk.workflow.CSComment;

import java.util.Date;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A comment as callers see it: a value copied from the model when read.
 */
public class CommentImpl implements CSComment {
    private final Comment comment;

    /** The comment of the model. */
    public CommentImpl(Comment comment) {
        this.comment = comment;
    }

    /** The comments of a model list, same order. */
    static CSComment[] of(List<Comment> comments) {
        CSComment[] result = new CSComment[comments.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new CommentImpl(comments.get(i));
        }
        return result;
    }

    /** Text. */
    public String getComment() {
        return comment.text;
    }

    /** User name of the author. */
    public String getCreator() {
        return comment.creator;
    }

    /** When. */
    public Date getCreationDate() {
        return new Date(comment.date.getTime());
    }

    /** Task the comment belongs to (0 = job comment). */
    public int getTaskId() {
        return comment.taskId;
    }

    /** &lt;comment creator date taskId&gt;text&lt;/comment&gt;. */
    public Element toElement() {
        Element e = DocumentHelper.createElement("comment");
        e.addAttribute("creator", comment.creator);
        e.addAttribute("date", TaskImpl.isoDate(comment.date));
        e.addAttribute("taskId", String.valueOf(comment.taskId));
        e.setText(comment.text == null ? "" : comment.text);
        return e;
    }

    /** The text. */
    public String toString() {
        return comment.text;
    }
}
