package com.melvaza.ui.base.util;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * A comment bound from the parameter <code>&lt;id&gt;.comment</code>.
 */
public class CommentContext extends AbstractContext
{
    private String comment = null;

    /** @return <code>{ comment }</code> */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty("comment") };
    }

    /** @return true */
    public boolean doBeanInitialize()
    {
        return true;
    }

    /** Nothing to check. {@inheritDoc} */
    public void create(String contextId, Context.ScopeAccess scope) throws ContextValidationException
    {
    }

    /** @return the comment, may be null */
    public String getComment()
    {
        return comment;
    }

    /**
     * @param comment the comment
     */
    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /** @return true if the comment is neither null nor empty */
    public boolean hasComment()
    {
        return comment != null && comment.length() > 0;
    }
}
