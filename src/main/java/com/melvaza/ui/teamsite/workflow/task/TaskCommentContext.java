/*
 * Collects workflow comments as read-only snapshots: each added CSComment is copied into a nested
 * Comment value, kept in insertion order and returned as a fresh array. Creation does nothing, so
 * the context holds only what callers add afterwards.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.workflow.CSComment;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Context with information on wf comments.
 */
public class TaskCommentContext implements Context
{
    public static final class Comment {
        final String comment;
        final String creator;
        final Date date;
        final int taskId;
        
        Comment(String comment, String creator, Date date, int taskId) {
            this.comment = comment;
            this.creator = creator;
            this.date = date;
            this.taskId = taskId;
        }

        public String getComment()
        {
            return comment;
        }

        public String getCreator()
        {
            return creator;
        }

        public Date getDate()
        {
            return date;
        }

        public int getTaskId()
        {
            return taskId;
        }
    }
    
    /**
     * Keeps entries in the order they were added, including duplicates; no method here removes
     * them.
     */
    private final List comments = new ArrayList();
    
    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.Context#doBeanInitialize()
     */
    public boolean doBeanInitialize()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.Context#create(java.lang.String, com.melvaza.ui.base.context.Context.ScopeAccess)
     */
    public void create(String id, ScopeAccess scope)
        throws ContextValidationException
    {
    }
    
    
    public Comment[] getComments() {
        // Sizing the target array to the list lets toArray fill it directly; an empty context
        // yields a zero-length array, not null.
        return (Comment[])comments.toArray(new Comment[comments.size()]);
    }

    public void addComment(CSComment comment)
    {
        // Reads the four fields once here, so the stored Comment is detached from the SDK object.
        comments.add(new Comment(comment.getComment(),
                                 comment.getCreator(),
                                 comment.getCreationDate(),
                                 comment.getTaskId()));
    }

    public void addComments(CSComment[] comments)
    {
        // Adds the comments in array order; a null array or a null element throws a
        // NullPointerException.
        for (int i=0; i<comments.length; i++) {
            addComment(comments[i]);
        }
    }
}
