/*
 * Extends the base workflow query with client-side filters and paging. The setters record date,
 * creator and read-only filters and also ask the base query for the attribute or data variable
 * each filter needs. executeJobQuery and executeTaskQuery build XML through the inherited
 * builders, run it on the client's workflow engine, then choose a path from the pagination
 * context. With no context or show-all, everything is fetched and filtered. With filters and
 * paging, everything is fetched, filtered, counted and paginated locally; without filters the
 * engine returns just one page. Filters must be set before executing, since the lists are read
 * then.
 */
package com.melvaza.ui.teamsite.workflow;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.teamsite.workflow.job.WFCreatorFilter;
import com.melvaza.ui.teamsite.workflow.job.WFDateFilter;
import com.melvaza.ui.teamsite.workflow.job.WorkflowFilter;
import com.melvaza.ui.teamsite.workflow.task.TaskDateFilter;
import com.melvaza.ui.teamsite.workflow.task.TaskFilter;
import com.melvaza.ui.teamsite.workflow.task.TaskReadOnlyFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSWFQuery extends WFQuery
{
    private static final Log LOGGER = LogFactory.getLog(CSWFQuery.class);

    protected String sortType;
    protected boolean sortRespectConflict = false;

    /**
     * Applied in insertion order by filterWorkflows; each setter call appends, so repeated calls
     * stack filters instead of replacing earlier ones.
     */
    protected List workflowFilters = new ArrayList();
    /**
     * Applied in insertion order by filterTasks, with the same append-only behaviour as the
     * workflow list.
     */
    protected List taskFilters = new ArrayList();

    protected Locale locale = null;

    public CSWFQuery(final Locale l)
    {
        locale = l;
    }

    public void setSortType(final String type)
    {
        sortType = type;
    }

    public String getSortType()
    {
        return sortType;
    }

    public void setSortRespectConflict(final boolean sortConflict)
    {
        sortRespectConflict = sortConflict;
    }

    public boolean getSortRespectConflict()
    {
        return sortRespectConflict;
    }

    /**
     * Adds a date filter to both the job list and the task list, and requests the due_date custom
     * attribute from the base query; calling it twice stacks two ranges.
     */
    public void setDateRange(final String min, final String max)
    {
        workflowFilters.add(new WFDateFilter(min, max));
        taskFilters.add(new TaskDateFilter(min, max));
        addCustomAttr("due_date");
    }

    /**
     * Same as the string form but with numeric bounds, passed straight to both filter
     * constructors.
     */
    public void setDateRange(final long min, final long max)
    {
        workflowFilters.add(new WFDateFilter(min, max));
        taskFilters.add(new TaskDateFilter(min, max));
        addCustomAttr("due_date");
    }

    /**
     * Creator filtering applies only to jobs; the creator data variable is requested through the
     * base query.
     */
    public void setCreator(final String creator)
    {
        workflowFilters.add(new WFCreatorFilter(creator));
        addGetDataVar("creator");
    }

    /**
     * Read-only filtering applies only to tasks; the readonly data variable is requested through
     * the base query.
     */
    public void setReadOnly(final boolean b)
    {
        taskFilters.add(new TaskReadOnlyFilter(b));
        addGetDataVar("readonly");
    }

    /**
     * Apply a workflow filter.
     * @param wfList List of workflows to apply the filter to.
     * @param f WorkflowFilter to be applied.
     * @return A new array of CSWorkflow containing the objects that passed the filter.
     */
    public static CSWorkflow[] applyFilter(final CSWorkflow[] wfList, final WorkflowFilter f)
            throws CSException
    {
        // A null filter returns the input array itself, not a copy.
        if (f == null)
        {
            return wfList;
        }
        final ArrayList results = new ArrayList();
        // wfList must not be null here; a CSException from the filter aborts the whole pass.
        for (int i = 0; i < wfList.length; i++)
        {
            if (f.accept(wfList[i]))
            {
                results.add(wfList[i]);
            }
        }
        // Always a new array, possibly empty, with survivors in their original order.
        return (CSWorkflow[]) results.toArray(new CSWorkflow[0]);
    }

    public static CSTask[] applyFilter(final CSTask[] tskList, final TaskFilter f)
            throws CSException
    {
        if (f == null)
        {
            return tskList;
        }
        final ArrayList results = new ArrayList();
        for (int i = 0; i < tskList.length; i++)
        {
            // Unlike the workflow version, null entries are dropped before the filter sees them.
            if (tskList[i] != null && f.accept(tskList[i]))
            {
                results.add(tskList[i]);
            }
        }
        return (CSTask[]) results.toArray(new CSTask[0]);
    }

    /**
     * Apply filters to a list of CSWorkflow objects.
     * @param wfList A list of CSWorkflow objects.
     * @return A list of CSWorkflows that have passed the filters in the query.
     */
    protected CSWorkflow[] filterWorkflows(CSWorkflow[] wfList) throws CSException
    {
        // Each filter narrows the previous result, so the outcome passes every filter; with no
        // filters the input array comes back unchanged.
        for (final Iterator i = workflowFilters.iterator(); i.hasNext();)
        {
            final WorkflowFilter f = (WorkflowFilter) i.next();
            wfList = applyFilter(wfList, f);
        }
        return wfList;
    }

    protected CSTask[] filterTasks(CSTask[] tskList) throws CSException
    {
        for (final Iterator i = taskFilters.iterator(); i.hasNext();)
        {
            final TaskFilter f = (TaskFilter) i.next();
            tskList = applyFilter(tskList, f);
        }
        return tskList;
    }

    /**
     * Keeps everything after the first "variable(" and drops the final character: "variable(foo)"
     * gives "foo", and "x.variable(a)" gives "a". Text without "variable(" yields null, and a null
     * argument throws NullPointerException.
     */
    public static String getCustomVariableName(String custom)
    {
        final int index = custom.indexOf("variable(");
        if (index != -1)
        {
            custom = custom.substring(index + "variable(".length());
            custom = custom.substring(0, custom.length() - 1);
            return custom;
        }
        else
        {
            return null;
        }
    }

    public CSWorkflow[] executeJobQuery(final CSClient client, final PaginationContext pc)
            throws CSException, InvalidWFQueryException
    {
        final CSWorkflowEngine wfe = client.getWorkflowEngine();
        final String xml = buildJobQuery();
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Executing query: " + xml);
        }
        CSWorkflow[] results;
        // With no context or show-all, every match is fetched and filtered; the total is recorded
        // only when a context exists.
        if (pc == null || pc.isShowAll())
        {
            results = wfe.getWorkflowsByQuery(xml);
            results = filterWorkflows(results);
            if (results != null && pc != null)
            {
                pc.setTotalItems(results.length);
            }
        }
        else if (workflowFilters.size() > 0)
        {
            // Paging with filters: because the filters run client-side, all results are fetched,
            // filtered and counted, and the pagination context then cuts out the requested page.
            results = wfe.getWorkflowsByQuery(xml);
            results = filterWorkflows(results);
            if (results != null)
            {
                pc.setTotalItems(results.length);
                results = (CSWorkflow[]) pc.paginate(results);
            }
            else
            {
                pc.setTotalItems(0);
            }
        }
        else
        {
            // Pages are 1-based: page 3 with size 20 gives offset 40.
            final int offset = (pc.getCurrentPage() - 1) * pc.getPageSize();
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("offset = " + offset);
                LOGGER.debug("page size = " + pc.getPageSize());
            }
            
            // Without client-side filters the engine does the paging, returning only this page
            // plus the full match count.
            final CSIterator it = wfe.getWorkflowsByQuery(xml, offset, pc.getPageSize());
            pc.setTotalItems((int) it.getTotalSize());
            
            // Sizes the array to the items left after the offset, capped at the page size and
            // floored at 0: 45 total, offset 40 and size 20 give 5 slots.
            final int lastPageSize = (int)it.getTotalSize() - offset;
            results = new CSWorkflow[Math.max(0, Math.min(lastPageSize, pc.getPageSize()))];
            
            int i = 0;
            while (it.hasNext())
            {
                final CSWorkflow w = (CSWorkflow) it.next();
                // Null entries are skipped and take no slot, so trailing slots stay null if the
                // engine returns fewer items than counted.
                if (w == null)
                {
                    continue;
                }
                results[i++] = w;
            }
            
            // When the offset lies past the end, lastPageSize is negative, the array has no slots
            // and this branch runs, reporting zero items even though the engine counted matches.
            if (i == 0)
            {
                // nothing usable on this page
                pc.setTotalItems(0);
                return new CSWorkflow[0];
            }
            
        }
        return results;
    }

    public CSTask[] executeTaskQuery(final CSClient client, final PaginationContext pc)
            throws CSException
    {
        final CSWorkflowEngine wfe = client.getWorkflowEngine();
        final String xml = buildTaskQuery();
        // The inherited permissionAttributes list is turned into an operation array and sent with
        // every task query below; its elements must be CSOperation for this cast to succeed.
        final CSOperation[] operations = (CSOperation[]) permissionAttributes
            .toArray(new CSOperation[0]);
        CSTask[] results;
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Executing query: " + xml);
        }
        if (pc == null || pc.isShowAll())
        {
            // Called with offset 0 and a count of -1, and the iterator is then drained completely
            // before filtering.
            final CSIterator it = wfe.getTasksByQuery(xml, 0, -1, operations);
            results = (CSTask[]) arrayFromIterator(it).toArray(new CSTask[0]);
            results = filterTasks(results);
            if (results != null && pc != null)
            {
                pc.setTotalItems(results.length);
            }
        }
        else if (taskFilters.size() > 0)
        {
            // Same full fetch as above, but the filtered count is recorded and the page is cut out
            // locally; filterTasks returns an array here, so no null check is needed.
            final CSIterator it = wfe.getTasksByQuery(xml, 0, -1, operations);
            results = (CSTask[]) arrayFromIterator(it).toArray(new CSTask[0]);
            results = filterTasks(results);
            pc.setTotalItems(results.length);
            results = (CSTask[]) pc.paginate(results);
        }
        else
        {
            final int offset = (pc.getCurrentPage() - 1) * pc.getPageSize();
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("offset = " + offset);
                LOGGER.debug("page size = " + pc.getPageSize());
            }
            
            // Engine-side paging as in executeJobQuery: the offset and page size go to the engine,
            // and the slot count is derived the same way.
            final CSIterator it = wfe.getTasksByQuery(xml, offset, pc.getPageSize(), operations);
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("total items = " + it.getTotalSize());
            }
            pc.setTotalItems((int) it.getTotalSize());
            
            final int lastPageSize = (int)it.getTotalSize() - offset;
            results = new CSTask[Math.max(0, Math.min(lastPageSize, pc.getPageSize()))];

            int i = 0;
            while (it.hasNext())
            {
                final CSTask t = (CSTask) it.next();
                if (t == null)
                {
                    continue;
                }
                results[i++] = t;
            }
            
            if (i == 0)
            {
                // nothing usable on this page
                pc.setTotalItems(0);
                return new CSTask[0];
            }
        }
        return results;
    }

    /**
     * Drains the iterator in order and keeps null entries; the task applyFilter drops them only
     * when at least one filter runs.
     */
    private ArrayList arrayFromIterator(final CSIterator iter)
    {
        final ArrayList list = new ArrayList();
        while (iter.hasNext())
        {
            list.add(iter.next());
        }
        return list;
    }
}
