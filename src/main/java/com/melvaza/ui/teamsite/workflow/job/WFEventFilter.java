package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSWorkflowEvent;

/**
 * Decides per workflow event whether it passes. Reading the event may throw CSException.
 */
public interface WFEventFilter {

    /** return true if the given workflow event passes this filter's test */
    public boolean accept(CSWorkflowEvent event) throws CSException;

}
