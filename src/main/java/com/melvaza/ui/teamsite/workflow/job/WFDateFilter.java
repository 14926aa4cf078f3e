package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.teamsite.workflow.task.TaskContext;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filter that tests if a WF has a due date variable
 * taken from a given interval.
 */
public class WFDateFilter implements WorkflowFilter {

    /**
     * The name of the workflow variable read as the due date.
     */
    public static final String DUE_DATE_ATTR = "due_date";
    
    /** logger for this class */
    private static final Log LOGGER = LogFactory.getLog(WFDateFilter.class);

    /** minimum due date to accept */
    private Date min;
    
    /** maximum due date to accept */
    private Date max;
    
    
    /** 
     * Creates a filter accepting WFs with a date from the interval.
     * A WF whose due date does not exist or is not a date is rejected.
     * A null boundary is not checked.
     * 
     * @param min the date string of the minimum (inclusive) boundary, null if none
     * @param max the date string of the maximum (inclusive) bundary, null if none 
     */
    public WFDateFilter(String min, String max) {
        // Any bound that parsing leaves null is not checked in accept.
        this.min = TaskContext.parseDate(min);
        this.max = TaskContext.parseDate(max);
    }

    
    /**
     * Creates a filter accepting WFs with a date from the interval.
     * 
     * @param min minimum due date
     * @param max maximum due date
     */
    public WFDateFilter(long min, long max) { 
        // Milliseconds since the epoch. This form always sets both bounds.
        this.min = new Date(min);
        this.max = new Date(max);
    }

    
    /**
     * @see WorkflowFilter#accept(com.melvaza.cssdk.workflow.CSWorkflow)
     */
    public boolean accept(CSWorkflow wf) throws CSException {

        String value = wf.getVariable(DUE_DATE_ATTR);
        Date dueDate = TaskContext.parseDate(value);    
        
        // A workflow whose due date variable yields no date is rejected.
        if (dueDate == null) {
            return false;
        }

        // Both bounds are inclusive: a due date equal to min or max gives compareTo 0 and passes.
        if ((min != null) && (min.compareTo(dueDate) > 0)) {
            return false;
        }

        if ((max != null) && (dueDate.compareTo(max) > 0)) {
            return false;
        }

        return true;
    }
}
