package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.ui.teamsite.workflow.QueryContext;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Query context for job lists.
 * <br>
 * It supports the following query names:
 * <ol>
 *  <li> my jobs </li>
 *  <li> my requested jobs </li>
 *  <li> my overdue jobs </li>
 *  <li> my pending jobs </li>
 *  <li> all jobs </li>
 *  <li> all overdue jobs </li>
 *  <li> all pending jobs </li>
 * </ol>
 */
public class JobListQueryContext extends QueryContext {
    
    /** logger for this class */
    private static final Log LOGGER = LogFactory.getLog(JobListQueryContext.class);

    /** query name for the jobs of the current user */
    public static final String QUERY_MY_JOBS = "my_jobs";
    /** query name for the jobs requested by the current user */
    public static final String QUERY_MY_REQUESTED_JOBS = "my_requested";
    /** query name for the over due jobs of the current user */
    public static final String QUERY_MY_OVERDUE_JOBS = "my_overdue";
    /** query name for the pending jobs of the current user */
    public static final String QUERY_MY_PENDING_JOBS = "my_pending";

    /** query name for all jobs */
    public static final String QUERY_ALL_JOBS     = "all";
    /** query name for all over due jobs */
    public static final String QUERY_ALL_OVERDUE_JOBS = "all_overdue";
    /** query name for all pending jobs */
    public static final String QUERY_ALL_PENDING_JOBS = "all_pending";
    
    /** the default query name to use in case there is none given */
    public static final String QUERY_DEFAULT = QUERY_MY_JOBS;    
    
    /** validates query names */
    public boolean isValid(String queryName) {
        // A null name is reported as invalid rather than throwing.
        if (queryName == null)
            return false;        
        
        // Matching ignores case, so "MY_JOBS" and "All_Overdue" are both accepted; code that
        // compares the name with equals against these constants must normalise case first.
        return (queryName.equalsIgnoreCase(QUERY_MY_JOBS)
             || queryName.equalsIgnoreCase(QUERY_MY_REQUESTED_JOBS)
             || queryName.equalsIgnoreCase(QUERY_MY_OVERDUE_JOBS)
             || queryName.equalsIgnoreCase(QUERY_MY_PENDING_JOBS)
             || queryName.equalsIgnoreCase(QUERY_ALL_JOBS)
             || queryName.equalsIgnoreCase(QUERY_ALL_OVERDUE_JOBS)
             || queryName.equalsIgnoreCase(QUERY_ALL_PENDING_JOBS));
    }
    
    /** the name of the user preferences */    
    private static final String PREFERENCE_NAME = "iwov.teamsite.joblist";

    /** get the default query name */
    public String getDefaultQueryName() {
        // Used when no query name is given, so the list falls back to the current user's jobs.
        return JobListQueryContext.QUERY_DEFAULT;
    }    
    
    /**
     * Filters all relevant CS WF attribute names
     * so they won't be passed as query parameters.
     * 
     * @param variables a map containing attribute names (=keys)
     * from which we only want to keep those that can be queried.
     */
    public void filterQueryAttributes(Map variables) {
        // Whatever keys remain are passed on as query parameters, so every job attribute listed
        // here must be removed first. The map must allow removal; keys are matched exactly, with
        // case.
        if ( variables.containsKey( "id" ) )
            variables.remove( "id" );
        if ( variables.containsKey( "_link" ) )
            variables.remove( "_link" );
        if ( variables.containsKey( "actions" ) )
            variables.remove( "actions" );
        if ( variables.containsKey( "name" ) )
            variables.remove( "name" );
        if ( variables.containsKey( "comment" ) )
            variables.remove( "comment" );
        if ( variables.containsKey( "creator" ) )
            variables.remove( "creator" );
    }
}
