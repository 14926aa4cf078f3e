/*
 * Keeps a list view's columns in insertion order and hands them out either unfiltered or through
 * the AuthorizationManager's checked iterator. Lookup by id walks the same list but skips columns
 * that the permission check never allows.
 */
package com.melvaza.ui.base.widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.widget.config.UIContainer;
import com.melvaza.ui.base.widget.config.UIElement;

/**
 * A configured list view with its columns.
 */
public class ListviewTag extends Widget implements UIContainer
{
    private static final long serialVersionUID = 1L;

    private List columns;

    /** A list without columns. */
    public ListviewTag()
    {
    }

    /** {@inheritDoc} */
    protected void reset()
    {
        super.reset();
        // Widget's constructor and doEndTag both call reset, so each use of the tag starts with an
        // empty column list and drops columns added earlier.
        columns = new ArrayList();
    }

    /**
     * @param column a column, added at the end
     */
    public void addColumn(ViewcolumnTag column)
    {
        columns.add(column);
    }

    /** @return the columns, in order */
    public Iterator iterator()
    {
        return columns.iterator();
    }

    /** {@inheritDoc} */
    public Iterator iterator(ContextSet cs)
    {
        return AuthorizationManager.instance().getCheckedIterator(iterator(), cs);
    }

    /** {@inheritDoc} */
    public UIElement getItemByID(String id, ContextSet cs)
    {
        AuthorizationManager am = AuthorizationManager.instance();
        for (Iterator it = iterator(); it.hasNext();)
        {
            UIElement e = (UIElement) it.next();
            // Ids match ignoring case, and a null id never matches. A column judged IS_NOT_ALLOWED
            // is still returned; only IS_NEVER_ALLOWED is skipped.
            if (e.getId() != null && e.getId().equalsIgnoreCase(id)
                    && am.isPermittedObject(e, cs) != AuthorizationManager.IS_NEVER_ALLOWED)
            {
                return e;
            }
        }
        return null;
    }
}
