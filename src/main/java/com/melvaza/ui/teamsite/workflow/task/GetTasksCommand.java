/*
 * Builds and runs a workflow task query for a paged task list, then stores the tasks it finds in
 * the TaskListContext keyed by TASKLIST_PREFIX. Constructor parameters choose the list
 * configuration, an optional command-level query name, area filtering and conflict-aware sorting.
 * execute applies the list configuration to pagination and sorting and returns early if the list
 * context already holds tasks. Otherwise it picks a query in this order: saved,
 * command-configured, default, then my_open_tasks. It then adds custom columns, sort settings and
 * filters, and runs the query with the pagination context. getBaseQuery turns a query name into a
 * CSWFQuery, and the private helpers read columns from the PagedListTag configuration.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.util.FilteringContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.ViewcolumnTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.access.WhichUIContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;
import com.melvaza.ui.teamsite.workflow.CSWFQuery;
import com.melvaza.ui.teamsite.workflow.InvalidWFQueryException;
import com.melvaza.ui.teamsite.workflow.WFQuery;
import com.melvaza.ui.teamsite.workflow.WFQueryBuilder;
import com.melvaza.ui.teamsite.workflow.WorkflowPrefsContext;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command to fetch all tasks of a specified type (based on <code>query</code>)
 *
 */
public class GetTasksCommand extends AbstractCommand
{
	/**
	 * Name of the TaskListContext used both in execute and in getNeededContexts; the two lookups
	 * must use the same value so they reach the same context.
	 */
	public static final String TASKLIST_PREFIX = "tasklist";

	/**
	 * Command parameter name read by the constructor; any non-empty value for it turns on
	 * filtering by the area of the first selected path.
	 */
	public static final String TASKLIST_FILTER_ON_AREA = "filter_on_area";
	
    /** Log */
    private static final Log LOGGER = LogFactory.getLog(GetTasksCommand.class);

    /** The name of the task list configuration name */
    private final String configID;
    
    /** If set, sorting respects conflicts and getData(type) is added to the query */
    private final String sortConflict;
    
    /** If set, the area of the current path is added as filter */
    private final String filterOnArea;
     
    /** When no saved query is set, the command configured query type */
    private final String commandConfigQuery;

    /**
     * Constructor
     */
    public GetTasksCommand(CommandParameters params)
    {
        // Each parameter stays null when it is not configured, and execute treats null and empty
        // the same way for every one of them except configID, which getPagedListConfig passes on
        // as is.
        this.configID = params.getParameter("config");
        this.sortConflict = params.getParameter("sort_conflict");
        this.filterOnArea = params.getParameter(GetTasksCommand.TASKLIST_FILTER_ON_AREA);
        this.commandConfigQuery = params.getParameter("command_config_query");
    }

    /**
     * @see com.melvaza.ui.base.command.Command#isAllowed(ContextSet)
     */
    public int isAllowed(ContextSet contextSet)
    {
        // Every caller is allowed here; the only permission check in this class is the one inside
        // getBaseQuery for the all_tasks query, which narrows the query rather than refusing it.
        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * @see com.melvaza.ui.base.command.Command#execute(com.melvaza.ui.base.context.ContextSet)
     */
    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        // These contexts are fetched without null checks, so they rely on the descriptors returned
        // by getNeededContexts being present.
        CSClientContext                     uc = (CSClientContext)                    contextSet.getContext(CSClientContext.class, null);
        TaskListQueryContext                qc = (TaskListQueryContext)               contextSet.getContext(TaskListQueryContext.class, null);
        SortingContext                      sc = (SortingContext)                     contextSet.getContext(SortingContext.class, null);
        PaginationContext                   pc = (PaginationContext)                  contextSet.getContext(PaginationContext.class, null);
        TaskListContext                     lc = (TaskListContext)                    contextSet.getContext(TaskListContext.class, TASKLIST_PREFIX);
        FilteringContext                   kvpc = (FilteringContext)                 contextSet.getContext(FilteringContext.class, null);

        // Grab the current task list configuration
        PagedListTag cfg = getPagedListConfig();
        
        // If there's a configuration (and it did load properly)
        if (cfg != null) 
        {
            // Set some default sorting and pagination settings
            pc.useUIElement(cfg);
            // Configuration defaults are applied before the early return below, so pagination and
            // sorting state is updated even when no query runs.
            sc.useUIElement(cfg);
        }
        
        // A task list already stored in the context is reused as is, so the query, filters and
        // sort settings below are skipped entirely on that path.
        if (lc.getTasks() != null)
            return CommandForward.SUCCESS;
        
        // execute the query
        CSWFQuery q = null;
        // Only CSException is caught; any other exception, such as one thrown by getBaseQuery,
        // leaves execute through its throws clause.
        try 
        {
        	CSClient client = uc.getCSClient();
        	            
            // Construct the query
            q = (CSWFQuery)qc.getSavedQuery();

        	// No saved query... check the command configuration.
        	if (q == null) {
        		// getBaseQuery returns null for a null, empty or unrecognised name, which is what
        		// lets the fallbacks below take over.
        		q = getBaseQuery(contextSet, qc.getBaseQuery(commandConfigQuery));
        	}
        	
        	// Neither a saved query, nor a command base query was found.  Use the default.
            if (q == null)
            {
                LOGGER.debug("execute(): no query specified! Using default...");
                // If the default name is also missing or unknown, the fixed my_open_tasks name is
                // tried; it is one of the names getBaseQuery recognises, so this last step yields
                // a built query.
                q = getBaseQuery(contextSet, qc.getDefaultQueryName());
            
                // Fall back to the user's open tasks.
                if (q == null) {
                	q = getBaseQuery(contextSet, "my_open_tasks");
                }
                
            }

        	// Set the list's configID
           if (configID != null && configID.length() > 0)
                lc.setConfigID(configID);
        	
            // add custom columns
            if (cfg != null)
                addCustomColumnNames(cfg, q, contextSet);

            // 
            // sorting
            // 
            String sortOrder = sc.getSortOrder();
            // A missing sort order is written back to the sorting context as asc, so later
            // requests see the same default.
            if(sortOrder == null)
            {
                sortOrder = "asc";
                sc.setSortOrder(sortOrder);
            }
            
            String sortBy = sc.getSortBy();
            // The configured sort column is used only when the user has not chosen one; with no
            // configuration, sortBy can stay null and is passed to the query that way.
            if (cfg != null && sortBy == null)
            {
                sortBy = cfg.getSortColumn();
                sc.setSortBy(sortBy);
            }
            q.setSortby(sortBy);
            q.setSortOrder(sortOrder);
            
            // determine the column type (for sorting purposes)
            q.setSortType(getColumnType(sortBy, contextSet, cfg));
                
            
            //
            // filters
            //
            Map keyValueMap = kvpc.getKeyValues();
            // Advanced filters from the filtering context take precedence; entries with null or
            // empty values are skipped, so a map of only blank values adds no search terms.
            if (!keyValueMap.isEmpty())
            {
                Iterator i = keyValueMap.keySet().iterator();
                while (i.hasNext())
                {
                    String key = (String) i.next();
                    String value = (String) keyValueMap.get(key);
                    if (value != null && value.length() > 0)
                        q.setSearch(key, value);
                }
                LOGGER.debug("Advanced query filtering");
            }
            else if (qc.getSearchValue() != null && qc.getSearchValue().length() > 0)
            {
                // Perform a basic query
                q.setSearch(qc.getSearchColumn(), qc.getSearchValue());
                
                // Also add to the "forms" context, so it is displayed on the next page properly
                kvpc.addKeyValuePair(qc.getSearchColumn(), qc.getSearchValue());
                // Because the basic search pair is copied into the filtering context, the next
                // request finds a non-empty map and takes the advanced branch; for example, column
                // name with value report becomes a name=report entry.
                LOGGER.debug("Basic query filtering");
            }
            else
            {
                LOGGER.debug("No query filtering");
            }
            
            // The area filter is added on top of any filter chosen above, so it narrows both basic
            // and advanced searches.
            if (filterOnArea != null && filterOnArea.length() > 0) {
            	// Filter on the area of the first selected path
            	VPathContext vpathCtx = (VPathContext)contextSet.getContext(VPathContext.class, true);
            	
            	// Sometimes there is no context found: Catch null.
            	if (vpathCtx != null) {
            		CSVPath[] vpaths = vpathCtx.getVPaths();
            		if (vpaths.length > 0) {
                		// Only the first selected path counts; an empty path array adds no area
                		// filter.
                		String areapath = vpaths[0].getArea().toString();
                		q.setSearch("areavpath", areapath);
            		}
            	}            	
            }
            
            // Boolean.valueOf gives true only for the text true, ignoring case, so a value such as
            // yes sets conflict-respecting sorting to false but still adds the type data variable.
            if (sortConflict != null && sortConflict.length() > 0)
            {
            	q.setSortRespectConflict(Boolean.valueOf(sortConflict));
            	q.addGetDataVar("type");
            }
            
            // Execute the query
            CSTask[] tasklist = q.executeTaskQuery(client, pc);

            // Storing the tasks here is what makes the early return above fire on later calls
            // while the list context keeps them.
            lc.setTasks(tasklist);
        }
        catch (CSException e)
        {
            LOGGER.error("Error trying to retrieve task list!", e);
            return CommandForward.ERROR;
        }

        return CommandForward.SUCCESS;
    }

    
    /**
     * Looks up the PagedListTag registered under configID in the UIConfig; returns null when no
     * UIConfig is available, which makes execute skip every configuration-based step.
     */
    private PagedListTag getPagedListConfig()
    {
    	UIConfig cfgClass = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
        return (cfgClass == null)
            ? null
            : (PagedListTag)cfgClass.getUIElement(PagedListTag.class, configID);
    }
    
    /**
     * Walks the configured columns for this context; a column with a property that maps to a
     * custom variable name is added as both a custom attribute and a data variable, any other
     * column with a property adds its column id as a data variable, and columns without a property
     * add nothing.
     */
    private void addCustomColumnNames(PagedListTag cfg, WFQuery q, ContextSet contextSet)
    {
        Iterator columns = cfg.iterator(contextSet);
        String custom = null;
        ViewcolumnTag column = null;
        
        while (columns.hasNext())
        {
            column = (ViewcolumnTag) columns.next();
            custom = column.getProperty();
            if (custom != null)
            {
                custom = CSWFQuery.getCustomVariableName(custom);
                if (custom != null)
                {
                    q.addCustomAttr(custom);
                    q.addGetDataVar(custom);
                }
                else
                {
                    q.addGetDataVar(column.getId());
                }
            }
        }
    }

    /**
     * Returns the type of the first configured column whose id equals the sort column, or null
     * when the id is null or empty, there is no configuration, or no column matches; execute
     * passes this straight to the query as its sort type.
     */
    private String getColumnType(String id, ContextSet contextSet, PagedListTag cfg)
    {
        if (id != null && id.length() > 0)
        {
        	if (cfg == null) {
        		return null;
        	}
        	
            Iterator columns = cfg.iterator(contextSet);
            while (columns.hasNext())
            {
                ViewcolumnTag column = (ViewcolumnTag) columns.next();
                if (id.equals(column.getId()))
                {
                    return column.getType();
                }
            }
        }
       
        return null;
    }

    /**
     * Returns the base query of type <code>queryName</code>
     * If <code>queryName</code> is invalid, the method will return <b>null</b>
     * @param queryName the name of query
     * @return CSQuery the query object
     * @throws InvalidWFQueryException the invalid query exception
     */
    protected CSWFQuery getBaseQuery(ContextSet ctxSet, String queryName) throws InvalidWFQueryException
    {
        // q stays null for a null or empty name, and an unrecognised name returns null before any
        // permission attributes are added.
        CSWFQuery q = null;
        CSClientContext uc = (CSClientContext) ctxSet.getContext(CSClientContext.class, null);
        LocaleContext lc = (LocaleContext) ctxSet.getContext(LocaleContext.class, null);
        WhichUIContext which = (WhichUIContext)ctxSet.getContext(WhichUIContext.class, null);
        CSClient client = uc.getCSClient();
        
        //get all the non-query parameters
        if (queryName != null && queryName.length() > 0)
        {
            String username = client.getCurrentUser().getName();
            // Each builder below starts from this empty query, which carries the user's locale.
            q = new CSWFQuery(lc.getLocale()); /* empty base query */
            if (queryName.equals("ccstd_tasks"))
            {
                q = (CSWFQuery)WFQueryBuilder.CCStdTasks(q, username);
            }
            else if (queryName.equals("my_open_tasks"))
            {
                q = (CSWFQuery)WFQueryBuilder.myOpenTasks(q, username);
            }
            else if (queryName.equals("my_modifiable_tasks"))
            {
                q = (CSWFQuery)WFQueryBuilder.myModifiableTasks(q, username);
            }
            else if (queryName.equals("all_modifiable_tasks"))
            {
                q = (CSWFQuery)WFQueryBuilder.allModifiableTasks(q, username);
            }
            else if (queryName.equals("my_complete_retrivable_tasks"))
            {
                q = (CSWFQuery)WFQueryBuilder.myCompleteAndRetrievableTasks(q, username);
            }
            else if (queryName.equals("unassigned_my_group_tasks"))
            {
                q = (CSWFQuery)WFQueryBuilder.myUnassignedGroupTasks(q, username);
            }
            else if (queryName.equals("all_tasks"))
            {
                // The key is built from the current UI; for example, a which-UI value of "x" gives
                // "iw.x.view_all_tasks". Any result other than IS_ALLOWED narrows the query to the
                // user's open tasks instead of failing.
                String key = "iw."+which.getWhichUI()+".view_all_tasks";
                // For example, a which-UI value of x produces the permission key
                // iw.x.view_all_tasks.
                AuthorizationManager authMgr = AuthorizationManager.instance();
                int allowed = authMgr.isPermitted(key, ctxSet);
                if (allowed == AuthorizationManager.IS_ALLOWED)
                    q = (CSWFQuery)WFQueryBuilder.allActiveTasks(q);
                else
                    q = (CSWFQuery)WFQueryBuilder.myOpenTasks(q, username);
            }
            else if (queryName.equals("my_try_to_lock_tasks"))
            {
                q = (CSWFQuery)WFQueryBuilder.myTryToLockTasks(q, username);
            }
            else
            {
                return null;
            }

            // Every recognised query receives the same fifteen permission attributes, each
            // evaluated against the current context set.
            q.addPermissionAttribute("EndJob", ctxSet);
            q.addPermissionAttribute("ReadJobProperties", ctxSet);
            q.addPermissionAttribute("ViewJobDetails", ctxSet);
            q.addPermissionAttribute("ModifyJobProperties", ctxSet);
            q.addPermissionAttribute("AttachToTask", ctxSet);
            q.addPermissionAttribute("DetachFromTask", ctxSet);
            q.addPermissionAttribute("ChangeTaskOwner", ctxSet);
            q.addPermissionAttribute("RetryTask", ctxSet);
            q.addPermissionAttribute("ReturnGroupTask", ctxSet);
            q.addPermissionAttribute("ReadTaskProperties", ctxSet);
            q.addPermissionAttribute("ModifyTaskProperties", ctxSet);
            q.addPermissionAttribute("TakeBackTask", ctxSet);
            q.addPermissionAttribute("TakeGroupTask", ctxSet);
            q.addPermissionAttribute("TransitionTask", ctxSet);
            q.addPermissionAttribute("AddTaskComment", ctxSet);
        }
        return q;
    }
    /**
     * @see Command#getNeededContexts()
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // Lists the contexts fetched by execute and getBaseQuery; VPathContext is not listed, and
        // execute checks its lookup for null.
        return new CommandContextDescriptor[]
        {
            new CommandContextDescriptor(CSClientContext.class),
            new CommandContextDescriptor(LocaleContext.class),
            new CommandContextDescriptor(TaskListQueryContext.class),
            new CommandContextDescriptor(SortingContext.class),
            new CommandContextDescriptor(PaginationContext.class),
            new CommandContextDescriptor(TaskListContext.class, TASKLIST_PREFIX),
            new CommandContextDescriptor(WorkflowPrefsContext.class),
            new CommandContextDescriptor(FilteringContext.class),
            new CommandContextDescriptor(WhichUIContext.class)
        };
    }
}
