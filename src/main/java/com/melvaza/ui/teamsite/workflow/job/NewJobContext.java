package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.workflow.wft.Wft;

import java.util.Map;

/**
 * This is the context for all JSP pages that involve choosing job templates and
 * instantiating workflows.
 */
public class NewJobContext implements Context {

    /**
     * All fields start null, so getters return null until the page or command sets them.
     */
    private String iwTemplateFile = null;
    private String iwTemplateName = null;
    private String wftCommand = null;
    private String successUrl = null;
    private String cssPath = null;
    /**
     * Kept as a Boolean object so that null, meaning not given, is distinct from false.
     */
    private Boolean hideInstantiatorButtons = null;
    private Wft[] availableWfts = null;
    private String workareaVPathForWorkflow = null;
    private String commonVPathForWorkflow = null;
    private Map branchWorkareaMap = null;
    private boolean isWorkareaRequired = false;


    /** job creation parameter: the command, e.g. {@link #WF_COMMAND_NEW_JOB} */
    public static final String PARAM_WF_COMMAND = "workflow_command";
    /** job creation parameter: the template file */
    public static final String PARAM_WFT_FILE = "iw_template_file";
    /** job creation parameter: the workflow template name */
    public static final String PARAM_WFT_NAME = "iw_template_name";    
    /** URL to use after sucessful job creation */
    public static final String PARAM_SUCCESS_URL = "success_url";
    /**
     * The underscored bean accessors, such as getDo_create_job, make the bean property names equal
     * these parameter names.
     */
    public static final String PARAM_DO_CREATE_JOB = "do_create_job";
    public static final String PARAM_STYLESHEET = "wft_stylesheet_path";
    public static final String PARAM_HIDE_BUTTONS = "hide_instantiator_buttons";

    /**
     * Unlike the other fields this defaults to true, so a request that omits the parameter still
     * creates the job.
     */
    private boolean doCreateJob = true;

    /** wf variable name prefix to use with job creation parameters */
    public static final String WF_SET_VAR_PREFIX = "iw_setwfarg_";
    /**
     * Workflow variable names; the WF_SET_ forms below add the prefix, e.g.
     * "iw_setwfarg_newjob_doneurl".
     */
    public static final String WF_DONE_VAR = "newjob_doneurl";
    public static final String WF_FILES_VAR = "newjob_filelist";
    public static final String WF_NUM_FILES_VAR = "newjob_numfiles";
    public static final String WF_SET_DONE_VAR = WF_SET_VAR_PREFIX + WF_DONE_VAR;
    public static final String WF_SET_FILES_VAR = WF_SET_VAR_PREFIX + WF_FILES_VAR;
    public static final String WF_SET_NUM_FILES_VAR =
        WF_SET_VAR_PREFIX + WF_NUM_FILES_VAR;

    /** command for instantiating a Job */
    public static final String WF_COMMAND_NEW_JOB = "new_job";
    /** iw_submit command for creating a new Job */
    public static final String WF_COMMAND_SUBMIT = "submit";
    /** iw_assign command for assigning a Task to a Job */
    public static final String WF_COMMAND_ASSIGN = "assign";
    /** command for transistioning a Task */
    public static final String WF_COMMAND_TASK_TRANSITION = "task_transition";

    /**
     * Creates a new NewJobContext.
     */
    public NewJobContext() {}

    /**
     * Always returns true.
     */
    public boolean doBeanInitialize() {
        // Always true, so bean initialization never rejects this context.
        return true;
    }


    /**
     * For bean access.
     */
    public String getIw_template_file() {
        return this.iwTemplateFile;
    }


    /**
     * For bean access.
     */
    public void setIw_template_file(String aTemplateFile) {
        this.iwTemplateFile = aTemplateFile;
    }


    /**
     * For bean access.
     */
    public String getIw_template_name() {
        return this.iwTemplateName;
    }


    /**
     * For bean access.
     */
    public void setIw_template_name(String aTemplateName) {
        this.iwTemplateName = aTemplateName;
    }


    /**
     * For bean access.
     */
    public String getWorkflow_command() {
        return this.wftCommand;
    }


    /**
     * For bean access.
     */
    public void setWorkflow_command(String aWorkflowCommand) {
        this.wftCommand = aWorkflowCommand;
    }


    /**
     * For bean access.
     */
    public String getSuccess_url() {
        return this.successUrl;
    }


    /**
     * For bean access.
     */
    public void setSuccess_url(String aUrl) {
        this.successUrl = aUrl;
    }

    /**
     * for bean access.
     */
    public String getWft_stylesheet_path( ) {
        return this.cssPath;
    }

    /**
     *  for bean access.
     */
    public void setWft_stylesheet_path( String cssPath ) {
        this.cssPath = cssPath;
    }

    /**
    * for bean access.
    */
    public Boolean getHide_instantiator_buttons( ) {
     return this.hideInstantiatorButtons;
    }

    /**
     *  for bean access.
     */
    public void setHide_instantiator_buttons( Boolean hide ) {
        this.hideInstantiatorButtons = hide;
    }

    /**
     * For bean access.
     */
    public Wft[] getAvailableWfts() {
        // Returns the stored array itself, so changes made by the caller are seen by this context.
        return this.availableWfts;
    }


    /**
     * For bean access.
     */
    public void setAvailableWfts(Wft[] someAvailableWfts) {
        this.availableWfts = someAvailableWfts;
    }


    /**
     * For bean access.
     */
    public boolean getDo_create_job() {
        return this.doCreateJob;
    }


    /**
     * For bean access.
     */
    public void setDo_create_job(boolean aDoCreateJob) {
        this.doCreateJob = aDoCreateJob;
    }



    /**
     * Does nothing.
     *
     * @param id the context id
     * @param scope the scope access
     */
    public void create(String id, ScopeAccess scope)
        throws ContextValidationException {
    }

    /**
     * Returns the vpath of common directory for workflow.
     *
     * @return Returns the vpath of common directory for workflow.
     */
    public String getCommonVPathForWorkflow() {
        return commonVPathForWorkflow;
    }

    /**
     * Sets the vpath of common directory for workflow.
     *
     * @param vpath the vpath of common directory.
     */
    public void setCommonVPathForWorkflow(String vpath) {
        this.commonVPathForWorkflow = vpath;
    }

    /**
     * Returns the vpath of workarea for workflow.
     *
     * @return Returns the vpath of workarea for workflow.
     */
    public String getWorkareaVPathForWorkflow() {
        return workareaVPathForWorkflow;
    }

    /**
     * Sets the vpath of workarea for workflow.
     *
     * @param vpath the vpath of workarea.
     */
    public void setWorkareaVPathForWorkflow(String vpath) {
        this.workareaVPathForWorkflow = vpath;
    }

    /**
     * Returns if workarea is needed for the workflow.
     *
     * @return Returns the value if workarea is needed for the workflow.
     */
    public boolean isWorkareaRequired() {
        return isWorkareaRequired;
    }

    /**
     * Sets if workarea is needed for the workflow.
     *
     * @param isWorkareaRequired the boolean value.
     */
    public void setWorkareaRequired(boolean isWorkareaRequired) {
        this.isWorkareaRequired = isWorkareaRequired;
    }


    /**
     * Returns the map of all branches and corresponding accessible workareas
     * for the user.
     *
     * @return Returns the branchWorkareaMapForCurrentUser.
     */
    public Map getBranchWorkareaMapForCurrentUser() {
        return branchWorkareaMap;
    }

    /**
     * Sets the map of all branches and corresponding accessible workareas
     * for the user.
     *
     * @param branchWorkareaMap The branchWorkareaMapForCurrentUser to set.
     */
    public void setBranchWorkareaMapForCurrentUser(Map branchWorkareaMap) {
        // Keeps the given map itself, not a copy.
        this.branchWorkareaMap = branchWorkareaMap;

    }

    /**
     * Returns a string representation of this NewJobContext.
     *
     * @return a string representation of this NewJobContext.
     * {...} with name=value pairs separated by commas
     */
    public String toString() {
        // Starts with Object's class-and-hash text; only the template file, command, create flag,
        // success URL and stylesheet path follow.
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());

        sb.append("{iw_template_file:" + this.iwTemplateFile);
        sb.append(", workflow_command:" + this.wftCommand);
        sb.append(", do_create_job:" + this.doCreateJob);
        sb.append(", successUrl:" + this.successUrl);
        sb.append(", wft_stylesheet_path:" + this.cssPath );

        return sb.toString();
    }


    /**
     * Returns the properties a new job creation request needs.
     *
     * @return the properties a new job creation request
     */
    public static ParamProperty[] getNeededProperties() {
        // Builds a new array on each call, so callers may change it. Each entry names a request
        // parameter read for job creation, including the hide-buttons flag.
        return new ParamProperty[] {
            new ParamProperty(PARAM_DO_CREATE_JOB),
            new ParamProperty(PARAM_WFT_FILE),
            new ParamProperty(PARAM_WFT_NAME),
            new ParamProperty(PARAM_WF_COMMAND),
            new ParamProperty(PARAM_SUCCESS_URL),
            new ParamProperty(PARAM_STYLESHEET),
            new ParamProperty(PARAM_HIDE_BUTTONS)
        };
    }


}
