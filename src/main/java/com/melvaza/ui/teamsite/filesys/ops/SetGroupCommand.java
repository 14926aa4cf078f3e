package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.teamsite.access.GroupContext;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command sets the group of a node.
 */
public class SetGroupCommand extends SetNodeAttributesCommand
                             implements FileSystemConstants {

  // command forwards
  public static final CommandForward PROMPT_FOR_GROUP =
    new CommandForward("prompt_for_group");

  private static final Log LOGGER =
    LogFactory.getLog(SetGroupCommand.class);

  // context prefixes
  public static final String SHARED_AREA_PREFIX = "shared_area";


  /**
   * Allow all.
   */
  public int isAllowed(ContextSet contextSet) {
    // Same result for every context.
    return AuthorizationManager.IS_ALLOWED;
  }

  /**
   * Sets the group of the given node.
   * Any exception is recorded in the error context.
   * @param group group to be set
   * @param node node to set group to
   * @param errorCtx an errorcontext
   */
  protected void setGroup(CSGroup group, CSNode node, ErrorContext errorCtx) {
    // Every exception, runtime ones included, is recorded rather than thrown, so callers must
    // check the error context.
    try {
      node.setGroup(group);
    } catch (Exception e) {
      errorCtx.addError(e.getMessage(), e);
    }
  }

  /**
   * Change the group to which the current node belongs.
   */
  @Override
  public CommandForward execute(ContextSet contextSet) throws Exception {

    // Get the context we may have to put error messages into
    //
    ErrorContext errorCtx = (ErrorContext)
      contextSet.findContext(ErrorContext.class);

    // Determine the current node. context values here identical to those
    // used by SetNodeAttributesCommand parent.
    //
    CurrentNodeContext currentNodeCtx =
      (CurrentNodeContext)contextSet.getContext(CurrentNodeContext.class);
    CSNode currentNode = currentNodeCtx.getCurrentNode();
    if (currentNode == null) {
      // Only logged; nothing is added to the error context.
      LOGGER.error("no node passed to " + getClass().getName());
      return CommandForward.ERROR;
    }

    // Shared area flag: for a branch it means the group is cleared.
    //
    BooleanContext groupBoolCtx =
      (BooleanContext)contextSet.getContext(BooleanContext.class,
                                            SHARED_AREA_PREFIX);
    // the group chosen by the user
    //
    GroupContext groupCtx =
      (GroupContext)contextSet.getContext(GroupContext.class);
    CSGroup group = groupCtx.getGroup();

    // Handle the special, special case.
    //
    if (currentNode instanceof CSBranch && groupBoolCtx.isTrue()) {
      setGroup(null, currentNode, errorCtx);  //NULL it out
      return errorCtx.isError() ? CommandForward.ERROR : CommandForward.SUCCESS;

    }

    //-- changing a user work area to have a group.
    if (currentNode instanceof CSWorkarea && groupBoolCtx.isTrue()) {
      if (group == null) {
        // user must choose a group
        errorCtx.addErrorMessage("common.invalid_group.error.msg",
                                 "com.melvaza.ui.teamsite.filesys",
                                 new Object[] {});
        return CommandForward.ERROR;
      }
    }


    // Handle the common case.
    //
    if (group != null && group.getName().equals("")) {
      group = null;
    }
    setGroup(group, currentNode, errorCtx);
    // setGroup never throws, so success is read from the error context, which may also hold errors
    // recorded earlier on the same context set.
    return errorCtx.isError() ? CommandForward.ERROR : CommandForward.SUCCESS;
  }

  /**
   * For commands that have multiple context needs, override this method and
   * list them via instances of CommandContextDescriptor.
   *
   * Currently only returns needed context for group change.
   */
  @Override
  public CommandContextDescriptor[] getNeededContexts() {
    return new CommandContextDescriptor[] {
      new CommandContextDescriptor(CurrentNodeContext.class),
      new CommandContextDescriptor(BooleanContext.class, SHARED_AREA_PREFIX),
      new CommandContextDescriptor(GroupContext.class)};
  }
}
