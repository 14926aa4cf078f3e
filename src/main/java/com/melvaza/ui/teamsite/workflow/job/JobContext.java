package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A context which represents jobs.
 *
 */
public class JobContext implements Context {

	private static final Log LOGGER = LogFactory.getLog(JobContext.class);
	/**
	 * {@inheritDoc}
	 */
	public boolean doBeanInitialize() { return true; }

	/** The parameter key for passing in the job id. */
	public static final String PARAM_JOB_ID = "jobid";
	
	/** The job id. */
	private int jobid = -1;
	/** The backing job object. */
	private CSWorkflow job = null;
    public static final String VALUE_ERROR_STRING = "--";
	
	/**
     * Initialises a new instance of the context, loading the job for the
     * job id, if one was set.
     *
     * @param id ID to be associated with this context.
     * @param scope The scope access.
     *
     * @throws ContextValidationException Something went wrong when creating the context.
     */
	public void create(String id, ScopeAccess scope)
		throws ContextValidationException {
		// The client context is obtained even when no job id is set.
		CSClientContext client = (CSClientContext)
			scope.getRequestScope().getContext(CSClientContext.class, id, true);
		// -1 means no job. The context then stays invalid and getJob returns null.
		if (jobid == -1) {
            LOGGER.debug("No jobid specified");
			return;
		}
		
		try {
			job = client.getCSClient().getWorkflow(jobid, false);
		}
		catch (CSException e) {
			// This can happen, for example, if a job is deleted by another process while 
			// it is being used by this process.
			throw new ContextValidationException(e.getMessage());
		}
	}

	/**
	 * Gets the job id.
	 * @return The id or -1 if there is no job to work with.
	 */
	public int getJobid() {
		return jobid;
	}
	
	/**
	 * Sets the job id.
	 * @param id The id.
	 */
	public void setJobid(int id) {
		
		jobid = id;
	}
	
	/**
	 * Gets whether this context truly represents a job.
	 * @return <code>true</code> if a job context is available, <code>false</code> otherwise.
	 */
	public boolean isValid() {
		// Invalid when no job is loaded or when the repository reports the job as not valid.
		if (job == null) {
			return false;
		}
		return job.isValid();
	}
	
	/**
	 * Gets the job.
	 * @return <code>job</code> or <code>null</code> if no job was loaded.
	 */
	public CSWorkflow getJob() {
		return job;
	}
	
	/**
	 * Gets the job's name as a string.
	 * @return The name, or the job id as a string if the name is not available.
	 */
	public String getName() {
		if (job != null) {
			try {
				return job.getName();
			}
			catch (Exception e) {
                //fall through
			}
		}
		// Falls back to the id, for example "42", or "-1" when none is set.
		return String.valueOf(jobid);
	}
	
	/**
	 * Gets the job's owner's name as a string.
	 * @return The owner as a string.
	 */
	public String getOwner() {
		if (job == null) {
			return VALUE_ERROR_STRING;
		}
		try {
			return job.getOwner().getName();
		}
		catch (CSException e) {
		}
		// "--" is returned when no job is loaded or the owner cannot be read through the repository.
		return VALUE_ERROR_STRING;
	}
	
    /**
     * Gets the date, if any, when the job is to be activated.
     * @return The date, or the current date if it cannot be retrieved.
     */    
	public Date getActivationDate() {
		try {
			return job.getActivationDate();
		}
		catch (CSException e) {
		}
		// The current time is returned on failure, so callers cannot tell it from a real
		// activation date.
		return new Date();
	}
	
    /**
     * Gets the description for the job.
     * @return The description.
     */
	public String getDescription() {
		if (job == null) {
			return "";
		}
		try {
			return job.getDescription();
		} catch (CSException e) {
		}
        // An empty string is returned when the description cannot be read.
        return "";
	}
	
    /**
     * Gets a string representation of this object for debugging purposes.
     * @return the String representation
     */
	public String toString() {
		// For example "[...JobContext 42: <job>]", with "null" in place of the job when none is
		// loaded.
		return "["+getClass().getName()+" "+jobid+": "+job+"]";
	}
}
