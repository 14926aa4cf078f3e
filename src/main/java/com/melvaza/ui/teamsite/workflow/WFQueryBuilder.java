/*
 * Static presets that set filters on a caller-supplied WFQuery and return that same object, so a
 * preset can be applied to a new query or chained onto another. Task presets combine owner,
 * active, read-only, undo and task-type filters. Job presets also pick the JOB or JOB_TASK query
 * type, and the overdue presets cap the date range at the current time. No filter is cleared
 * first, so earlier settings survive unless a preset overwrites them.
 */
package com.melvaza.ui.teamsite.workflow;

import java.util.Date;
import java.util.HashSet;

public class WFQueryBuilder
{
	private WFQueryBuilder()
	{		
	}

	public static WFQuery CCStdTasks(WFQuery q, String owner)
	{
		q.setOwner(owner);
		q.setActive(new Boolean(true));

		// Each call builds a new set, so no two queries built here share one type set, and any
		// type set already on q is replaced.
		HashSet types = new HashSet();
		types.add("usertask");
		types.add("grouptask");
		types.add("wftask");
		types.add("submittask");
		types.add("updatetask");
		
		types.add("cgitask");
		
		q.setTaskTypes(types);

		return q;
	}

	public static WFQuery myOpenTasks(WFQuery q, String owner)
	{
		q.setOwner( owner );
		q.setActive( new Boolean(true) );
		
		return q;
	}
	
	public static WFQuery myTryToLockTasks(WFQuery q, String owner)
	{
		q.setOwner( owner );
		q.setActive( new Boolean(false) );
		q.setTryToLock( new Boolean(true) );
		return q;
	}

	public static WFQuery myModifiableTasks(WFQuery q, String owner)
	{
		q.setOwner(owner);
		q.setActive(new Boolean(true));
		q.setReadOnly(false);
		return q;
	}
	
	public static WFQuery allModifiableTasks(WFQuery q, String owner)
	{
		// The caller goes into the modifiable-by filter instead of the owner filter, so any owner
		// filter already on q is left untouched.
		q.setModifiableBy(owner);
		q.setActive(new Boolean(true));
		q.setReadOnly(false);
		return q;
	}

	public static WFQuery myCompleteAndRetrievableTasks(WFQuery q, String owner)
	{
		q.setOwner( owner );
		q.setActive( new Boolean(false) );
		q.setUndoable( owner );
		return q;
	}
	
	public static WFQuery myUnassignedGroupTasks(WFQuery q, String owner)
	{
		// The owner filter gets the literal "<no user>", and the caller goes only into the
		// shared-by filter.
		q.setOwner("<no user>");
		q.setSharedby( owner );
		q.setActive( new Boolean(true) );

		HashSet types = new HashSet();
		types.add("grouptask");
		q.setTaskTypes( types );

		return q;
	}

	public static WFQuery allActiveTasks(WFQuery q)
	{
		q.setActive(new Boolean(true));
		return q;
	}
	
	// -------------------------- Job queries:
	public static WFQuery myJobs(WFQuery q, String wfowner)
	{
		// Job queries use query type JOB, except the two unassigned-group-task queries, which use JOB_TASK.
		// Keep new job presets consistent with this.
		q.setQueryType( WFQuery.JOB );
		q.setOwner( wfowner );
		q.setActive( true );
		return q;
	}
	
	public static WFQuery myRequestedJobs(WFQuery q, String wfowner)
	{
		q.setQueryType( WFQuery.JOB );
		q.setCreator( wfowner );
		q.setActive( true );
		return q;
	}
		
	public static WFQuery allJobs(WFQuery q)
	{
		q.setQueryType( WFQuery.JOB );
		q.setActive( true );
		return q;
	}
	
	public static WFQuery myJobsUnassignedGroupTasks(WFQuery q, String wfowner)
	{
		q.setQueryType( WFQuery.JOB_TASK );
		q.setActive( true );
		q.setOwner("<no user>");
 
		HashSet types = new HashSet();
		types.add("grouptask");
		
		q.setTaskTypes( types );

		// Unlike allJobsUnassignedGroupTasks, this also limits results to workflows owned by the
		// caller, while the task owner stays "<no user>".
		q.setWFOwner( wfowner );
		
		return q;	
	}
	
	public static WFQuery myOverdueJobs(WFQuery q, String wfowner)
	{
		Date now = new Date();
		// The current time, formatted with WFQuery.oldDateFormat, becomes the upper bound of the
		// date range with an open (null) lower bound; allOverdueJobs does the same without the
		// owner filter.
		String overdue = WFQuery.oldDateFormat.format(now);
		
		q.setQueryType( WFQuery.JOB );
		q.setActive( true );
		
		q.setOwner( wfowner );
		q.setDateRange(null, overdue );
		
		return q;
	}
	
	public static WFQuery allOverdueJobs(WFQuery q)
	{
		Date now = new Date();
		String overdue = WFQuery.oldDateFormat.format(now);
		q.setQueryType( WFQuery.JOB );
		q.setActive( true );
		
		q.setDateRange(null, overdue );
		
		return q;
	}
	
	public static WFQuery allJobsUnassignedGroupTasks(WFQuery q)
	{
		q.setQueryType( WFQuery.JOB_TASK );
		q.setOwner("<no user>");
		q.setActive( true );
		HashSet types = new HashSet();
		types.add("grouptask");
		
		q.setTaskTypes( types );
		
		return q;
	}
}
