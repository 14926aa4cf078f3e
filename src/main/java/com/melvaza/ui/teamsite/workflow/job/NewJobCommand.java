/*
 * Decides whether a "new job" (workflow start) action is offered for a node and, when run, turns
 * the selected nodes and request contexts into either a selection screen forward or a filled-in
 * TeamSiteCGIContext for the instantiator CGI. The isAllowed methods judge single nodes and
 * containers by the configured workflow command: submit, assign or neither. execute first runs
 * prepareContexts, which fills gaps in NewJobContext, validates and filters the nodes, infers the
 * one area and stores the common and workarea vpaths. getCommandForward then reads those stored
 * values to choose a forward. prepareWorkflowCgi builds the CGI parameters through
 * setupCGIContext, setInfoForDonePage and setupCGIContextFromConfig.
 */
package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.sharedutils100.util.URLBean;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextUtils;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.base.util.DonePageContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemRoleChecks;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;
import com.melvaza.ui.teamsite.util.FormsPubUtils;
import com.melvaza.ui.teamsite.util.TeamSiteCGIContext;
import com.melvaza.ui.teamsite.util.VpathUtils;
import com.melvaza.ui.teamsite.util.WorkareaDisplayUtil;
import com.melvaza.ui.teamsite.workflow.WorkflowConfig;
import com.melvaza.ui.teamsite.workflow.wft.AvailableTemplates;
import com.melvaza.ui.teamsite.workflow.wft.Wft;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p/>
 * This class sets up the TeamSiteCGIContext so that a ForwardCGICommand can be
 * used by a relevant jsp to IWWFTInstantiator.cgi to kick off a new job.
 * <p/>
 */
public class NewJobCommand extends FileSystemCommand
{

    // CGI-related constants
    public static final String INSTANTIATOR_CGI = "iwwft_instantiator.cgi";
    /**
     * Base name of the resource bundle that every TUserMessage error key in this class is looked
     * up in.
     */
    public static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";

    // CGI request param IDs

    // required parameters for the instantiator...
    public static final String WF_TEMPLATE_FILE = "iw_template_file";
    /**
     * Sent next to the template file path; when exactly one template is available,
     * getCommandForward sets both from the same Wft.
     */
    public static final String WF_TEMPLATE_NAME = "iw_template_name";
    /**
     * This and the debug-mode parameter are filled only by setupCGIContextFromConfig, from the
     * workflow config or from the fixed defaults.
     */
    public static final String WF_USE_DEFAULTS = "iw_use_defaults";
    public static final String WF_DEBUG_MODE = "iw_debug_mode";

    // additional parameters for the instantiator...

    public static final String WF_FILES = "iw_file";
    /**
     * Added only when the area is a workarea (area type 0), while the branch parameter is added
     * for any known area.
     */
    public static final String WF_AREA = "iw_workarea";
    public static final String WF_BRANCH = "iw_branch";
    /**
     * Taken from the owner of the area object looked up for the area vpath; it is left out when
     * the area type matches none of the three handled types.
     */
    public static final String WF_AREAOWNER = "iw_areaowner";

    // required for the provisioning step...
    public static final String WF_CUSTOM_TOOLKIT = "iw_toolkit_name";
    /**
     * Filled from InstalledLocations.getIWHome() on each CGI setup.
     */
    public static final String WF_IW_HOME = "iw_home";
    /**
     * Added only when NewJobContext carries a non-null value, so a null leaves the CGI's own
     * default in force.
     */
    public static final String WF_HIDE_BUTTONS = "iw_hide_buttons";
    public static final String WF_TASK_FLAG = "iw_wftask";
    public static final String WF_TASKID = "iw_taskid";
    /**
     * Set to the user name of the CSClientContext running this command.
     */
    public static final String WF_USER = "iw_user";
    // required for the done page processing...
    public static final String WF_DONE_URL = "iw_onsuccess_url";
    public static final String WF_DONE_CGI = "iw_onsuccess_cgi_behavior";

    // context ids
    public static final String CTX_ID_AREA = "area";
    /**
     * Context id under which the current directory node (CurrentNodeContext) is looked up, both
     * here and in getNeededContexts.
     */
    public static final String CTX_ID_CWD = "cwd";
    public static final String CLIENT_UI = "clientUI";

    /**
     * Command parameter read by the parameter constructor; when it is blank the command behaves as
     * if it were "true".
     */
    public static final String CMD_PARAM_REQUIRE_VPATH = "require_vpath";

    // here are the Strings to identify the different forwards...
    public static final String FORWARD_SELECT = "selectWFT";
    public static final String FORWARD_MODEL = "forwardModel";
    /**
     * Returned by prepareWorkflowCgi when no workarea vpath could be stored for the workflow,
     * after the CGI context has already been filled.
     */
    public static final String FORWARD_MISSING_VPATH = "missingVpath";
    /**
     * Returned when neither a template file nor a workflow command is present in NewJobContext.
     */
    public static final String FORWARD_MISSING_COMMAND = "missingCommand";

    // Here are the workflow commands defined on the workflow configuration
    public static final String WORKFLOW_CMD_SUBMIT = "submit";
    /**
     * Both command strings are compared with the workflowCommand field fixed at construction, not
     * with the value held in NewJobContext.
     */
    public static final String WORKFLOW_CMD_ASSIGN = "assign";

  /**
   * The maximum number of files to be passed as parameters to the wft url
   */
  public static final int MAX_FILES = 25;

    private static final Log LOGGER = LogFactory.getLog(NewJobCommand.class);

    /**
     * Fixed per command instance; it picks the branch taken in isAllowed, isAllowedOnContainer and
     * prepareContexts. It is copied into NewJobContext only when the context has none.
     */
    private final String workflowCommand;

    /**
     * Used only as a fallback for NewJobContext's success URL; a URL already in the context wins.
     */
    private final String successUrl;

    /**
     * Copied into the context's stylesheet path, which setupCGIContext sends as the custom toolkit
     * when it is not blank.
     */
    private final String cssPath;

    /**
     * Null only from the default constructor. Boolean.valueOf(String) never returns null, so the
     * parameter constructor always sets a value, FALSE when the parameter is missing.
     */
    private final Boolean hideInstantiatorButtons;
    
    /**
     * When true, prepareContexts fails if the request carries neither an area vpath nor any nodes.
     */
    private final boolean requireVPath;

    /**
     * Default Constructor
     *
     */
    public NewJobCommand() {
        // With every field null, prepareContexts copies no defaults into the context and isAllowed
        // returns IS_ALLOWED for every node, because neither command branch matches.
        workflowCommand = null;
        successUrl = null;
        cssPath = null;
        hideInstantiatorButtons = null;
        requireVPath = true; // we use this for the default case
    }
    /**
     * Will create a new Job Command given the set of {@link CommandParameters}
     * @param params
     */
    public NewJobCommand(CommandParameters params) {
        // Reads the command settings from fixed parameter names; any of these strings may be null
        // when the parameter is absent.
        workflowCommand = params.getParameter("workflow_command");
        successUrl = params.getParameter("success_url");
        cssPath = params.getParameter("wft_stylesheet_path");
        // A missing or non-"true" value yields Boolean.FALSE, so this instance always fills a null
        // hide-buttons value in the context.
        hideInstantiatorButtons = Boolean.valueOf(params.getParameter("hide_instantiator_buttons"));
        String requireVPathStr = params.getParameter(CMD_PARAM_REQUIRE_VPATH);
        // Boolean.valueOf is true only for "true" in any case: "TRUE" gives true, "yes" or "0"
        // give false, and a blank or missing value falls to the else branch and gives true.
        if(StringUtils.isNotBlank(requireVPathStr)){
        requireVPath = Boolean.valueOf(requireVPathStr).booleanValue();
        }
        else
        {
            requireVPath = true;
        }
    }

    /**
     * Derives the operation type from the CSNodeContext class, which is the context holding the
     * selected nodes.
     */
    public Object getOperationType(ContextSet contextSet) {
        return getOperationType(CSNodeContext.class, contextSet);
    }

  // return codes: 1 = allowed, 2 = disallowed, 3 = invisible
  // node kinds: 2 = directory, 10 = workarea
  public int isAllowed(ContextSet contextSet, CSNode node) throws CSException
  {
      // With submit, a directory needs to be writable and not private, and a file must be a valid
      // form, modified, not private and inside a workarea. A workarea node (kind 10) falls through
      // to allowed. With assign, files must be valid forms and not private, and areas pass. Any
      // other command returns allowed for every node.
      int kind = node.getKind();
      if (WORKFLOW_CMD_SUBMIT.equals(workflowCommand))
    {
        if (kind == 2)
        {
            CSDir dir = (CSDir) node;
            if (dir.isPrivateToWorkarea())
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
            // A non-private directory is judged only by its writability; its contents are not
            // checked here.
            return dir.isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
        }
        else if (node instanceof CSFile)
        {
            CSFile file = (CSFile)node;
            if (!FormsPubUtils.isValidForm(node))
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
            if (!file.isModified())
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
            if (file.isPrivateToWorkarea())
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
            // only files in a workarea (area type 0) can be submitted
            if (file.getVPath().getAreaType() != 0)
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
        }
        else if (kind != 10)
        {
            // Neither a directory, a file nor a workarea, so the stronger never-allowed code is
            // returned instead of not-allowed.
            return AuthorizationManager.IS_NEVER_ALLOWED;
        }
    }
    else if (WORKFLOW_CMD_ASSIGN.equals(workflowCommand))
    {
        // Kind 3 is rejected before the type tests, so such a node never reaches the file or area
        // checks.
        if (kind == 3)
        {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        else if (node instanceof CSFile)
        {
            CSVPath vpath = node.getVPath();
            // A directory whose vpath equals its own area vpath is the area's root directory, and
            // it can never be assigned.
            if (kind == 2 && vpath.equals(vpath.getArea()))
            {
                return AuthorizationManager.IS_NEVER_ALLOWED;
            }


            if (!FormsPubUtils.isValidForm(node))
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
            // The cast is made only after the form check, so invalid forms are rejected before the
            // private test.
            CSFile file = (CSFile)node;
            // If we are trying to assign to a private file, then do not allow this
            if (file.isPrivateToWorkarea())
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
        }
        else if(!(node instanceof CSArea))
        {
            // Anything that is neither a file nor an area is never allowed for assign.
            return AuthorizationManager.IS_NEVER_ALLOWED;
        }
    }
    // Reached when every check above has passed, and also when workflowCommand is neither submit
    // nor assign, for example null.
    return AuthorizationManager.IS_ALLOWED;
  }

  public int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException
  {
      // A directory is replaced by its area before the check. Submit then needs a writable
      // workarea, while any other command needs a readable area. Example: for a directory in a
      // staging area, getArea yields a non-workarea node, so submit gets IS_NOT_ALLOWED.
      int kind = node.getKind();
      if (WORKFLOW_CMD_SUBMIT.equals(workflowCommand))
      {
          if (kind == 2)
          {
              node = ((CSDir) node).getArea();
          }
          if (node.getKind() == 10)
          {
              // Only workarea writability counts; the write permission of the directory itself is
              // not consulted for containers.
              return ((CSWorkarea) node).isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
          }
          return AuthorizationManager.IS_NOT_ALLOWED;
      }
      else
      {
          if (kind == 2)
          {
              node = ((CSDir) node).getArea();
          }
          if (node instanceof CSArea)
          {
              // For assign or other commands, any readable area type (workarea, staging or
              // edition) is accepted.
              return ((CSArea) node).isReadable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
          }
          return AuthorizationManager.IS_NOT_ALLOWED;
      }
  }
  
  /**
   * For submit, the action is refused on lists shown as a confusing compare screen, before the
   * ordinary container check runs; other commands go straight to that check.
   */
  public int isAllowedOnContainer(ContextSet contextSet, CSNode node, ListDescriptionContext listDescCtx) throws CSException {
    if (WORKFLOW_CMD_SUBMIT.equals(workflowCommand)) {
        if (listDescCtx.listIsConfusingCompareScreen()) {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
    }
    return isAllowedOnContainer(contextSet, node);
  }
  
    /**
     * prepareContexts must run first: it stores the common and workarea vpaths and the filtered
     * node list that getCommandForward and prepareWorkflowCgi read back from the contexts.
     */
    public CommandForward execute(ContextSet contextSet) throws Exception {
        if (!prepareContexts(contextSet)) {
            return CommandForward.ERROR;
        }
        return getCommandForward(contextSet);
    }

    /**
     * Returns if the server mode is workarea or edition.
     * @return true if this is workarea access mode. False if this 
     * is edition mode.
     */
    protected boolean isWorkareaRequired() {
        // Delegates to a static setting of AvailableTemplates; prepareContexts stores it in
        // NewJobContext, and getCommandForward uses it to send users without a known vpath to the
        // branch/workarea selection screen.
        return AvailableTemplates.isWorkareaRequired();
    }

    protected void setupCGIContextFromConfig(TeamSiteCGIContext cgiCtx, WorkflowConfig wfConfig) {

        NewJobConfiguration newJobCfg = null;

        // A null config and a config without a new-job section are handled alike, by the fixed
        // defaults below.
        if (wfConfig != null) {
            newJobCfg = wfConfig.getNewJobConfiguration();
        }

        if (wfConfig == null || newJobCfg == null) {
            // no config file found set some defaults
            cgiCtx.addParameter(WF_DEBUG_MODE, "false");
            cgiCtx.addParameter(WF_USE_DEFAULTS, "true");
        } else {
            // Config values are passed to the CGI exactly as the configuration returns them,
            // without checking.
            cgiCtx.addParameter(WF_USE_DEFAULTS, newJobCfg.getUseDefaults());
            cgiCtx.addParameter(WF_DEBUG_MODE, newJobCfg.getDebugMode());
        }

    }

    protected void setupCGIContext(CSClientContext csUserCtx, NewJobContext newJobCtx,
                                   TeamSiteCGIContext cgiCtx, DonePageContext doneCtx,
                                   CSVPath area, CSNode[] nodes, BooleanContext bannerCtx) throws CSException {
        // Fills the CGI context in order: CGI name and session, user, template, area parameters,
        // file list, toolkit, then done-page data and finally config flags. The CSClient comes
        // from the user context and is used both for the session and for the area lookups.
        CSClient csClient = csUserCtx.getCSClient();

        cgiCtx.setCGI(INSTANTIATOR_CGI);
        cgiCtx.setUseWrapper(true);
        cgiCtx.setCSContext(csClient.getContext());
        cgiCtx.addParameter(WF_IW_HOME, InstalledLocations.getIWHome());
        cgiCtx.addParameter(WF_USER, csUserCtx.getUserName());

        cgiCtx.addParameter(WF_TEMPLATE_FILE, newJobCtx.getIw_template_file());
        cgiCtx.addParameter(WF_TEMPLATE_NAME, newJobCtx.getIw_template_name());
        if (newJobCtx.getHide_instantiator_buttons() != null) {
            cgiCtx.addParameter(WF_HIDE_BUTTONS, newJobCtx.getHide_instantiator_buttons().toString());
        }

        CSArea areaObj = null;
        if (area != null) {
            // The branch path is sent for every known area, whatever its type.
            cgiCtx.addParameter(WF_BRANCH, area.getBranch().getPathNoServer().toString());
            // area types: 0 = workarea, 2 = staging, 1 = edition
            if (area.getAreaType() == 0) {
                // Each known area type is looked up through its own client method; any other type
                // leaves areaObj null, and then no owner parameter is sent.
                areaObj = csClient.getWorkarea(area, true);
                cgiCtx.addParameter(WF_AREA, area.getPathNoServer().toString());
            } else if (area.getAreaType() == 2) {
                areaObj = csClient.getStaging(area, true);
            } else if (area.getAreaType() == 1) {
                areaObj = csClient.getEdition(area, true);
            }
            if (areaObj != null) {
                cgiCtx.addParameter(WF_AREAOWNER, areaObj.getOwner().getName());
            }
        }

        // Add the list of files to be passed to the wft
        // this list will be passed to the "done" URL
        URLBean fileListUrl = new URLBean("");
        // Counts every non-empty path, so it can exceed MAX_FILES. Example: 30 files give 30
        // iw_file parameters and a count of 30, but only the nodes at indexes 0 to 24 add a vpath
        // parameter to the done-page list.
        int numActualFiles = 0;
        // Files are added only when the first node is a file; if nodes[0] is an area, later file
        // nodes are not sent at all.
        if (nodes != null && nodes.length > 0 && (nodes[0] instanceof CSFile)) {           
            for (int i=0; i<nodes.length; i++) {
            	// Get only the AreaRelativePath
		        String filePath = nodes[i].getVPath().getAreaRelativePath().toString();
		        if (filePath != null && filePath.length() != 0) {  
		        	numActualFiles++;
		        	cgiCtx.addParameter(WF_FILES, filePath);
                    // The limit is tested on the array index, not on the count of added files, so
                    // an empty path below index 25 still uses up one slot.
                    if (i < MAX_FILES) {
                        fileListUrl.addParameter("vpath", nodes[i].getVPath().toString());
                    }
		        }
		        else if(LOGGER.isDebugEnabled()){
		        	LOGGER.debug("Found empty file path; not adding");
		        }
            }
        }
        // The vpath list is trimmed to at most 4096 UTF-8 bytes before it is passed on as a
        // workflow argument.
        String fileListString = createFileListUrlString(fileListUrl);

        // A null or whitespace-only stylesheet path sends no toolkit parameter, so the CGI uses
        // its default toolkit.
        if (newJobCtx.getWft_stylesheet_path() != null
                && newJobCtx.getWft_stylesheet_path().trim().length() > 0) {
            cgiCtx.addParameter(WF_CUSTOM_TOOLKIT, newJobCtx.getWft_stylesheet_path());
            // by default we are using the default toolkit
        }

        // Done-page parameters are added before the config flags; setupCGIContextFromConfig then
        // adds the debug and use-defaults parameters last.
        setInfoForDonePage(doneCtx, newJobCtx, cgiCtx, fileListString, numActualFiles, bannerCtx);
        // The workflow config is fetched from the ConfigManager singleton on every call, and a
        // null result is handled by the defaults.
        WorkflowConfig wfConfig = (WorkflowConfig) ConfigManager.instance().getConfig(WorkflowConfig.class);
        setupCGIContextFromConfig(cgiCtx, wfConfig);
    }

    /**
     * Builds the query string from the URLBean and measures it in UTF-8 bytes. Above 4096 bytes,
     * the first 4096 bytes are decoded and the string is cut before the last "&". Example:
     * parameters of about 100 bytes each in a 5000-byte string keep the roughly 40 parameters that
     * end before byte 4096 and drop the one that is split.
     */
    public static String createFileListUrlString(URLBean fileListUrl) {
        String fileListString = fileListUrl.getParameterString();
        if (fileListString == null) {
            // A bean without parameters gives an empty string, not null.
            return "";
        }
        byte [] fileListBytes = null;
        try {
            fileListBytes = fileListString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // On an encoding failure the file list is sent empty, so the feedback screen shows no
            // files but the job can still be started.
            LOGGER.error("Encoding error: Files will not appear on feedback screen", ex);
            return "";
        }
        // cut the list at the last complete parameter within 4096 bytes
        if (fileListBytes != null && fileListBytes.length > 4096) {
            String shortList = null; 
            try {
                shortList = new String(fileListBytes, 0, 4096, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                LOGGER.error("Encoding error: Files will not appear on feedback screen", ex);
                return "";
            }
            int lastAmp = shortList.lastIndexOf("&");
            // Cutting at the last "&" drops the parameter split by the 4096-byte boundary,
            // together with any partly decoded character it contained.
            fileListString = shortList.substring(0, lastAmp);
        }
        return fileListString;
    }

    /**
     * Without a requested success URL, the done page URL (if any) becomes the CGI's success URL
     * and is also stored back into the context. With one, the URL gets workflow_command, the
     * done-page context and the banner flag added. The file-list arguments are sent only when a
     * success URL was requested.
     */
    public static void setInfoForDonePage(DonePageContext doneCtx, NewJobContext newJobCtx,
                                    TeamSiteCGIContext cgiCtx, String fileListString,
                                    int numActualFiles, BooleanContext bannerCtx) {
        // Always true, so the done URL and the file list are passed to the CGI encoded.
        boolean doEncode = NewJobCommand.doEncodeCGIParameters();
        // Read before setSuccess_url can change it, so a URL filled in from the done page below
        // does not enable the file-list arguments at the end.
        final String reqSuccessUrl = newJobCtx.getSuccess_url();
        if (reqSuccessUrl == null) {
            if (doneCtx.hasDonePage()) {
                String doneUrl = doneCtx.getDonePageWithContextPath();
                cgiCtx.addParameter(NewJobCommand.WF_DONE_URL, doneUrl, doEncode);
                newJobCtx.setSuccess_url(doneUrl);
            }
        } else {
            URLBean fullSuccessUrl = new URLBean(reqSuccessUrl);
            fullSuccessUrl.addParameter("workflow_command", newJobCtx.getWorkflow_command());
            if (doneCtx.hasDonePage()) {
                // Adds the done page's context parameters to the success URL, so the page reached
                // after the CGI can rebuild its state.
                doneCtx.addContextToURL(fullSuccessUrl, true);
            }
            if (bannerCtx != null) {
                // The flag value is sent as "true" or "false" under the parameter name that
                // ContextUtils builds for the "banner" context.
                fullSuccessUrl.addParameter(ContextUtils.prefixContextID("banner", "flag"), Boolean.toString(bannerCtx.isTrue()));
            }
            cgiCtx.addParameter(NewJobCommand.WF_DONE_URL, fullSuccessUrl.toString(), doEncode);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("setInfoForDonePage: URL encoded list of files is: " + fileListString);
        }
        // createFileListUrlString never returns null, so with a requested success URL the
        // arguments are added even for an empty list, together with the count of files found.
        if (fileListString != null && reqSuccessUrl != null) {
            cgiCtx.addParameter("iw_setwfarg_newjob_filelist", fileListString, doEncode);
            cgiCtx.addParameter("iw_setwfarg_newjob_numfiles", String.valueOf(numActualFiles));
        }
    }

    /**
     * Public and static so that other callers of setInfoForDonePage can use the same encoding
     * choice.
     */
    public static boolean doEncodeCGIParameters() {
        return true;
    }


    /**
     * Determines if the node is viable for submission or not.  
     * @param node The node to check
     * @param contextSet The context set
     * @param doLockCheck Check for locked files or not.
     * @return true if submittable, false otherwise
     */
    protected boolean isSubmittableNode(CSNode node, ContextSet contextSet, boolean doLockCheck) {
        // filters FILE against the following criteria:
        // 1) not private to workarea
        // 2) not locked in area (when doLockCheck is set)
        // 3) not in staging area or edition
        if (node instanceof CSFile == false) {
            // Areas and any other non-file nodes are never submittable.
            return false;
        }
        CSFile file = (CSFile) node;

        try {
            // The debug report calls the lock check once more, so debug logging adds extra server
            // calls.
            if (LOGGER.isDebugEnabled()) {
                StringBuffer filterInfo = new StringBuffer();
                filterInfo.append("\n");
                filterInfo.append(file.getVPath().getAreaRelativePath().toString());
                filterInfo.append("\n    Modified? ");
                filterInfo.append(file.isModified());
                filterInfo.append("\n    Private? ");
                filterInfo.append(file.isPrivateToWorkarea());
                filterInfo.append("\n    Locked by Other? ");
                filterInfo.append(!FileSystemRoleChecks.fileIsNotLocked(contextSet, file));
                LOGGER.debug(filterInfo.toString());
            }


            // Order matters. Private files are rejected. Modified files with lock checking return
            // the lock result at once, skipping the area-type test. Unmodified directories with
            // lock checking return the plain lock test. Every other file falls through to the
            // area-type test.
            if (file.isPrivateToWorkarea()) {
                return false;
            } else if (file.isModified()) {
                if (doLockCheck) {
                    // For a master user doLockCheck is false, and a modified file then goes on to
                    // the area-type test instead.
                    return FileSystemRoleChecks.checkLockingForSubmit(contextSet, file);
                }
            } else if (file instanceof CSDir && doLockCheck) {
                return FileSystemRoleChecks.fileIsNotLocked(contextSet, file);
            } 
            // area types: 1 = edition, 2 = staging
            int areaType = file.getVPath().getAreaType();
            // A file that reaches this point in staging or an edition is rejected, and a workarea
            // file is accepted.
            if (areaType == 1 || areaType == 2) {
                return false;
            }
        } catch (CSException csE) {
            // Any content-store error makes the node count as not submittable instead of failing
            // the whole command.
            LOGGER.warn(csE);
            return false;
        }
        return true;
    }


    /**
     * Returns null or empty input unchanged. A single node equal to the current directory is
     * replaced by the modified files under it, starting from the workarea's root directory when
     * the current node is a workarea. The resulting nodes are then filtered by isSubmittableNode.
     */
    protected CSNode[] doPresubmit(CSNode[] nodes, ContextSet contextSet) {
        /*
         *  Case 1: nothing passed in => do nothing
         *  	nodes.length == 0
         *  Case 2: selected explicitly => filter the selection
         *      currentNode != nodes[0]
         *  Case 3: selected implicitly:
         *      nodes[0] is currentNode
         *      use all modified files in this directory structure, then filter them
         */
        if (nodes == null || nodes.length < 1) {return nodes;}
        boolean doLockCheck = true;
        CSClientContext userCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
        CSUser currUser = userCtx.getCSClient().getCurrentUser();
        try {
            // Master users skip lock checks; if the role lookup fails, checking stays on.
            doLockCheck = !currUser.isMaster();
        } catch (CSException csE) {
            LOGGER.error("CSUser.isMaster() error", csE);
        }
        CurrentNodeContext currNodeCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class, CTX_ID_CWD);
        CSNode currNode = currNodeCtx.getCurrentNode();
        // Only an implicit selection matches: exactly one node, a current node exists, and both
        // share the same vpath.
        if (nodes.length == 1 && currNode != null && nodes[0].getVPath().equals(currNode.getVPath())) { // case 3
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Nothing selected to submit; getting modified files...");
            }
            CSFile[] modFiles = null;
            try {
                if (currNode.getKind() == 10) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("...from WORKAREA.  Getting the root dir.");
                    }
                    // A workarea is replaced by its root directory so the directory branch below
                    // can collect its modified files.
                    currNode = ((CSWorkarea)currNode).getRootDir();
                }
                if (currNode.getKind() == 2) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("...from DIR");
                    }
                    CSDir currDir = (CSDir)currNode;
                    modFiles = currDir.getModifiedFiles(false, 2);
                }
            } catch (CSException ignored) {
                // nothing to do
            }
            // With no modified files the null or empty array is returned, and prepareContexts then
            // reports that there is nothing to submit.
            if (modFiles == null || modFiles.length < 1) {
                return modFiles;
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Using modified files for Submit Job");
            }
            nodes = modFiles;
        } // case 3
        ArrayList filterList = new ArrayList(nodes.length);
        for (int i = 0; i < nodes.length; i++) {
            if (isSubmittableNode(nodes[i], contextSet, doLockCheck)) {
                filterList.add(nodes[i]);
            }
        }
        if (!filterList.isEmpty()) {
            return (CSNode[]) filterList.toArray(new CSNode[filterList.size()]);
        }
        // An empty result, rather than null, when every node was filtered out, which
        // prepareContexts treats as nothing to submit.
        return new CSNode[0];
    }  // end doPresubmit()

    protected boolean prepareContexts(ContextSet contextSet) throws Exception {
        CSClientContext csUserCtx = (CSClientContext) contextSet.getContext(CSClientContext.class, null);
        NewJobContext newJobCtx = (NewJobContext) contextSet.getContext(NewJobContext.class, null);
        ErrorContext error = (ErrorContext) contextSet.getContext(ErrorContext.class, null);

        // let's initialize the newJobCtx if not already done in the config
        if (newJobCtx.getWorkflow_command() == null && StringUtils.isNotBlank((this.workflowCommand))) {
            newJobCtx.setWorkflow_command(this.workflowCommand);
        }
        if (newJobCtx.getWft_stylesheet_path() == null && StringUtils.isNotBlank((this.cssPath))) {
            newJobCtx.setWft_stylesheet_path(this.cssPath);
        }
        if (newJobCtx.getHide_instantiator_buttons() == null && hideInstantiatorButtons != null) {
            newJobCtx.setHide_instantiator_buttons(this.hideInstantiatorButtons);
        }
        if (newJobCtx.getSuccess_url() == null && successUrl != null) {
            newJobCtx.setSuccess_url(this.successUrl);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("prepareContexts: iw_template_file is " + newJobCtx.getIw_template_file());
            LOGGER.debug("prepareContexts: workflow_command is " + newJobCtx.getWorkflow_command());
        }

        VPathContext areaCtx = (VPathContext) contextSet.getContext(VPathContext.class, CTX_ID_AREA);
        CSNodeContext nodeCtx = (CSNodeContext) contextSet.getContext(CSNodeContext.class, null, true);
        CurrentNodeContext currNodeCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class, CTX_ID_CWD);


        CSVPath area = null;
        // Only the first area vpath is used later; a second one is rejected as multiple areas.
        CSVPath[] areaVpaths = areaCtx.getVPaths();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("prepareContexts: the VPathContext (area.vpath) contains " + ((areaVpaths == null) ? 0 : areaVpaths.length) + " vpaths.");
        }
        CSNode[] nodes = nodeCtx.getNodes();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("prepareContexts: the CSNodeContext (vpath) contains " + ((nodes == null) ? 0 : nodes.length) + " nodes.");
        }
        CSNode currNode = currNodeCtx.getCurrentNode();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("prepareContexts: the CurrentNodeContext (cwd.vpath) contains " + ((currNode == null) ? "null" : currNode.getVPath().toString()));
        }

        // Each node must be a file or an area; a null entry or any other node type stops the
        // command with an error message.
        if (nodes != null) {
            // check each node en route...
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] == null) {
                    TUserMessage msg = new TUserMessage("new_job.files_not_found.error.msg", NewJobCommand.RESOURCE_BUNDLE);
                    error.addErrorMessage(msg);
                    LOGGER.error(msg);
                    return false;
                } else if (nodes[i] instanceof CSArea || nodes[i] instanceof CSFile) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("prepareContexts: node " + i + " is " + nodes[i].getVPath());
                    }
                } else {
                    TUserMessage msg = new TUserMessage("new_job.wrong_node_type.error.msg", NewJobCommand.RESOURCE_BUNDLE);
                    error.addErrorMessage(msg);
                    LOGGER.error(msg);
                    return false;
                }
            }

            // The filtered nodes are written back to the node context so that the area partition
            // below and setupCGIContext see the same list.
            if (WORKFLOW_CMD_SUBMIT.equals(workflowCommand)) {
                nodes = doPresubmit(nodes, contextSet);
                nodeCtx.setNodes(nodes);
                if (nodes == null || nodes.length == 0) {
                    TUserMessage msg = new TUserMessage("new_job.submit.nothing_to_submit.error.msg", NewJobCommand.RESOURCE_BUNDLE);
                    error.addErrorMessage(msg);
                    LOGGER.error(msg);
                    return false;
                }
            } else if (WORKFLOW_CMD_ASSIGN.equals(workflowCommand)) {

                // assigning requires the first node to be a file
                if (nodes.length > 0 && !(nodes[0] instanceof CSFile)) {
                    // Assign needs the first node to be a file, and the error message names that
                    // node's vpath.
                    TUserMessage msg = new TUserMessage("new_job.assign.wrong_node_type.error.msg", NewJobCommand.RESOURCE_BUNDLE, new Object[]{nodes[0].getVPath()});
                    error.addError(msg, null);
                    LOGGER.error(msg);
                    return false;
                }

                // If we are trying to assign to a private file, then do not allow this
                for (int i = 0; i < nodes.length; i++) {
                    // Every file node is tested, so one private file anywhere in the selection
                    // blocks the whole assign.
                    if (nodes[i] instanceof CSFile && ((CSFile)nodes[i]).isPrivateToWorkarea()) {
                        TUserMessage msg = new TUserMessage("new_job.assign.private.error.msg", NewJobCommand.RESOURCE_BUNDLE);
                        error.addErrorMessage(msg);
                        LOGGER.error(msg);
                        return false;
                    }
                }
            }
        }

        // An explicit area vpath wins over inferring the area from the nodes or from the current
        // directory.
        if (areaVpaths != null && areaVpaths.length > 0 && areaVpaths[0] != null) {
            // an area context was passed in
            CSVPath areaVpath = areaCtx.getVPaths()[0];
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("prepareContexts: VPathContext (area.vpath) contains vpath " + areaVpath);
            }
            // an area vpath must be specified by area only
            if (areaVpath.equals(areaVpath.getArea()) == false) {
                // Rejected when the vpath points below the area root, for example a directory
                // inside a workarea rather than the workarea itself.
                TUserMessage msg = new TUserMessage("new_job.bad_area.error.msg", NewJobCommand.RESOURCE_BUNDLE, new Object[]{areaVpath});
                error.addErrorMessage(msg);
                LOGGER.error(msg);
                return false;
            }
            // we only support one area
            if (areaCtx.getVPaths().length > 1) {
                // More than one area vpath is not supported, and the message names the user and
                // the workflow command.
                TUserMessage msg = new TUserMessage("new_job.multiple_areas.error.msg", NewJobCommand.RESOURCE_BUNDLE, new Object[]{csUserCtx.getUserName(), newJobCtx.getWorkflow_command()});
                error.addErrorMessage(msg);
                LOGGER.error(msg);
                return false;
            }
            area = areaVpath;
        }
        else { // areaVpaths is empty
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("prepareContexts: VPathContext (area.vpath) contains no vpath");
            }
            // With requireVPath false, the missing area is instead inferred from the current
            // directory when there is one, or left null.
            if( (nodes == null || nodes.length == 0) && requireVPath == true){
                TUserMessage msg = new TUserMessage("new_job.missing_vpath.error.msg", RESOURCE_BUNDLE);
                error.addErrorMessage(msg);
                LOGGER.error(msg);
                return false;
            }
            // infer the Area from the first node
            if( nodes != null &&  nodes.length > 0 && nodes[0] != null){
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("prepareContexts: setting area vpath from the first vpath");
                }
                // The area is taken from the first node only; the check below makes sure every
                // node agrees with it.
                area = nodes[0].getVPath().getArea();
            }
            // if there are no nodes, let's infer the Area from the currentNode
            else if (currNode != null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("prepareContexts: setting area vpath from the cwd.vpath");
                }
                // Only used when there are no nodes at all.
                area =  currNode.getVPath().getArea();
            }
        }

        // The nodes must fall in exactly one area, and it must match the area chosen above.
        // Example: area.vpath names workarea A while the selected files lie in workarea B, so the
        // keys match but the area comparison fails.
        if( nodes != null && nodes.length > 0) {
            // ensure all nodes are from the same area
            Map vpathMap = null;
            try {
                // The node context throws IllegalArgumentException for node kinds it cannot
                // partition, and that is reported as a wrong node type.
                vpathMap = nodeCtx.partitionVPathsByArea();
            } catch (IllegalArgumentException e) { // bad node kind
                TUserMessage msg = new TUserMessage("new_job.wrong_node_type.error.msg", RESOURCE_BUNDLE);
                error.addError(msg,e);
                LOGGER.error(msg, e);
                return false;
            }
            
            if (vpathMap.keySet().size() > 1
                || !nodes[0].getVPath().getArea().equals(area)) {
                TUserMessage msg = new TUserMessage("new_job.multiple_areas.error.msg", RESOURCE_BUNDLE, new Object[]{csUserCtx.getUserName(), newJobCtx.getWorkflow_command()});
                error.addErrorMessage(msg);
                LOGGER.error(msg);
                return false;
            }
        }

        String currNodeStr = "";
        if( currNode != null){
            currNodeStr = currNode.getVPath().toString();

            // A single selected node equal to the current directory is cleared, so the same path
            // is not passed to the CGI both as a file and as the current location.
            if( nodes != null && nodes.length == 1 && nodes[0].equals(currNode)){
                // we want to avoid the CGI problem of passing the same file twice
                if( LOGGER.isDebugEnabled() ){
                    LOGGER.debug("prepareContexts: since CSNodeContext contains only 1 node, and it is same as the CurrentNodeContext, we are then resetting CSNodeContext to empty.");
                }
                nodes = new CSNode[0];
                nodeCtx.setNodes(nodes);
            }      
        }
        else {
            // determine the common path string
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("prepareContexts: CurrentNodeContext is not passed in, calling to get common directory of all CSNodes");
            }

            // Without a current directory, the common path of the selected nodes becomes the
            // current node string.
            currNodeStr = VpathUtils.getCommonNodePath(nodes);
        }

        if (StringUtils.isBlank(currNodeStr)) {
            if( LOGGER.isDebugEnabled()){
                LOGGER.debug("prepareContexts: Current node is still empty, we are attempting to set it to VPathContext (area.vpath).");
            }

            // try to use the Area context
            if( area != null){
                // Last fallback: the area itself serves as the current node string.
                currNodeStr = area.toString();
                if( LOGGER.isDebugEnabled()){
                    LOGGER.debug("prepareContexts: setting current node to " + currNodeStr);
                }
            }
            else{
                if( LOGGER.isDebugEnabled()){
                    LOGGER.debug("prepareContexts: VPathContext (area.vpath) is also empty, current node has not been determined.");
                }
            }
        }

        // Stored so that later screens can read the workarea-required mode from the context.
        newJobCtx.setWorkareaRequired(isWorkareaRequired());
        if (StringUtils.isNotBlank(currNodeStr)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("prepareContexts: current node string is " + currNodeStr + ", setting it to the new job context.");
            }
            // The common vpath and its area are stored separately: getCommandForward looks up the
            // first, prepareWorkflowCgi sends the second as the CGI area.
            CSVPath path=new CSVPath(currNodeStr);
            newJobCtx.setCommonVPathForWorkflow(currNodeStr);
            newJobCtx.setWorkareaVPathForWorkflow(path.getArea().toString());
        }
        else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("prepareContexts: current node string is null,"
                		+ " setting it to the new job context.");
            }
            // With no current node at all, a null workarea vpath makes prepareWorkflowCgi return
            // the missing-vpath forward.
            newJobCtx.setWorkareaVPathForWorkflow(null);
        }
        return true;
    }

    protected CommandForward getCommandForward(ContextSet contextSet) throws Exception {
        // besides the error forwards, one of 3 different forwards will be returned...
        // 1) workflow finder page if there are wf templates available
        // 2) user selection page if a workarea is required
        // 3) workflow instantiator cgi when either only one is available, or a choice is made

        CSClientContext csUserCtx = (CSClientContext) contextSet.getContext(CSClientContext.class, null);
        NewJobContext newJobCtx = (NewJobContext) contextSet.getContext(NewJobContext.class, null);
        ErrorContext error = (ErrorContext) contextSet.getContext(ErrorContext.class, null);
        CSNodeContext nodeCtx = (CSNodeContext) contextSet.getContext(CSNodeContext.class, null, true);
        BooleanContext bannerCtx = (BooleanContext) contextSet.getContext(BooleanContext.class, "banner");

        // Set by prepareContexts; null means no current node could be determined.
        String vpathForWorkflow = newJobCtx.getCommonVPathForWorkflow();
        CSNode nodeForWorkflow = null;

        if (newJobCtx.getIw_template_file() == null && newJobCtx.getWorkflow_command() == null) {
            error.addErrorMessage("new_job.missing_command.error.msg", RESOURCE_BUNDLE, new Object[]{csUserCtx.getUserName(), vpathForWorkflow});
            LOGGER.warn("getCommandForward: NewJobCommand was executed without template file and workflow command");
            return new CommandForward(FORWARD_MISSING_COMMAND);
        }
        CSClient client = csUserCtx.getCSClient();
        // A chosen template with do_create_job set goes straight to the CGI without the template
        // lookup, for example after the user picked a template on the selection screen.
        if (newJobCtx.getIw_template_file() != null && newJobCtx.getDo_create_job()) {
            return prepareWorkflowCgi(contextSet);
        }
        if (vpathForWorkflow != null) {
            CSRoot root = client.getRoot();
            try {
                // The looked-up node limits the templates offered; a lookup error ends the command
                // with an error forward.
                nodeForWorkflow = root.lookupByVPath(new CSVPath(vpathForWorkflow));
            } catch (CSException cse) {
                error.addErrorMessage("new_job.cs_error.error.msg", RESOURCE_BUNDLE, new Object[]{cse});
                LOGGER.error("vpath lookup error for " + vpathForWorkflow, cse);
                return CommandForward.ERROR;
            }
        }
        else { /* we get here when the current node is not determined */
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("getCommandForward: all methods to determine the current node are exhausted, doing global workflow logic now.");
            }

            // With no known vpath, a workarea-required server sends the user to pick a branch and
            // workarea first; otherwise the template search runs with a null node.
            if (isWorkareaRequired()) {
                Map branchWorkareaMap = WorkareaDisplayUtil.getBranchWorkareaMapForUser(client);
                if (branchWorkareaMap == null || branchWorkareaMap.size() == 0) {
                    TUserMessage msg = new TUserMessage("new_job.no_workareas.error.msg",
                                                        RESOURCE_BUNDLE,
                                                        new Object[]{csUserCtx.getUserName()});
                    error.addErrorMessage(msg);
                    return CommandForward.ERROR;
                }
                newJobCtx.setBranchWorkareaMapForCurrentUser(branchWorkareaMap);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("getCommandForward: require_workarea flag is on, forwarding to branch/workarea selection screen.");
                }
                return new CommandForward(FORWARD_SELECT);
            }
        }
        String filteredWorkflowCommand = newJobCtx.getWorkflow_command();
        // The banner context is read without a null check, and when its flag is set the command
        // gets a prefix, for example "submit" becomes "portal_submit".
        if (bannerCtx.isTrue() && filteredWorkflowCommand != null) {
            filteredWorkflowCommand = "portal_" + filteredWorkflowCommand;
        }
        // A null result is treated like an empty list, which produces the no-templates error.
        Wft[] wfts = AvailableTemplates.getWfts(client.getCurrentUser(), nodeForWorkflow, filteredWorkflowCommand);
        if (wfts == null)
        {
            wfts = new Wft[0];
        }
        if (wfts.length == 0) {
            TUserMessage msg = new TUserMessage("new_job.no_available_wfts.error.msg",
                                                RESOURCE_BUNDLE,
                                                new Object[]{csUserCtx.getUserName(), nodeForWorkflow, newJobCtx.getWorkflow_command()});
            error.addErrorMessage(msg);
            return CommandForward.ERROR;
        } else {
            if (wfts.length == 1) {
                // A template already in the context is kept even when it differs from the only
                // available one.
                if (StringUtils.isBlank(newJobCtx.getIw_template_file())) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("getCommandForward: there is only one wft available, defaulting the NewJobContext to " + wfts[0].getName());
                    }
                    newJobCtx.setIw_template_file(wfts[0].getPath());
                    newJobCtx.setIw_template_name(wfts[0].getName());
                }
                else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("getCommandForward: wft is already preset to " + newJobCtx.getIw_template_file());
                    }
                }
                return prepareWorkflowCgi(contextSet);
            } else { // more than one wft is found -> FORWARD TO WFT CHOOSER
                // here is where we forward to a screen to choose between possible wf
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("getCommandForward: available WFT list contains " + wfts.length + " WFTs");
                }
                // Several templates are stored in the context for the selection screen, which
                // shares the FORWARD_SELECT name with the workarea picker.
                newJobCtx.setAvailableWfts(wfts);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("getCommandForward: forwarding to selectWFT screen.");
                }
                return new CommandForward(FORWARD_SELECT);
            }
        }
    }

    /**
     * Fills the CGI context from the contexts prepared earlier and then chooses the forward from
     * whether a workarea vpath is known; the CGI context is filled in both cases.
     */
    protected CommandForward prepareWorkflowCgi(ContextSet contextSet) throws Exception  {
        CSClientContext csUserCtx = (CSClientContext) contextSet.getContext(CSClientContext.class, null);
        NewJobContext newJobCtx = (NewJobContext) contextSet.getContext(NewJobContext.class, null);
        ErrorContext error = (ErrorContext) contextSet.getContext(ErrorContext.class, null);
        CSNodeContext nodeCtx = (CSNodeContext) contextSet.getContext(CSNodeContext.class, null, true);
        BooleanContext bannerCtx = (BooleanContext) contextSet.getContext(BooleanContext.class, "banner");
        // The CGI context is requested with the flag set, unlike the other lookups here, which
        // pass a null id.
        TeamSiteCGIContext cgiCtx = (TeamSiteCGIContext)
                                    contextSet.getContext(TeamSiteCGIContext.class, true);
        DonePageContext doneCtx = (DonePageContext) contextSet.getContext(DonePageContext.class, null);

        String vpathForWorkflow = newJobCtx.getWorkareaVPathForWorkflow();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("prepareWorkflowCgi: preparing TeamSiteCGIContext");
        }
        try {
            // A null workarea vpath is passed as a null area, so no branch, workarea or owner
            // parameters are added.
            setupCGIContext(csUserCtx,
                            newJobCtx,
                            cgiCtx,
                            doneCtx,
                            vpathForWorkflow == null ? null : new CSVPath(vpathForWorkflow),
                            nodeCtx.getNodes(), bannerCtx);
        } catch (CSException cse) {
            error.addErrorMessage("new_job.cs_error.error.msg", RESOURCE_BUNDLE, new Object[]{cse});
            LOGGER.error("CSError when setting up CGI context:", cse);
            return CommandForward.ERROR;
        }

        if (vpathForWorkflow != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("getCommandForward: vpath is known, returning successfully!");
            }
            // SUCCESS tells the caller that the CGI context is complete and the instantiator can
            // be called.
            return CommandForward.SUCCESS;
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("getCommandForward: Area is unknown, returning with missingVpath");
            }
            return new CommandForward(FORWARD_MISSING_VPATH);
        }
    }

    /**
     * The context ids "area", "cwd" and "banner" match the ids used by the getContext calls in
     * this class, so the framework can supply every context they read.
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[]
            {
                new CommandContextDescriptor(CSClientContext.class),
                new CommandContextDescriptor(NewJobContext.class),
                new CommandContextDescriptor(TeamSiteCGIContext.class),
                new CommandContextDescriptor(DonePageContext.class),
                new CommandContextDescriptor(CSNodeContext.class),
                new CommandContextDescriptor(VPathContext.class, CTX_ID_AREA),
                new CommandContextDescriptor(CurrentNodeContext.class, CTX_ID_CWD),
                new CommandContextDescriptor(BooleanContext.class, "banner")
        };
    }
}
