/*
 * Holds the base query name and the search column and value for a workflow list. Each falls back
 * to a stored preference when it is not set on the object. The three parameter names passed to the
 * superclass correspond to the bean properties listed in getNeededProperties. Subclasses decide
 * which query names are valid, which one is the default, and how query attributes are filtered.
 * Setting a valid base query clears the saved query, so a query cached for the old name is not
 * reused.
 */
package com.melvaza.ui.teamsite.workflow;

import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.widget.config.UIPreferenceContextBase;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class QueryContext extends UIPreferenceContextBase
{
    public static final String PARAM_BASE_QUERY = "base_query";

    public static final String PARAM_SEARCH_COLUMN = "search_column";

    public static final String PARAM_SEARCH_VALUE = "search_value";

    private static final Log LOGGER = LogFactory.getLog(QueryContext.class);

    private static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";

    protected String baseQuery = null;

    /**
     * Cached query object; it is cleared whenever a valid base query is set.
     */
    protected WFQuery savedQuery = null;

    protected String searchColumn = null;

    protected String searchValue = null;

    public QueryContext()
    {
        super(new String[] { PARAM_BASE_QUERY, PARAM_SEARCH_COLUMN, PARAM_SEARCH_VALUE }, null);
    }

    public boolean doBeanInitialize()
    {
        return true;
    }

    public ParamProperty[] getNeededProperties()
    {
        // Maps each bean property to its request parameter name.
        return new ParamProperty[] { new ParamProperty("baseQuery", PARAM_BASE_QUERY),
                new ParamProperty("searchColumn", PARAM_SEARCH_COLUMN),
                new ParamProperty("searchValue", PARAM_SEARCH_VALUE) };
    }

    public void create(final String id, final Context.ScopeAccess scope)
            throws ContextValidationException
    {
        super.create(id, scope);
    }

    public void setBaseQuery(final String queryName)
    {
        // isValid sees the name as given, but it is stored lowercased, so "MyTasks" is stored as
        // "mytasks". An invalid name leaves both the current and the saved query unchanged and
        // only logs a warning.
        if (isValid(queryName))
        {
            baseQuery = queryName.toLowerCase();
            savedQuery = null;
        }
        else
        {
            LOGGER.warn(new TUserMessage("task.query_context.invalid_query.error.msg",
                RESOURCE_BUNDLE, new Object[] { queryName }));
        }
    }

    public String getBaseQuery()
    {
        // Uses the subclass default as the fallback.
        return getBaseQuery(getDefaultQueryName());
    }

    public String getBaseQuery(final String defaultQueryName)
    {
        // A valid base query set on this object wins; otherwise the base_query preference is read,
        // with defaultQueryName passed as its default.
        if (isValid(baseQuery))
        {
            return baseQuery;
        }
        return getPrefValue(PARAM_BASE_QUERY, defaultQueryName);
    }
    
    public String getBaseQueryNoDefault()
    {
        // Returns the field exactly as set, or null if it was never set, with no validation or
        // preference lookup.
        return this.baseQuery;
    }

    public void setSavedQuery(final WFQuery q)
    {
        savedQuery = q;
    }

    public WFQuery getSavedQuery()
    {
        return savedQuery;
    }

    public String getSearchColumn()
    {
        // Only null falls back to the preference; an empty string set here is returned as is.
        if (searchColumn != null)
        {
            return searchColumn;
        }
        return getPrefValue(PARAM_SEARCH_COLUMN, null);
    }

    public void setSearchColumn(final String col)
    {
        searchColumn = col;
    }
    public String getSearchValue()
    {
        if (searchValue != null)
        {
            return searchValue;
        }
        return getPrefValue(PARAM_SEARCH_VALUE, null);
    }

    public void setSearchValue(final String val)
    {
        searchValue = val;
    }

    /**
     * Called by setBaseQuery and getBaseQuery, and receives null from getBaseQuery while no base
     * query has been set.
     */
    public abstract boolean isValid(String query);

    public abstract String getDefaultQueryName();

    public abstract void filterQueryAttributes(Map attributes);
}
