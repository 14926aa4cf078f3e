package com.melvaza.ui.base.util;

import java.util.Arrays;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIElement;

/**
 * Paging of a list: the 1-based current page (<code>page</code>), the page size (<code>pagesize</code>)
 * and show-all (<code>showall</code>), bound from the request or taken from a configured PagedListTag.
 */
public class PaginationContext extends AbstractContext
{
    /** The page size when neither the request nor the configuration sets one. */
    public static final int DEFAULT_PAGE_SIZE = 20;

    private int currentPage = 1;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private boolean showAll = false;
    private int totalItems = -1;
    private boolean pageGiven = false;
    private boolean pageSizeGiven = false;
    private boolean binding = false;

    /** @return <code>{ currentPage: page, pageSize: pagesize, showAll: showall }</code> */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty("currentPage", "page"), new ParamProperty("pageSize", "pagesize"),
                new ParamProperty("showAll", "showall") };
    }

    /** @return true */
    public boolean doBeanInitialize()
    {
        binding = true;
        return true;
    }

    /** Ends the binding. {@inheritDoc} */
    public void create(String contextId, Context.ScopeAccess scope) throws ContextValidationException
    {
        binding = false;
    }

    /** @return the current page, 1-based */
    public int getCurrentPage()
    {
        return currentPage;
    }

    /**
     * @param page the current page, 1-based; values below 1 give 1
     */
    public void setCurrentPage(int page)
    {
        this.currentPage = Math.max(1, page);
        if (binding)
        {
            pageGiven = true;
        }
    }

    /** @return the page size, greater than 0 */
    public int getPageSize()
    {
        return pageSize;
    }

    /**
     * @param size the page size; values below 1 are ignored
     */
    public void setPageSize(int size)
    {
        if (size > 0)
        {
            this.pageSize = size;
            if (binding)
            {
                pageSizeGiven = true;
            }
        }
    }

    /** @return true if all items are shown on one page */
    public boolean isShowAll()
    {
        return showAll;
    }

    /**
     * @param showAll true to show all items on one page
     */
    public void setShowAll(boolean showAll)
    {
        this.showAll = showAll;
    }

    /**
     * Sets the total item count and clamps the current page to the last page.
     * @param n the total
     */
    public void setTotalItems(int n)
    {
        this.totalItems = Math.max(0, n);
        int last = getPageCount();
        if (currentPage > last)
        {
            currentPage = last;
        }
    }

    /** @return the total item count, -1 if not known */
    public int getTotalItems()
    {
        return totalItems;
    }

    /** @return the number of pages, at least 1 */
    public int getPageCount()
    {
        if (totalItems <= 0 || showAll)
        {
            return 1;
        }
        return (totalItems + pageSize - 1) / pageSize;
    }

    /**
     * @param items all items
     * @return the items of the current page (all with show-all), with the runtime type of items
     */
    public Object[] paginate(Object[] items)
    {
        if (items == null)
        {
            setTotalItems(0);
            return null;
        }
        setTotalItems(items.length);
        if (showAll)
        {
            return items;
        }
        int from = Math.min((currentPage - 1) * pageSize, items.length);
        int to = Math.min(from + pageSize, items.length);
        return Arrays.copyOfRange(items, from, to);
    }

    /**
     * Applies a configured PagedListTag: its page size and starting page, unless the request set them.
     * @param cfg the configured element, may be null
     */
    public void useUIElement(UIElement cfg)
    {
        if (!(cfg instanceof PagedListTag))
        {
            return;
        }
        PagedListTag list = (PagedListTag) cfg;
        if (!pageSizeGiven && list.getPageSize() > 0)
        {
            pageSize = list.getPageSize();
        }
        if (!pageGiven && list.getStartPage() > 0)
        {
            currentPage = list.getStartPage();
        }
    }
}
