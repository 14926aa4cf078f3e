package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameValuePair;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.workflow.CSCGITask;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSGroupTask;
import com.melvaza.cssdk.workflow.CSInactiveTaskException;
import com.melvaza.cssdk.workflow.CSSubWorkflowTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSTransitionableTask;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextPathContext;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.base.util.DonePageContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;
import com.melvaza.ui.teamsite.util.FormsPubUtils;
import com.melvaza.ui.teamsite.util.TeamSiteCGIContext;
import com.melvaza.ui.teamsite.workflow.WorkflowFeedbackCommand;
import com.melvaza.ui.teamsite.workflow.job.NewJobCommand;
import com.melvaza.ui.teamsite.workflow.job.NewJobContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command to execute the transition on a task.
 *
 */
public class TransitionTaskCommand extends TaskBaseCommand {

  /**
   * The resource bundle filename for this command.
   */
  public static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";

  /**
   * The name of the forward to call the select-transition JSP.
   */
  public static final String FORWARD_SELECT_TRANSITION = "selectTransition";
  /**
   * The name of the forward for the CGI-call page (CGI javascript).
   */
  public static final String FORWARD_CALL_CGI = "callCGI";
  /**
   * The name of the forward for the nested job page (to instantiate a nested workflow).
   */
  public static final String FORWARD_NESTED_JOB = "nestedJob";
  /**
   * The name of the forward for the nested job model page (to instantiate a nested workflow model).
   */
  public static final String FORWARD_NESTED_MODEL_JOB = "nestedModelJob";
  /**
   * The name of the forward used when the task following a transition is an immediate CGI task.
   */
  public static final String IMMEDIATE_CGI_TASK = "immediateCGI";

  /**
   * Default task comment variable name, from which the transition comment is picked from.
   */
  public static final String DEFAULT_TASK_COMMENT_VARIABLE_NAME = "TaskComment";

  /**
   * Task comment variable name.  Set as command parameter.
   */
  public static final String TASK_COMMENT_VARIABLE_NAME_PARAM = "task_comment_variable_name";

  /**
   * area of task (within task) when calling CGI.
   */
  public static final String CGI_AREA_PATH = "area_path";

  /**
   * success url that will be used in the done page if nested workflow is being instantiated from this command
   */
  protected String successUrl = null;

  /**
   * a boolean command parameter to indicate if nested instatiator buttons should be hidden on the done page
   * or not. It is true if hidden, false otherwise.
   */
  protected Boolean hideInstantiatorButtons = null;

  /**
   * task_comment_variable_name.
   */
  protected String taskCommentVariableName;

  /**
   * logger.
   */
  private static final Log LOGGER = LogFactory.getLog(TransitionTaskCommand.class);

  /**
   * Constructor for TransitionTaskCommand.
   * @param params a CommandParameters object
   */
  public TransitionTaskCommand(CommandParameters params) {

    this.successUrl = params.getParameter("success_url");
    this.hideInstantiatorButtons = Boolean.valueOf(params.getParameter("hide_instantiator_buttons"));
    String temp = params.getParameter(TASK_COMMENT_VARIABLE_NAME_PARAM);

    this.taskCommentVariableName = StringUtils.isBlank(temp)? "TaskComment" : temp;
  }

  /**
   * Returns 1 if the task can be transitioned, 2 otherwise.
   */
  @Override
  public int isAllowed(CSTask task, TaskContext taskCtx, ContextSet contextSet) {

    // Exceptions from isActive or isWaitingForJob are swallowed here, so a failed check falls
    // through to the type checks below.
    try {
      if (task != null && !task.isActive()) {
        return AuthorizationManager.IS_NOT_ALLOWED;
      }

      if (task instanceof CSSubWorkflowTask) {
        if (((CSSubWorkflowTask) task).isWaitingForJob()) {
          return AuthorizationManager.IS_NOT_ALLOWED;
        }
      }
    } catch (Exception e) {

    }

    // A null task fails every instanceof test and gets 2. External tasks never get 1, whatever
    // their state.
    if (task instanceof CSTransitionableTask) {
      if(!(task instanceof CSExternalTask)) {
        if(task instanceof CSGroupTask) {
          String owner = taskCtx.getOwner();
          // A group task whose owner reads "<no user>" is refused here. execute checks for a null
          // owner instead.
          if("<no user>".equals(owner)) {
            return AuthorizationManager.IS_NOT_ALLOWED;
          }
        }
        // Returns 1 only for a transitionable, non-external task whose TaskContext reports a valid
        // workarea.
        if(!taskCtx.getIsValidWorkarea()) {
          return AuthorizationManager.IS_NOT_ALLOWED;
        }
        else {
          return AuthorizationManager.IS_ALLOWED;
        }
      }
    }
    return AuthorizationManager.IS_NOT_ALLOWED;
  }

  @Override
  public CommandForward execute(CSTask task, TaskContext taskCtx, ContextSet contextSet)
    throws Exception {

    ErrorContext error =
      (ErrorContext) contextSet.findContext(ErrorContext.class, null);

    TransitionTaskContext ttCtx =
      (TransitionTaskContext) contextSet.findContext(TransitionTaskContext.class, null);

    BooleanContext bannerCtx =
      (BooleanContext) contextSet.getContext(BooleanContext.class, "banner");

    // A CGI task starts its CGI only while neither cgi_transition nor do_transition is set. Once
    // either comes back true, it falls through to the normal transition steps below.
    try {
      // if the task is a CGI task, we'll be needing more stuff
      if ((task instanceof CSCGITask) && !ttCtx.getCgi_transition() && !ttCtx.getDo_transition()) {
        return startCGITask((CSCGITask) task, error, contextSet);
      } else if (task instanceof CSSubWorkflowTask) {
        // Sub-workflow tasks always return from this branch and never reach the transition steps
        // below.
        CSSubWorkflowTask csSubTask = (CSSubWorkflowTask)task;
        // workflow file type 2 is a workflow model
        if(csSubTask.getWorkflowFileType() == 2) {
          // This throws UnsupportedOperationException, not CSException, so the catch below does
          // not handle it and it leaves execute.
          return startNestedModelWorkflow((CSSubWorkflowTask) task, taskCtx, contextSet);
        }
        return startNestedWorkflow((CSSubWorkflowTask) task, taskCtx, contextSet);
      }
    } catch (CSException e) {

      LOGGER.error(new TUserMessage("task.transition.cs.error.msg", RESOURCE_BUNDLE, new Object[]{taskCtx.getName(), e}), e);

      error.addError("task.transition.cs.error.msg",
                     RESOURCE_BUNDLE,
                     new Object[]{taskCtx.getName(), e},
                     e);
      return CommandForward.ERROR;
    }

    // make sure the task can transition
    if (!(task instanceof CSTransitionableTask)) {
      LOGGER.error(new TUserMessage("task.transition.not_transitionable.error.msg", RESOURCE_BUNDLE, new Object[]{taskCtx.getName()}));
      error.addError("task.transition.not_transitionable.error.msg",
                     RESOURCE_BUNDLE,
                     new Object[]{taskCtx.getName()}, null);
      return CommandForward.ERROR;
    }

    // should not be able to transition task without owner
    if ((task instanceof CSGroupTask) && (task.getOwner() == null)) {
      LOGGER.error(new TUserMessage("task.transition.unassigned_group_task.error.msg", RESOURCE_BUNDLE, new Object[]{taskCtx.getName()}));
      error.addError("task.transition.unassigned_group_task.error.msg",
                     RESOURCE_BUNDLE,
                     new Object[]{taskCtx.getName()},
                     null);
      return CommandForward.ERROR;
    }

    // check if all forms are properly filled atleast once
    CSFile files[] = task.getArea().getFiles(task.getFiles());
    //check if files are valid forms
    for (int filecount = 0; filecount < files.length; filecount++) {
      // Any file in the task that fails the form check stops the transition. This check runs
      // before the active check, on every pass.
      if (!FormsPubUtils.isValidForm(files[filecount])) {
        error.addError("incomplete_forms_present_in_task.msg",
                       RESOURCE_BUNDLE,
                       new Object[]{taskCtx.getName()},
                       null);
        return CommandForward.ERROR;
      }
    }

    // make sure task is still active
    if (!task.isActive()) {
      LOGGER.error(new TUserMessage("task.transition.inactive_task.error.msg", RESOURCE_BUNDLE, new Object[]{taskCtx.getName()}));

      error.addError("task.transition.inactive_task.error.msg",
                     RESOURCE_BUNDLE,
                     new Object[]{taskCtx.getName()},
                     null);
      return CommandForward.ERROR;
    }

    // The task variable fills the comment only when the context comment is null or empty. A blank
    // variable value is never copied.
    if (StringUtils.isEmpty(ttCtx.getComment())) {
      String comment = task.getVariable(taskCommentVariableName);
      if (StringUtils.isNotBlank(comment)) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("task id: "+task.getId()+", retrieved comment: "+comment+", from task variable: "+taskCommentVariableName);
        }
        ttCtx.setComment(comment);
      }
    }
    // get the list of transitions
    String transitions[] = ((CSTransitionableTask) task).getTransitions();

    // if we don't have a transition selected yet, forward to select-transition
    if (!ttCtx.getCgi_transition() && !ttCtx.getDo_transition() || ttCtx.getTransition() == null) {
      // && binds tighter than ||, so this branch also runs when do_transition is true but no
      // transition name was posted.
      LOGGER.debug("Getting list of transitions.");


      // for valid tasks without transitions, we must have at least one since it
      // was complete ... if there are none, its an unknown (but unacceptable) error
      if (transitions == null || transitions.length == 0) {
        LOGGER.error(new TUserMessage("task.transition.no_transition.error.msg", RESOURCE_BUNDLE, new Object[]{taskCtx.getName()}));

        error.addError("workflow.transition.error.notransitions",
                       RESOURCE_BUNDLE,
                       new Object[]{taskCtx.getName()},
                       null);
        return CommandForward.ERROR;
      }

      // initialize the context
      ttCtx.setPossibleTransitions(transitions);

      // if there is exactly one transition, select it; the select transition page
      // is skipped only if a task comment is to be reused and is available
      if (transitions.length != 1) {
        return new CommandForward(FORWARD_SELECT_TRANSITION);
      } else {
        // With exactly one transition it is preselected. The selection page is still shown unless
        // checkTaskComment is on and a comment is present, for example one taken from the task
        // variable above.
        ttCtx.setTransition(transitions[0]);
        if (ttCtx.getCheckTaskComment() && StringUtils.isNotEmpty(ttCtx.getComment()))
        {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Only one possible transition found and default comment is specified, skipping comment dialog.");
          }
        }
        else {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
              "Forwarding to " + FORWARD_SELECT_TRANSITION +
              " for task " + task.getName());
          }
          return new CommandForward(FORWARD_SELECT_TRANSITION);
        }
      }
    }

    // ok, we have transitions & a transition is selected .... if its not valid, complain
    if (!isValidTransition(transitions, ttCtx.getTransition())) {
      // The posted name is checked against the list fetched on this pass, so a name the task no
      // longer offers ends here.
      LOGGER.error(new TUserMessage("task.transition.invalid_transition.error.msg", RESOURCE_BUNDLE, new Object[]{taskCtx.getName(), ttCtx.getTransition()}));

      error.addError("task.transition.invalid_transition.error.msg",
                     RESOURCE_BUNDLE,
                     new Object[]{taskCtx.getName(), ttCtx.getTransition()},
                     null);
      return CommandForward.ERROR;
    }

    // transition is good to go
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Ready to complete transition for task " + task.getName());
    }

    // do the transition
    return doTransition(taskCtx, contextSet);
  }

  /**
   * Takes the task from TaskContext rather than from execute's argument, and casts it to
   * CSTransitionableTask.
   */
  protected CommandForward doTransition(TaskContext taskCtx, ContextSet contextSet) {

    ErrorContext error =
      (ErrorContext) contextSet.findContext(ErrorContext.class, null);

    TransitionTaskContext ttCtx =
      (TransitionTaskContext) contextSet.findContext(TransitionTaskContext.class, null);

    FileContext fileCtx =
      (FileContext) contextSet.findContext(FileContext.class, null);

    CSFile feedbackFiles[] = null;

    CSTransitionableTask task = (CSTransitionableTask) taskCtx.getTask();
    // try to complete the transition
    try {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Transitioning " + task.getName() + " to " + ttCtx.getTransition());
      }
      if(taskCtx.isValid()) {
        // Feedback files are read before chooseTransition. A CSException here is ignored and only
        // means the FileContext is left unchanged.
        try{
          //save the wf feedback data for the current task
          feedbackFiles = WorkflowFeedbackCommand.getTaskFeedbackFiles(task);
        } catch (CSException ignored) {
          //do nothing
        }
      }
      // The transition is committed here. Every step after this works with the next task.
      CSTask nextTask = task.chooseTransition(ttCtx.getTransition(), ttCtx.getComment());
      if (nextTask instanceof CSCGITask) {
        if (((CSCGITask) nextTask).isImmediate()) {
          // If starting the next CGI fails, the transition above has already happened and the
          // error forward is returned as is.
          CommandForward doneCode = startCGITask((CSCGITask) nextTask, error, contextSet);
          if (!new CommandForward(FORWARD_CALL_CGI).equals(doneCode)) {
            return doneCode;
          }
          // set the next task so that it can be used from the JSP
          taskCtx.setTask(nextTask);
          return new CommandForward(IMMEDIATE_CGI_TASK);
        }
      }

    } catch (CSInactiveTaskException e) {
      // This handler comes ahead of the general CSException one, so an inactive task gets its own
      // message.
      LOGGER.error(
        new TUserMessage(
          "task.transition.inactive_task.error.msg",
          RESOURCE_BUNDLE,
          new Object[]{Long.toString(taskCtx.getTaskid()),
          taskCtx.getName()}),
        e);
      ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
      errorCtx.addError(
        "task.transition.inactive_task.error.msg",
        RESOURCE_BUNDLE,
        new Object[]{Long.toString(taskCtx.getTaskid()),
        taskCtx.getName()},
        e);
      return CommandForward.ERROR;
    } catch (CSException e) {
      LOGGER.error(
        new TUserMessage(
          "task.transition.cs.error.msg",
          RESOURCE_BUNDLE,
          new Object[]{Long.toString(taskCtx.getTaskid()), taskCtx.getName(), e}),
        e);
      ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
      errorCtx.addError(
        "task.transition.cs.error.msg",
        RESOURCE_BUNDLE,
        new Object[]{Long.toString(taskCtx.getTaskid()), taskCtx.getName(), e},
        e);
      return CommandForward.ERROR;
    }
    // done
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Transition for task " + taskCtx.getName() + " was completed successfully!");
    }
    // Feedback files replace the FileContext files only when they were read above.
    if(feedbackFiles != null) {
      fileCtx.setFiles(feedbackFiles);
    }
    // Runs only after a completed transition that did not lead to an immediate CGI task.
    setSuccessProperties(contextSet);
    return CommandForward.SUCCESS;
  }

  /**
   * Empty by default. Subclasses may add data for the success page.
   */
  protected void setSuccessProperties(ContextSet contextSet) {
    // Hook for subclasses
  }

  /**
   * Determines if the given transition is in the given list of transitions.
   * @param transitionList a String array of transitions
   * @param selectedTransition the transition to check
   * @return true if the selected transition is in the given list, false otherwise
   */
  protected boolean isValidTransition(String[] transitionList, String selectedTransition) {
    // transitionList must not be null. An empty list or a null selectedTransition gives false.
    for (int i = 0; i < transitionList.length; i++) {
      if (transitionList[i].equals(selectedTransition)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Fills TeamSiteCGIContext and returns callCGI. A ContextValidationException becomes ERROR,
   * while a CSException reaches the caller. doTransition compares the result with callCGI to
   * detect success.
   */
  protected CommandForward startCGITask(CSCGITask cgiTask, ErrorContext error,
                                        ContextSet contextSet) throws CSException {
    CSClientContext userCtx =
      (CSClientContext) contextSet.getContext(CSClientContext.class);

    DonePageContext doneCtx =
      (DonePageContext) contextSet.getContext(DonePageContext.class);


    // calling the CGI will always take us to a full page redirect
    doneCtx.forceFullRedirect();


    // The full-page redirect is forced before any CGI setup, so it stays set even when setup
    // fails.
    String cgi = null;
    try {
      // create a TeamSiteCGIContext to handle the CGI call
      TeamSiteCGIContext cgiCtx =
        (TeamSiteCGIContext) contextSet.getContext(TeamSiteCGIContext.class, true);

      // get the CGI command
      cgi = cgiTask.getCGICommand();

      // Initialize the CGI Context fields
      cgiCtx.setCSContext(userCtx.getCSClient().getContext());
      cgiCtx.setCGI(cgi);
      // a CGI given as an absolute path is called without the wrapper
      if (cgi.startsWith("/")) {
        // A CGI given as an absolute path, such as "/x/run.cgi", runs without the wrapper and
        // always redirects the full page. Any other name goes through the wrapper.
        cgiCtx.setUseWrapper(false);

        // this call will always do a full page redirect
        cgiCtx.setFullRedirect(true);
      } else {
        cgiCtx.setUseWrapper(true);
      }

      cgiCtx.addParameter("iw_user", userCtx.getUserName());

      String cgiTaskID = Long.toString(cgiTask.getId());
      // The same task ID is sent under every name in TASK_ID_NAMES.
      for (int i = 0; i < TaskContext.TASK_ID_NAMES.length; i++) {
        cgiCtx.addParameter(TaskContext.TASK_ID_NAMES[i], cgiTaskID);
      }
      cgiCtx.addParameter(CGI_AREA_PATH, cgiTask.getArea().getVPath().toString());
      // This name matches TransitionTaskContext.PARAM_CGI_TRANSITION. When it comes back true,
      // execute stops restarting the CGI and proceeds to the transition.
      cgiCtx.addParameter("cgi_transition", String.valueOf(true));

      CSNameValuePair vars[] = null;
      vars = cgiTask.getVariables(null);

      // Task variables are added after the built-in parameters, one parameter per variable.
      for (int i = 0; i < vars.length; i++) {
        cgiCtx.addParameter(vars[i].getName(), vars[i].getValue());
      }
    } catch (ContextValidationException e) {

      LOGGER.error(new TUserMessage("task.transition.cs.error.msg", RESOURCE_BUNDLE, new Object[]{cgiTask.getName(), e}), e);

      error.addError("task.transition.cs.error.msg",
                     RESOURCE_BUNDLE,
                     new Object[]{cgiTask.getName(), e},
                     e);
      return CommandForward.ERROR;
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(new StringBuilder().append("Forwarding to ").append(FORWARD_CALL_CGI).append(" for task ").append(cgiTask.getName())
          .append(" [cgi: ").append(cgiTask.getCGICommand()).append("]").toString());
    }

    return new CommandForward(FORWARD_CALL_CGI);
  }

  /**
   * Always throws UnsupportedOperationException. execute sends workflow file type 2 here.
   */
  protected CommandForward startNestedModelWorkflow(CSSubWorkflowTask wfTask, 
                                                    TaskContext taskCtx, 
                                                    ContextSet contextSet) throws CSException {

    // nested workflow models are not supported
    throw new UnsupportedOperationException();
  }

/**
   * Instantiate a nested workflow
   * @param wfTask the sub-workflow task
   * @param taskCtx the task context
   * @param contextSet the context set
   * @return Forward
   * @throws CSException
   */
  protected CommandForward startNestedWorkflow(CSSubWorkflowTask wfTask, TaskContext taskCtx, ContextSet contextSet) throws CSException {

    ErrorContext error =
      (ErrorContext) contextSet.getContext(ErrorContext.class);

    try {
      // Initialize the CGI Context fields
      TeamSiteCGIContext cgiCtx =
        (TeamSiteCGIContext) contextSet.getContext(TeamSiteCGIContext.class, true);

      CSClientContext userCtx =
        (CSClientContext) contextSet.getContext(CSClientContext.class);

      NewJobContext newJobCtx =
        (NewJobContext)contextSet.getContext(NewJobContext.class, true);

      DonePageContext doneCtx =
        (DonePageContext) contextSet.getContext(DonePageContext.class, true);

      ContextPathContext cpCtx =
              (ContextPathContext) contextSet.getContext(ContextPathContext.class);


      //set hide_instantiator_buttons in the NewJobContext
      if(newJobCtx.getHide_instantiator_buttons() == null && this.hideInstantiatorButtons != null) {
        // The field is never null, because Boolean.valueOf gives false for a missing parameter. So
        // a NewJobContext without a value always gets one, and iw_hide_buttons is always sent.
        newJobCtx.setHide_instantiator_buttons(hideInstantiatorButtons);
      }

      //if hide_instantiator_buttons is set then add cgi parameters to tell nested iwwft_instantiator
      //to hide the instantiator buttons on the done page.
      if(newJobCtx.getHide_instantiator_buttons() != null) {
        cgiCtx.addParameter("iw_hide_buttons", newJobCtx.getHide_instantiator_buttons().toString());
      }

      //set success_url in the NewJobContext
      if(newJobCtx.getSuccess_url() == null && this.successUrl != null) {
        // A success URL already in NewJobContext wins over the command's success_url parameter.
        newJobCtx.setSuccess_url(successUrl);
      }

      // Instantiate a new workflow
      cgiCtx.setCGI("iwwft_instantiator.cgi");

      cgiCtx.setCSContext(userCtx.getCSClient().getContext());
      // The instantiator CGI always goes through the wrapper, unlike an absolute-path task CGI.
      cgiCtx.setUseWrapper(true);

      // Set a marker so we know its a Workflow Task
      cgiCtx.addParameter("iw_wftask", "true");
      // Add the ID of the task to the task params so the task can be found when we get back
      String wfTaskID = Long.toString(wfTask.getId());
      // The task ID goes out under every name in TASK_ID_NAMES, so the task can be found when the
      // call returns.
      for (int i = 0; i < TaskContext.TASK_ID_NAMES.length; i++) {
        cgiCtx.addParameter(TaskContext.TASK_ID_NAMES[i], wfTaskID);
      }
      // Specify the workflow to instantiate
      cgiCtx.addParameter("iw_template_file", wfTask.getWorkflowFilePath());
      // Add passthrough params
      cgiCtx.addParameter("iw_user", userCtx.getUserName());
      NewJobCommand.setInfoForDonePage
              (doneCtx,
               newJobCtx,
               cgiCtx,
               null,
               -1,
               null);
    } catch (ContextValidationException e) {

      LOGGER.error(new TUserMessage("task.transition.cs.error.msg", RESOURCE_BUNDLE, new Object[]{wfTask.getName(), e}), e);

      error.addError("task.transition.cs.error.msg",
                     RESOURCE_BUNDLE,
                     new Object[]{wfTask.getName(), e},
                     e);
      return CommandForward.ERROR;
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(new StringBuilder().append("Forwarding to ").append(FORWARD_NESTED_JOB)
          .append(" to instantiate nested workflow ").append(wfTask.getWorkflowFilePath()).append("for task ").append(wfTask.getName()).toString());
    }

    return new CommandForward(FORWARD_NESTED_JOB);
  }

  @Override
  public CommandContextDescriptor[] getNeededContexts() {
    // The two BooleanContext entries are told apart only by their names, "cgi_transition" and
    // "banner".
    return new CommandContextDescriptor[]{
        new CommandContextDescriptor(BooleanContext.class,
                "cgi_transition"),
        new CommandContextDescriptor(CSClientContext.class),
        new CommandContextDescriptor(TaskContext.class),
        new CommandContextDescriptor(TransitionTaskContext.class),
        new CommandContextDescriptor(TeamSiteCGIContext.class),
        new CommandContextDescriptor(BooleanContext.class, "banner"),
        new CommandContextDescriptor(
                FileContext.class,
                null,
                FileContext.class,
                "workflow"),
        new CommandContextDescriptor(DonePageContext.class)        
    };
  }
}
