/*
 * Sets or increments job and task variables from an external task's URL parameters, then moves the
 * task along its first transition. execute routes each parameter by name. A "job." or "task."
 * prefix is stripped and the rest names a job or task variable. iw.comment supplies the transition
 * comment, iw.cycle sets a job variable and reports its new value in the comment, and any other
 * key becomes a task variable. Each value in a parameter's array is applied in order. The value
 * iw.increment adds one to the current integer instead of being stored literally.
 */
package com.melvaza.ui.teamsite.workflow.task.urltask;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSURLExternalTask;
import com.melvaza.cssdk.workflow.CSWorkflow;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Assign new values or increment existing values of job or task variables.
 */
public class SetVariableTask implements CSURLExternalTask {

    // job variable prefix
    public static final String JOB_PREFIX = "job.";

    // job variable prefix length
    public static final int JOB_PREFIX_LENGTH = JOB_PREFIX.length();

    // task variable prefix
    public static final String TASK_PREFIX = "task.";

    // task variable prefix length
    public static final int TASK_PREFIX_LENGTH = TASK_PREFIX.length();

    // increment keyword
    public static final String INCREMENT_KEYWORD = "iw.increment";

    // cycle variable name
    public static final String CYCLE_KEYWORD = "iw.cycle";

    // comment variable name
    public static final String COMMENT_KEYWORD = "iw.comment";

    private static final Log LOGGER = LogFactory.getLog(SetVariableTask.class);

    /**
     * @see com.melvaza.cssdk.workflow.CSURLExternalTask#execute(CSClient, CSExternalTask, Hashtable)
     */
    public void execute(CSClient client, CSExternalTask task, Hashtable params) throws CSException {
    	
    	// Assumes the task has at least one transition; the first one is always chosen.
    	String defaultTransition = task.getTransitions()[0];
    	// With no parameters nothing is changed, and the task still transitions with a fixed
    	// comment.
    	if (params == null || params.isEmpty()) {
	        task.chooseTransition(defaultTransition, "There are no variables to be set.");
	    } else {
            String comment = "";
		    // Hashtable iteration order is unspecified, so if both iw.comment and iw.cycle are
		    // present, whichever is processed last decides the comment.
		    Set entries = params.entrySet();
		    Iterator iter = entries.iterator();
		    while (iter.hasNext()) {
		        Map.Entry entry = (Map.Entry) iter.next();
		        String key = (String)entry.getKey();
		        // Parameter values arrive as string arrays, since a URL key may repeat.
		        String[] values = (String[])entry.getValue();
		        if (LOGGER.isDebugEnabled()) {
		            LOGGER.debug("processing url parameter " + key + "=" + ArrayUtils.toString(values));
		        }
		        if (key.startsWith(JOB_PREFIX)) {
		            setJobVariable(task.getWorkflow(), key.substring(JOB_PREFIX_LENGTH), values);
		        } else if (key.startsWith(TASK_PREFIX)) {
		            setTaskVariable(task, key.substring(TASK_PREFIX_LENGTH), values);
		        } else if (COMMENT_KEYWORD.equals(key)) {
					// Only the first value of iw.comment is used.
					if (!ArrayUtils.isEmpty(values)) {
						comment = values[0];
					}		        	
		        } else if (CYCLE_KEYWORD.equals(key)) {
		            setJobVariable(task.getWorkflow(), key, values);
                    // Reads the variable back after setting it, so a cycle of "2" with value
                    // iw.increment yields "Cycle: 3".
                    comment = "Cycle: " + task.getWorkflow().getVariable(key);
		        } else {
		            // Keys without a recognised prefix or keyword are stored as task variables
		            // under their full name.
		            setTaskVariable(task, key, values);
		        }
		    }
	        task.chooseTransition(defaultTransition, comment);
	    }
    }
    
    /**
     * Set job variable. 
     * 
     * @param job workflow job
     * @param key variable name
     * @param values variable values
     * @throws CSException
     */
    private static void setJobVariable(CSWorkflow job, String key, String[] values) throws CSException {
        // A null or empty value array leaves the variable untouched.
        if (ArrayUtils.isEmpty(values)) {
            return;
        }
        // Values are applied in order and later ones overwrite earlier ones; ["5", "iw.increment"]
        // leaves "6".
        for (int i = 0; i < values.length; i++) {
            if (INCREMENT_KEYWORD.equals(values[i])) {
                incrementJobVariable(job, key);
            } else {
                job.setVariable(key, values[i]);
            }
        }
    }
    
    /**
     * Increment job variable.
     * 
     * @param job
     * @param key
     * @throws CSException
     */
    private static void incrementJobVariable(CSWorkflow job, String key) throws CSException {
	    // A missing or non-integer value counts as 0, so "abc" or an absent variable becomes "1",
	    // and "41" becomes "42".
	    String var = job.getVariable(key);
	    int i = 0;
	    if (var != null) {
	        try {
	            i = Integer.parseInt(var);
	        } catch (NumberFormatException ex) {
	            i = 0;
	        }
	    }
	    i++;
        job.setVariable(key, String.valueOf(i));
    }

    /**
     * Set task variable.
     * 
     * @param task
     * @param key
     * @param values
     * @throws CSException
     */
    private static void setTaskVariable(CSExternalTask task, String key, String[] values) throws CSException {
        // Same rules as setJobVariable, applied to the task's own variables.
        if (ArrayUtils.isEmpty(values)) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            if (INCREMENT_KEYWORD.equals(values[i])) {
                incrementTaskVariable(task, key);
            } else {
                task.setVariable(key, values[i]);
            }
        }
    }
	    
    
    /** 
     * Increment task variable.
     * 
     * @param task
     * @param key
     * @throws CSException
     */
    private static void incrementTaskVariable(CSExternalTask task, String key) throws CSException {
	    // Same counting as incrementJobVariable: an absent or unparsable value restarts at 1.
	    String var = task.getVariable(key);
	    int i = 0;
	    if (var != null) {
	        try {
	            i = Integer.parseInt(var);
	        } catch (NumberFormatException ex) {
	            i = 0;
	        }
	    }
	    i++;
	    task.setVariable(key, String.valueOf(i));
	}
    
}
