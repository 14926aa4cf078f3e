package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Context with the task-to-be-transitioned information.
 *
 */
public class TransitionTaskContext implements Context {
  /**
   * A fresh context has no transition, no comment and both flags false, which execute treats as
   * the first pass for a CGI task.
   */
  private String transitionName = null;
  private String comment = null;
  private boolean checkTaskComment = false;
  private boolean doTransition = false;
  private boolean cgiTransition = false;
  private String transitionList[] = null;

  private static final Log LOGGER = LogFactory.getLog(TransitionTaskContext.class);
  /**
   * parameter name for getting the comments value.
   */
  public static final String PARAM_COMMENTS = "comment";

  /**
   * parameter name for getting the selected transition.
   */
  public static final String PARAM_TRANSITION = "transition";

  /**
   * parameter name for getting value if user has manually selected transition.
   */
  public static final String PARAM_DO_TRANSITION = "do_transition";

  /**
   * parameter name for getting value if task is cgi transition.
   */
  public static final String PARAM_CGI_TRANSITION = "cgi_transition";

  /**
   * parameter name for getting value if we should check comments from previous task.
   */
  public static final String PARAM_CHECK_TASK_COMMENT = "checkTaskComment";

  /**
   * Context Constructor.
   */
  public TransitionTaskContext() {}

  /**
   * @see com.melvaza.ui.base.context.Context#doBeanInitialize
   */
  public boolean doBeanInitialize() {
    return true;
  }

  /**
   * Returns the transition.
   * @return the name of the transition being taken
   */
  public String getTransition() {
    return transitionName;
  }

  /**
   * Sets the transition.
   * @param transitionName the name of the transition
   */
  public void setTransition(String transitionName) {
    this.transitionName = transitionName;
  }

  /**
   * Returns the comments of the transition.
   * @return the comments of the transition
   */
  public String getComment() {
    return comment;
  }

  /**
   * Sets the comment.
   * @param comment the comment of the transition
   */
  public void setComment(String comment) {
    this.comment = comment;
  }

  /**
   * Set whether or not to automatic reuse the previous task comment - if available.  If true,
   * the transition comment dialog will not be displayed in the case where there is only 1
   * transition.  Otherwise (false), the user will be prompted with the transition
   * comment page where he/she can modify the comment.
   * @param useDefaultComment true to reuse previous task comment, false otherwise.
   */
  public void setCheckTaskComment(boolean useDefaultComment) {
    // execute honours this flag only when the task offers exactly one transition.
    this.checkTaskComment = useDefaultComment;
  }

  /**
   * @see #setCheckTaskComment
   * @return true to reuse previous task comment, false otherwise.
   */
  public boolean getCheckTaskComment() {
    return this.checkTaskComment;
  }

  /**
   * Returns true if user has manually selected a transition.
   * @return true if user has manually selected a transition, false otherwise
   */
  public boolean getDo_transition() {
    // execute treats this flag as a finished selection only when a transition name is also set.
    return doTransition;
  }

  /**
   * If user has manually selected a transition then boolean value will be true.
   * @param value true if user has manually selected transition, false otherwise.
   */
  public void setDo_transition(boolean value) {
    doTransition = value;
  }

  /**
   * Returns cgi_transition value.
   * @return true if transition is cgi transition
   */
  public boolean getCgi_transition() {
    // execute reads this flag to skip starting the task's CGI again.
    return cgiTransition;
  }

  /**
   * Set the value of cgi_transition.
   * @param value true if transition is cgi transition
   */
  public void setCgi_transition(boolean value) {
    cgiTransition = value;
  }

  /**
   * Returns the list of possible transitions.
   * @return a String array of possible transitions
   */
  public String[] getPossibleTransitions() {
    // This is null until execute reaches the selection step, and stays null on a pass that skips
    // it.
    return transitionList;
  }

  /**
   * Sets the possibleTransitions list.
   * @param transitionList a String array of transitions
   */
  public void setPossibleTransitions(String[] transitionList) {
    this.transitionList = transitionList;
  }

  /**
   * @see com.melvaza.ui.base.context.Context#create
   */
  public void create(String id, Context.ScopeAccess scope) throws ContextValidationException {

  }

  /**
   * Returns the context contents as a string.
   * @return a String representation of the context
   */
  @Override
  public String toString() {
    // With transition "approve" and list {approve, reject}, this appends "{Selected Transition:
    // approve; Possible Transitions: approve, reject}" after the Object text. An empty list is
    // left out.
    StringBuffer sb = new StringBuffer();

    sb.append(super.toString());

    sb.append("{Selected Transition: " + transitionName);
    if (transitionList != null && transitionList.length > 0) {
      sb.append("; Possible Transitions:");
      for (int i = 0; i < transitionList.length; i++) {
        if (i > 0) {
          sb.append(",");
        }
        sb.append(" " + transitionList[i]);
      }
    }
    sb.append("}");

    return sb.toString();
  }

  public static ParamProperty[] getNeededProperties() {
    // These are the request parameters listed for this context. The names must stay equal to the
    // PARAM constants, which the command's CGI parameters rely on.
    return new ParamProperty[]{
      new ParamProperty(TransitionTaskContext.PARAM_CGI_TRANSITION),
      new ParamProperty(TransitionTaskContext.PARAM_DO_TRANSITION),
      new ParamProperty(TransitionTaskContext.PARAM_TRANSITION),
      new ParamProperty(TransitionTaskContext.PARAM_COMMENTS),
      new ParamProperty(TransitionTaskContext.PARAM_CHECK_TASK_COMMENT),
    };
  }

}
