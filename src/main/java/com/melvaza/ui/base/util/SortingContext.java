package com.melvaza.ui.base.util;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIElement;

/**
 * The sort column (<code>sortby</code>) and order (<code>sortorder</code>, "asc" or "desc") of a list.
 */
public class SortingContext extends AbstractContext
{
    private String sortBy = null;
    private String sortOrder = null;

    /** @return <code>{ sortBy: sortby, sortOrder: sortorder }</code> */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty("sortBy", "sortby"), new ParamProperty("sortOrder", "sortorder") };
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

    /** @return the sort column, null if not chosen */
    public String getSortBy()
    {
        return sortBy;
    }

    /**
     * @param sortBy the sort column
     */
    public void setSortBy(String sortBy)
    {
        this.sortBy = sortBy;
    }

    /** @return "asc", "desc" or null */
    public String getSortOrder()
    {
        return sortOrder;
    }

    /**
     * @param sortOrder "asc" or "desc"
     */
    public void setSortOrder(String sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    /** @return <code>isSortAscending(getSortOrder())</code> */
    public boolean isSortAscending()
    {
        return isSortAscending(sortOrder);
    }

    /**
     * @param order a sort order
     * @return true unless the order is "desc" (ignoring case)
     */
    public static boolean isSortAscending(String order)
    {
        return !"desc".equalsIgnoreCase(order);
    }

    /**
     * Takes the configured sort column (and order) of a PagedListTag when the request chose none.
     * @param cfg the configured element, may be null
     */
    public void useUIElement(UIElement cfg)
    {
        if (!(cfg instanceof PagedListTag))
        {
            return;
        }
        PagedListTag list = (PagedListTag) cfg;
        if (sortBy == null)
        {
            sortBy = list.getSortColumn();
            if (sortOrder == null)
            {
                sortOrder = list.getSortOrder();
            }
        }
    }
}
