package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSWorkflow;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Accept only WF's with a given creator.
 */
public class WFCreatorFilter implements WorkflowFilter {

    /** logger for this class */
    private static final Log LOGGER = LogFactory.getLog(WFCreatorFilter.class);

    /** name of the creator to use in equality test */
    private String creator;


    /**
     * Creates a new filter accepting only WFs that have the given creator's name.
     * The test is case-insensitive!
     * 
     * @param creator the name of the creator
     */
    public WFCreatorFilter(String creator) {
        this.creator = creator;
    }


    /**
     * @see WorkflowFilter#accept(com.melvaza.cssdk.workflow.CSWorkflow)
     */
    public boolean accept(CSWorkflow wf) throws CSException {
        // The match ignores case. A null creator name never matches, because
        // equalsIgnoreCase(null) is false.
        return (wf.getCreator().getName().equalsIgnoreCase(this.creator));
    }

}
