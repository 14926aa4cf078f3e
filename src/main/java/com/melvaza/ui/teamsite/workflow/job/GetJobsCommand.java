/*
 * Builds and runs a workflow job query for a paged job list and stores the resulting jobs in the
 * JobListContext. execute picks the query from the JobListQueryContext and adds data variables and
 * permission attributes for the configured columns. It applies sorting and search from the request
 * contexts, then executes the query against the repository with the PaginationContext. The
 * paged-list UI configuration, looked up by the config id given at construction, drives
 * pagination, sorting defaults and column types when it exists; without it only default permission
 * attributes are added. Query build or repository errors are logged and return ERROR.
 */
package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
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
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.workflow.CSWFQuery;
import com.melvaza.ui.teamsite.workflow.InvalidWFQueryException;
import com.melvaza.ui.teamsite.workflow.WFQuery;
import com.melvaza.ui.teamsite.workflow.WFQueryBuilder;
import com.melvaza.ui.teamsite.workflow.WorkflowPrefsContext;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A command which gets a list of jobs given various parameters.
 * 
 * 
 */
public class GetJobsCommand implements Command {

	private static final Log LOGGER = LogFactory.getLog(GetJobsCommand.class);

	private final String configID;

	public GetJobsCommand(CommandParameters params) {
		// The config id names the PagedListTag looked up in the UIConfig on every execution.
		configID = params.getParameter("config");
	}

	/**
	 * Does nothing as this command can be available whenever.
	 */
	public int isAllowed(ContextSet contextSet) {
		return AuthorizationManager.IS_ALLOWED;
	}

	/**
	 * Gets the jobs using the jobquery and pagination contexts.
	 */
	public CommandForward execute(ContextSet contextSet) {
		CSClientContext uc = (CSClientContext) contextSet
				.getContext(CSClientContext.class, null);
		JobListQueryContext qc = (JobListQueryContext) contextSet
				.getContext(JobListQueryContext.class, null);
		PaginationContext pc = (PaginationContext) contextSet.getContext(
				PaginationContext.class, null);
		SortingContext sc = (SortingContext) contextSet.getContext(
				SortingContext.class, null);
		JobListContext jlc = (JobListContext) contextSet.getContext(
				JobListContext.class, null);
		WorkflowPrefsContext wc = (WorkflowPrefsContext) contextSet.getContext(
				WorkflowPrefsContext.class, null);
		FilteringContext kvpc = (FilteringContext) contextSet
				.getContext(FilteringContext.class, null);

		// The paged-list configuration is applied to the pagination and sorting contexts before
		// the early return below, so it takes effect even when the job list is already loaded.
		PagedListTag cfg = getPagedListConfig();
		if (cfg != null) {
			pc.useUIElement(cfg);
			sc.useUIElement(cfg);
		}

		// A non-null job list already on the JobListContext is reused without querying the
		// repository again.
		if (jlc.getJobs() != null) {
			LOGGER.debug("Got list of job IDs!");
			return CommandForward.SUCCESS;
		}

		CSWFQuery q = null;
		try {
			CSClient client = uc.getCSClient();
			// build the query
			if (qc.getSavedQuery() != null) {
				q = (CSWFQuery) qc.getSavedQuery();
			} else if (qc.getBaseQuery() != null) {
				q = getBaseQuery(contextSet, qc.getBaseQuery());
			} else {
				LOGGER.debug("execute(): no query specified, using default.");
				q = getBaseQuery(contextSet, qc.getDefaultQueryName());
			}

			if (cfg != null) {
				addCustomColumnNames(cfg, q, contextSet);
				addCustomPermissionAttributes(cfg, q, contextSet);
			} else {
				addDefaultPermissionAttributes(q, contextSet);
			}

			// set the sorting
			String sortOrder = sc.getSortOrder();
			// The chosen default is written back to the SortingContext so it reflects the order
			// actually used.
			if (sortOrder == null) { // if no specified order, set to
				// default(asc)
				sortOrder = "asc";
				sc.setSortOrder(sortOrder);
			}

			String sortBy = sc.getSortBy();
			// Without a configuration no default sort column is chosen, so sortBy may stay null
			// and getColumnType then also yields null.
			if (cfg != null && sortBy == null) { // if no specified sort, use
				// the configured sort column
				sortBy = cfg.getSortColumn();
				sc.setSortBy(sortBy);
			}
			q.setSortby(sortBy);
			q.setSortOrder(sortOrder);

			// Set the sort type depending on the type of column it is
			q.setSortType(getColumnType(sortBy, contextSet, cfg));

			// An empty search value is ignored; a non-empty one both filters the query and is
			// recorded in the FilteringContext under the search column.
			if (qc.getSearchValue() != null && qc.getSearchValue().length() > 0) {
				q.setSearch(qc.getSearchColumn(), qc.getSearchValue());
				kvpc.addKeyValuePair(qc.getSearchColumn(), qc.getSearchValue());
			}

			// get job list
			q.addGetDataVar("parenttask");
			// The parenttask data variable is requested for every job alongside the column
			// variables added earlier, and the PaginationContext is handed to the query.
			CSWorkflow[] results = q.executeJobQuery(client, pc);
			jlc.setJobs(results);

		} catch (InvalidWFQueryException iwfe) {
			// Both failures leave the JobListContext without new jobs, because setJobs runs only
			// after a successful query; the exception is logged, not rethrown.
			LOGGER.error("Error trying to build the query to retrieve job list",
					iwfe);
			return CommandForward.ERROR;
		} catch (CSException cse) {
			LOGGER.error("Error trying to retrieve job list!", cse);
			return CommandForward.ERROR;
		}
		return CommandForward.SUCCESS;
	}

	private PagedListTag getPagedListConfig() {
		UIConfig cfgClass = (UIConfig) ConfigManager.instance().getConfig(
				UIConfig.class);
		return (cfgClass == null) ? null : (PagedListTag) cfgClass
				.getUIElement(PagedListTag.class, configID);
	}

	/**
	 * Only columns with a property contribute: a property that CSWFQuery maps to a custom variable
	 * name is added both as a custom attribute and a data variable, otherwise the column's own id
	 * is requested as a data variable.
	 */
	private void addCustomColumnNames(PagedListTag cfg, WFQuery q,
			ContextSet contextSet) {
		Iterator columns = cfg.iterator(contextSet);
		String custom = null;
		ViewcolumnTag column = null;
		int index = -1;
		while (columns.hasNext()) {
			column = (ViewcolumnTag) columns.next();
			custom = column.getProperty();
			if (custom != null) {
				custom = CSWFQuery.getCustomVariableName(custom);
				if (custom != null) {
					q.addCustomAttr(custom);
					q.addGetDataVar(custom);
				} else {
					q.addGetDataVar(column.getId());
				}
			}
		}
	}

	// gets list of actions available for the job
	private void addCustomPermissionAttributes(PagedListTag cfg, WFQuery q,
			ContextSet contextSet) {
		// for now, just do default
		addDefaultPermissionAttributes(q, contextSet);
	}

	/**
	 * Adds the same four job permission attributes to every query, passing the context set to
	 * each.
	 */
	private void addDefaultPermissionAttributes(WFQuery q,
			ContextSet contextSet) {
		q.addPermissionAttribute("EndJob", contextSet);
		q.addPermissionAttribute("ReadJobProperties",
				contextSet);
		q.addPermissionAttribute("ViewJobDetails", contextSet);
		q
				.addPermissionAttribute("ModifyJobProperties",
						contextSet);
	}

	// map the column id to the type of column for database sorting
	private String getColumnType(String id, ContextSet contextSet,
			PagedListTag cfg) {
		// Scans the configured columns in order and returns the type of the first whose id equals
		// the sort column, or null with no configuration or no match.
		if (cfg == null) {
			return null;
		}
		Iterator columns = cfg.iterator(contextSet);
		while (columns.hasNext()) {
			ViewcolumnTag column = (ViewcolumnTag) columns.next();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("checking if " + column + " is " + id);
			}
			if (column.getId().equals(id)) {
				return column.getType();
			}
		}
		return null;
	}

	protected CSWFQuery getBaseQuery(ContextSet contextSet, String queryName)
			throws InvalidWFQueryException {
		CSClientContext uc = (CSClientContext) contextSet.getContext(
				CSClientContext.class, null);
		LocaleContext lc = (LocaleContext) contextSet.getContext(
				LocaleContext.class, null);
		CSClient client = uc.getCSClient();

		CSWFQuery q = new CSWFQuery(lc.getLocale());
		String user = client.getCurrentUser().getName();

		// Maps a query name to a WFQueryBuilder query on a fresh locale-aware CSWFQuery; for
		// example "my_pending" builds the current user's jobs with unassigned group tasks, and any
		// unrecognised name falls back to "my_jobs". The name must not be null, since equals is
		// called on it.
		if (queryName.equals("my_jobs")) { // "My Jobs"
			return (CSWFQuery) WFQueryBuilder.myJobs(q, user);
		} else if (queryName.equals("my_requested")) { // "My Requested Jobs"
			return (CSWFQuery) WFQueryBuilder.myRequestedJobs(q, user);
		} else if (queryName.equals("my_overdue")) { // "My Overdue Jobs"
			return (CSWFQuery) WFQueryBuilder.myOverdueJobs(q, user);
		} else if (queryName.equals("my_pending")) { // "My Pending Jobs"
			return (CSWFQuery) WFQueryBuilder.myJobsUnassignedGroupTasks(q,
					user);
		} else if (queryName.equals("all")) { // "All Open Jobs"
			return (CSWFQuery) WFQueryBuilder.allJobs(q);
		} else if (queryName.equals("all_overdue")) { // "All Overdue Jobs"
			return (CSWFQuery) WFQueryBuilder.allOverdueJobs(q);
		} else if (queryName.equals("all_pending")) { // "All Pending Jobs"
			return (CSWFQuery) WFQueryBuilder.allJobsUnassignedGroupTasks(q);
		} else { // default to my jobs
			return (CSWFQuery) WFQueryBuilder.myJobs(q, user);
		}
	}

	/**
	 * Gets the following required contexts: {@link CSClientContext},
	 * {@link LocaleContext}, {@link JobListQueryContext},
	 * {@link PaginationContext}, {@link SortingContext},
	 * {@link JobListContext}, {@link WorkflowPrefsContext} and
	 * {@link FilteringContext}.
	 */
	public CommandContextDescriptor[] getNeededContexts() {
		return new CommandContextDescriptor[] {
				new CommandContextDescriptor(CSClientContext.class),
				new CommandContextDescriptor(LocaleContext.class),
				new CommandContextDescriptor(JobListQueryContext.class),
				new CommandContextDescriptor(PaginationContext.class),
				new CommandContextDescriptor(SortingContext.class),
				new CommandContextDescriptor(JobListContext.class),
				new CommandContextDescriptor(WorkflowPrefsContext.class),
				new CommandContextDescriptor(FilteringContext.class)

		};
	}

}
