package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents the list of jobs to display in the TeamSite Jobs tab.
 */
public class JobListContext implements Context {

	private static final Log LOGGER = LogFactory.getLog(JobListContext.class);
    
	/**
	 * {@inheritDoc}
	 */
	public boolean doBeanInitialize() { return true; }

	/**
	 * Does nothing as the job list does not use parameters.
	 * 
	 * {@inheritDoc}
	 */
	public void create(String id, ScopeAccess scope)
		throws ContextValidationException {
	}
	
	/** The job array. */
	private CSWorkflow[] jobs = null;
	
	
	/**
	 * Gets the job's array.
	 */ 	
	public CSWorkflow[] getJobs() {
	    // Null means not loaded yet, and GetJobsCommand queries only then. An empty array counts
	    // as loaded.
	    return jobs;
	}
	
	/**
	 * Sets the list of jobs.
	 * @param list
	 */
	public void setJobs(CSWorkflow[] list) {
	     // The array is stored as given, and a null resets the list to not loaded.
	     this.jobs=list;
	}
	
	/**
	 * Gets a string representation of the current list of jobs.
	 * @return The string.
	 */
	public String toString() {
	    StringBuffer sb=new StringBuffer();
	    sb.append(super.toString()); 
		sb.append("{");
		if (jobs != null) {
		    for (int i=0; i<jobs.length; i++) {
				// Each element is followed by ", ", including the last, for example "{a, b, }".
				sb.append(jobs[i].toString()+", ");
			}
		}
		sb.append("}");
		return sb.toString();
	}
}
