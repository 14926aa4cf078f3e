/*
 * Static permission checks that decide whether the current repository user owns, or created, the
 * workflow task or job a request acts on. Each public check first resolves its target from the
 * object passed in, then falls back to a valid TaskContext or JobContext in the context set. It
 * compares the target's owner with the user from the CSClientContext. When no task or job can be
 * resolved the checks return true, while a CSException from the repository turns into false.
 */
package com.melvaza.ui.teamsite.workflow;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.workflow.job.JobContext;
import com.melvaza.ui.teamsite.workflow.task.TaskContext;

public class WorkflowRoleChecks
{		
	/**
	 * Answers true only when the resolved task's owner equals the current user; a task with no
	 * owner, or one whose owner cannot be read, yields false.
	 */
	public static boolean userIsTaskOwner(ContextSet contextSet, Object currentObject)
	{
		//get the task. if there is no task, allow it
		CSTask task = WorkflowRoleChecks.getTask(contextSet, currentObject);
		CSUser user = getCurrentUser(contextSet);
		
		if (task != null)
		{
			try
			{
				CSUser taskOwner = task.getOwner();
				if (taskOwner == null) {
					return false;
				}
				return taskOwner.equals(user);
			}
			catch (CSException e)
			{
				return false;
			}
		}
		return true;
	}
	
	public static boolean userIsJobOwner(ContextSet contextSet, Object currentObject)
	{
		CSWorkflow job = WorkflowRoleChecks.getWorkflow(contextSet, currentObject);
		//if no job and no task, allow
		CSTask task = WorkflowRoleChecks.getTask(contextSet, currentObject);
		CSUser user = getCurrentUser(contextSet);
		
		//get the job from the task, just in case
		try 
		{
			// Falls back to the task's workflow because getWorkflow does not derive a job from a
			// CSTask passed as currentObject; a failure reading it denies.
			if (job == null && task != null)
			{
				job = task.getWorkflow();
			}
		}
		catch (CSException e) 
		{
			return false;
		}
		if (job != null)
		{
			try
			{
				return job.getOwner().equals(user);
			}
			catch (CSException e)
			{
				return false;
			}
		}
	    return true;
	    
	}
	
	public static boolean userIsTaskOrJobOwner(ContextSet contextSet, Object currentObject)
	{
		//get the task. if there is no task, allow it
		CSTask task = WorkflowRoleChecks.getTask(contextSet, currentObject);
		CSUser user = getCurrentUser(contextSet);
		
		if (task != null)
		{
			try
			{
				CSUser taskOwner = task.getOwner();
				CSUser wfOwner = task.getWorkflow().getOwner();	

				// The job owner alone is enough, so an unowned task still passes when the current
				// user owns its workflow; every other path ends in false.
				if ((taskOwner != null && taskOwner.equals(user)) || wfOwner.equals(user)) {
					return true;
				} else if (taskOwner != null) {
					return false;
				}
				return false;
			}
			catch (CSException e)
			{
				return false;
			}
		}
		return true;
	}
	
	public static boolean userIsTaskOrJobOwnerOrCreator(ContextSet contextSet, Object currentObject)
	{
		//get the task. if there is no task, allow it
		CSTask task = WorkflowRoleChecks.getTask(contextSet, currentObject);
		CSUser user = getCurrentUser(contextSet);
		
		if (task != null)
		{
			try
			{
				CSUser taskOwner = task.getOwner();
				// Like userIsTaskOrJobOwner but the workflow's creator also qualifies; the tests
				// short-circuit left to right, so the creator is only read when neither owner
				// matches.
				if (taskOwner != null && taskOwner.equals(user) ||
					task.getWorkflow().getOwner().equals(user) ||
					task.getWorkflow().getCreator().equals(user))
				{
					return true;
				}
				if (taskOwner != null)     {
					return false;
				}
				return false;
			}
			catch (CSException e)
			{
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * An explicit CSTask argument wins over the request's TaskContext, and the context's task is
	 * used only when that context reports itself valid.
	 */
	private static CSTask getTask(ContextSet contextSet, Object currentObject)
	{
		CSTask task = null;
		if (currentObject != null)     
		{
			if (currentObject instanceof CSTask)
			{
				task = (CSTask)currentObject;
			}
		}
		if (task == null)
		{
			TaskContext taskCtx = (TaskContext) contextSet.findContext(TaskContext.class);
			if (taskCtx != null)
			{
				if (taskCtx.isValid())
				{
					task = taskCtx.getTask();
				}
			}
		}
		return task;
	}
	
	/**
	 * Resolution order is a CSWorkflow argument, then a valid JobContext, then the workflow of a
	 * valid TaskContext's task.
	 */
	private static CSWorkflow getWorkflow(ContextSet contextSet, Object currentObject)
	{
		CSWorkflow job = null;
		if (currentObject != null)     {
		    
			if (currentObject instanceof CSWorkflow) {
				job = (CSWorkflow)currentObject;
			}
		}
				
		if (job == null) {
		    JobContext jobCtx = (JobContext) contextSet.findContext(JobContext.class);
		    // jobCtx can be null
		    if (jobCtx != null) {
		    	if (jobCtx.isValid()) {
		    		job = jobCtx.getJob();
		    	}
		    }
		}
		
		if (job == null)
		{
			CSTask task = null; 
			if (currentObject != null)     {
				if (currentObject instanceof CSTask) {
					task = (CSTask)currentObject;
				}
			}
			
			// Skipped when currentObject is a CSTask, leaving that task's workflow for the caller
			// to read; a CSException here is swallowed and null is returned.
			if (task == null) {
				try
				{
				    TaskContext taskCtx = (TaskContext) contextSet.findContext(TaskContext.class);
				    // taskCtx can be null
				    if (taskCtx != null) {
				    	if (taskCtx.isValid()) {
				    		job = taskCtx.getTask().getWorkflow();
				    	}
				    }
				}
				catch (CSException e){}
			}
		}
		return job;
	}
	
	private static CSUser getCurrentUser(ContextSet contextSet)
	{
		CSClientContext userCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
		return userCtx.getCSClient().getCurrentUser();
	}

	// returns true if referring to same user, 
	// false otherwise
	public static boolean isSameUser(CSUser  user1, CSUser user2) {
		// Falls back to comparing names when the user objects differ: on Windows "Admin" and
		// "admin" count as the same user, elsewhere names must match exactly.
		if (user1.equals(user2)) {
			return true;
		} else  {
			if(InstalledLocations.isWindows()) {
				return user1.getName().equalsIgnoreCase(user2.getName());            		
			} else {
				return user1.getName().equals(user2.getName());
			}

		}

	}
}
