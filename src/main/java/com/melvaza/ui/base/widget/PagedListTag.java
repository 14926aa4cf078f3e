package com.melvaza.ui.base.widget;

import javax.servlet.jsp.JspException;

/**
 * A configured list view with paging and a default sort.
 */
public class PagedListTag extends ListviewTag
{
    private static final long serialVersionUID = 1L;

    private int pageSize;
    private int startPage;
    private String sortColumn;
    private String sortOrder;

    /** {@inheritDoc} */
    protected void reset()
    {
        super.reset();
        pageSize = 0;
        startPage = 0;
        sortColumn = null;
        sortOrder = null;
    }

    /** {@inheritDoc} */
    protected void merge(Widget configElement) throws JspException
    {
        super.merge(configElement);
        if (!(configElement instanceof PagedListTag))
        {
            return;
        }
        PagedListTag c = (PagedListTag) configElement;
        pageSize = (pageSize != 0) ? pageSize : c.pageSize;
        startPage = (startPage != 0) ? startPage : c.startPage;
        sortColumn = (sortColumn != null) ? sortColumn : c.sortColumn;
        sortOrder = (sortOrder != null) ? sortOrder : c.sortOrder;
    }

    /** @return the page size, 0 if not configured */
    public int getPageSize()
    {
        return pageSize;
    }

    /**
     * @param pageSize the page size
     */
    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    /** @return the 1-based starting page, 0 if not configured */
    public int getStartPage()
    {
        return startPage;
    }

    /**
     * @param startPage the 1-based starting page
     */
    public void setStartPage(int startPage)
    {
        this.startPage = startPage;
    }

    /** @return the default sort column id, may be null */
    public String getSortColumn()
    {
        return sortColumn;
    }

    /**
     * @param sortColumn the default sort column id
     */
    public void setSortColumn(String sortColumn)
    {
        this.sortColumn = sortColumn;
    }

    /** @return the default sort order ("asc"/"desc"), may be null */
    public String getSortOrder()
    {
        return sortOrder;
    }

    /**
     * @param sortOrder the default sort order
     */
    public void setSortOrder(String sortOrder)
    {
        this.sortOrder = sortOrder;
    }
}
