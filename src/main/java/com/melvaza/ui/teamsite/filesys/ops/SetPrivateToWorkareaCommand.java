package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CurrentFileContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Changes the private setting of the files specified by the context.
 */
public class SetPrivateToWorkareaCommand extends FileSystemCommand implements FileSystemConstants {

  /**
   * The nested Context also logs through this logger, since it has none of its own.
   */
  private static final Log LOGGER = LogFactory.getLog(SetPrivateToWorkareaCommand.class);

  /**
   * Get operation type
   *
   * @param contextSet
   * @return The Object
   */
  public Object getOperationType(ContextSet contextSet) {
    return getOperationType(CurrentFileContext.class, contextSet);
  }

  /**
   * Checks if the command is allowed for given node
   *
   * @param contextSet
   * @param csNode
   * @return always allowed
   */
  public int isAllowed(ContextSet contextSet, CSNode csNode) {
    return AuthorizationManager.IS_ALLOWED;
  }

  /**
   * Checks if the command is allowed on container
   *
   * @param contextSet
   * @param csNode
   * @return always allowed
   */
  public int isAllowedOnContainer(ContextSet contextSet, CSNode csNode) {
    return AuthorizationManager.IS_ALLOWED;
  }

  /**
   * @param contextSet
   * @return CommandForward.ERROR if there was an error, otherwise CommandForward.SUCCESS
   */
  public CommandForward execute(ContextSet contextSet) throws Exception {
    ErrorContext errorContext = (ErrorContext) contextSet.findContext(ErrorContext.class);
    Context context = (Context) contextSet.getContext(Context.class);
    // This is a Boolean rather than a boolean so that a value never supplied (null) can be told
    // apart from false.
    Boolean privateToWorkarea = context.isPrivateToWorkarea();

    if (privateToWorkarea == null) {
      // The parameter name is passed as the message argument so the error says which request value
      // was absent.
      errorContext.addError("missing.parameter", "com.melvaza.ui.teamsite.filesys",
          new Object[]{Context.PARAM_NAME}, null);
      return CommandForward.ERROR;
    }

    // Get current files
    FileContext fileContext = (FileContext) contextSet.getContext(FileContext.class);
    CSFile[] files = fileContext.getFiles();

    // A failing file does not stop the loop; every file is tried and the result is ERROR if any
    // failure was recorded. An empty file list changes nothing.
    for (int i = 0; i < files.length; i++) {
      try {
        // Check if change is necessary.
        if (files[i].isPrivateToWorkarea() != privateToWorkarea.booleanValue()) {
          // do the private change
          files[i].setPrivateToWorkarea(privateToWorkarea);
        }
      } catch (CSException e) {
        LOGGER.warn("Error during setPrivateToWorkarea", e);
        errorContext.addError(e.getMessage(), e);
      }
    }
    return errorContext.isError() ? CommandForward.ERROR : CommandForward.SUCCESS;
  }

  public CommandContextDescriptor[] getNeededContexts() {
    return new CommandContextDescriptor[]{
        new CommandContextDescriptor(FileContext.class),
        new CommandContextDescriptor(Context.class),
    };
  }

  /**
   * Holds the requested setting for this request; it stays null until setPrivateToWorkarea is
   * called.
   */
  public static class Context implements com.melvaza.ui.base.context.Context {

    /**
     * Name of the privateToWorkarea parameter.
     */
    public static final String PARAM_NAME = "privateToWorkarea";

    private Boolean privateToWorkarea = null;

    /**
     * @see com.melvaza.ui.base.context.Context#doBeanInitialize()
     */
    public boolean doBeanInitialize() {
      return true;
    }

    /**
     * @see com.melvaza.ui.base.context.Context#create(java.lang.String, com.melvaza.ui.base.context.Context.ScopeAccess)
     */
    public void create(String s, ScopeAccess scopeAccess) {
    }

    public void setPrivateToWorkarea(Boolean privateToWorkarea) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("private " + privateToWorkarea);
      }
      this.privateToWorkarea = privateToWorkarea;
    }

    public Boolean isPrivateToWorkarea() {
      return privateToWorkarea;
    }
  }
}
