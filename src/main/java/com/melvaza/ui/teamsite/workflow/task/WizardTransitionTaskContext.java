/*
 * Holds the two wizard flags, start_cgi and show_feedback, on top of the transition context; both
 * start false until set.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.ui.base.context.ParamProperty;

/**
 * Context for wizard-style task transition pages
 */
public class WizardTransitionTaskContext extends TransitionTaskContext 
{
    public static final String PARAM_START_CGI = "start_cgi";
    public static final String PARAM_SHOW_FEEDBACK = "show_feedback";

    /**
     * The getter and setter names keep the underscore spelling of the parameter names.
     */
    private boolean startCgi = false;
    private boolean showFeedback = false;
    
    public boolean getStart_cgi()
    {
        return startCgi;
    }

    public void setStart_cgi(boolean value)
    {
        this.startCgi = value;
    }

    public boolean getShow_feedback()
    {
        return showFeedback;
    }

    public void setShow_feedback(boolean value)
    {
        this.showFeedback = value;
    }

    /**
     * Lists five parameters: the three transition fields do_transition, transition and comment,
     * plus the two wizard flags named through the constants above.
     */
    public static ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] 
            {
                new ParamProperty("do_transition"),
                new ParamProperty("transition"),
                new ParamProperty("comment"),
                new ParamProperty(PARAM_START_CGI),
                new ParamProperty(PARAM_SHOW_FEEDBACK),
            };
    }
}
