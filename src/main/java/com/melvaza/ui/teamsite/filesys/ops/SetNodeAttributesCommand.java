/*
 * Applies a set of attribute edits, taken from request contexts, to one file-system node. execute
 * first resolves the node: a placeholder is swapped for its branch, and a file locked by someone
 * else is rejected. It then runs the optional steps in a fixed order: rename through
 * RenameCommand, group through SetGroupCommand, owner through SetOwnerCommand, then description,
 * private-to-workarea, the private flag and permission inheritance. The helpers and delegated
 * commands share the one ErrorContext, and the final forward depends on whether any step recorded
 * an error there. isAllowed applies separate rules for placeholders, stores and branches, areas
 * and files; getNeededContexts lists the contexts execute reads.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.base.util.CommentContext;
import com.melvaza.ui.teamsite.access.CurrentUserContext;
import com.melvaza.ui.teamsite.access.GroupContext;
import com.melvaza.ui.teamsite.access.UserContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.OverwriteContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileNameContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command sets the attributes of a node.
 */
public class SetNodeAttributesCommand extends FileSystemCommand {

  /**
   * These prefixes keep several contexts of the same class apart in one ContextSet: PRIVATE and
   * INHERIT each select a BooleanContext, and DESCRIPTION selects the CommentContext.
   */
  public static final String PRIVATE_PREFIX = "private";
  public static final String INHERIT_PREFIX = "inherit";
  public static final String DESCRIPTION_PREFIX = "description";

  private static final Log LOGGER =
    LogFactory.getLog(SetNodeAttributesCommand.class);

  /* (non-Javadoc)
   * @see com.melvaza.ui.teamsite.filesys.FileSystemCommand#getOperationType(com.melvaza.ui.base.context.ContextSet)
   */
  @Override
  public Object getOperationType(ContextSet contextSet) {
    // The operation type is keyed on CurrentNodeContext, the same context execute takes its node
    // from.
    return getOperationType(CurrentNodeContext.class, contextSet);
  }

  /**
   * Can't set properties on placeholders.
   *
   * @param node    Any node
   */
  @Override
  public int isAllowed(ContextSet contextSet, CSNode node)
    throws CSException {
    // Placeholders are refused outright here, although execute itself would swap a placeholder for
    // its branch.
    if (node instanceof CSPlaceHolder) {
      return AuthorizationManager.IS_NEVER_ALLOWED;
    } else if (node instanceof CSStore || node instanceof CSBranch) {
      // a frozen store can't be changed now
      if (node instanceof CSStore) {
        CSStore currentStore = (CSStore)node;

        // State 1 is what this class treats as a frozen store; execute checks the same value
        // before changing the private or inherit flags.
        if (currentStore.getState() == 1) {
          return AuthorizationManager.IS_NOT_ALLOWED;
        }
      }

      return AuthorizationManager.IS_ALLOWED;
    } else if (node instanceof CSArea) {
      // Areas follow plain writability; no operation permissions are consulted.
      return ((CSArea)node).isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    } else if (node instanceof CSFile) {
      //to set permissions or privateToWA, you must meet one of these:
      // 1. write access (EditWEB) [CSFile.isWritable() == true]
      // 2. ModifyFileAndFolderPermissions operation permission
      // 3. (UnmarkPrivate OR MarkPrivate) operation permission

      CSClientContext clientCtx = (CSClientContext)
        contextSet.getContext(CSClientContext.class);
      CSClient client = clientCtx.getCSClient();

      // This is the baseline from write access alone; the permission checks below decide whether
      // it is returned unchanged.
      int allowed =
        ((CSFile)node).isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NEVER_ALLOWED;
      //check permissions
      boolean properties=false,markPvt=false,unMarkPvt=false;

      // Each permission probe swallows CSException, so a failed lookup just leaves that flag false
      // instead of failing the check.
      try {
        properties = node.isPermitted(
          client.getOperation(
            "ModifyFileAndFolderPermissions",
            false));
      } catch (CSException cse) {
        //ignore
      }

      try {
        //only do unmarkpvt if already pvt
        unMarkPvt = node.isPermitted(client.getOperation("UnmarkPrivate", false));
        // UnmarkPrivate only counts for a file that is already private to its workarea.
        if (!((CSFile)node).isPrivateToWorkarea()) {
          unMarkPvt = false;
        }
      } catch (CSException cse) {
        //ignore
      }

      try {
        //only do markpvt if not already pvt
        markPvt = node.isPermitted(client.getOperation("MarkPrivate", false));
        // MarkPrivate only counts for a file that is not yet private, the mirror of the check
        // above.
        if (((CSFile)node).isPrivateToWorkarea()) {
          markPvt = false;
        }
      } catch (CSException cse) {
        //ignore
      }
      // If any of the three permissions holds, the writability result is returned as is; for
      // example, a read-only file with ModifyFileAndFolderPermissions still yields
      // IS_NEVER_ALLOWED. With none of them, the result is kept only when it equals 3, otherwise
      // the literal 2 is returned.
      return
        (properties || markPvt || unMarkPvt) //can do at least one thing
          ? allowed                         //so if it is allowed.
          : allowed == 3
            ? allowed                 //cant modify properties.
            : 2;                      //can modify, so later.
    }
    // Any node type not matched above, such as a plain directory, is allowed.
    return AuthorizationManager.IS_ALLOWED;
  }

  /**
   * Always allowed on containers.
   *
   * @param node     Any node
   */
  @Override
  public int isAllowedOnContainer(ContextSet contextSet, CSNode node) {
    // No container check is done, so any parent node passes.
    return AuthorizationManager.IS_ALLOWED;
  }

  /**
   * Sets the description of the given node.
   * @param description description to be set
   * @param node node to set description to
   * @param errorCtx an errorcontext
   */
  protected void setDescription(String description, CSNode node, ErrorContext errorCtx) {
    try {
      // Only branches and areas carry a description; any other node type raises
      // IllegalArgumentException, which the catch below records.
      if (node instanceof CSBranch) {
        ((CSBranch)node).setDescription(description);
      } else if (node instanceof CSArea) {
        ((CSArea)node).setDescription(description);
      } else {
        throw new IllegalArgumentException("cannot set description on " + node.getClass());
      }
    } catch (Exception e) {
      // Failures are recorded rather than thrown, so execute carries on with later steps and
      // reports the error only at the end.
      errorCtx.addError(e.getMessage(), e);
    }
  }

  /**
   * Sets the privateToWorkArea of the given node.
   */
  protected void setPrivateToWorkarea(boolean value, CSNode node, ErrorContext errorCtx) {
    try {
      if (node instanceof CSFile) {
        CSFile file = (CSFile)node;
        boolean currentValue = file.isPrivateToWorkarea();
        // The setter is called only when the value actually changes, which avoids a needless
        // server call.
        if (currentValue != value) {
          file.setPrivateToWorkarea(value);
        }
      } else {
        // Asking for private-to-workarea on a non-file is recorded as an error, not ignored.
        throw new IllegalArgumentException("cannot set private on " + node.getClass());
      }
    } catch (Exception e) {
      errorCtx.addError(e.getMessage(), e);
    }
  }

  /**
   * Sets properties common to various kinds of nodes.
   *
   * @see com.melvaza.ui.base.command.Command#execute(com.melvaza.ui.base.context.ContextSet)
   */
  public CommandForward execute(ContextSet contextSet) throws Exception {

    ErrorContext errorCtx =
      (ErrorContext) contextSet.findContext(ErrorContext.class);

    // Determine the current node
    //
    CurrentNodeContext currentNodeCtx =
      (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
    CSNode currentNode = currentNodeCtx.getCurrentNode();

    // A missing node ends the command with ERROR but adds no message to the error context; it is
    // only logged at debug level.
    if (currentNode == null) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("no node passed to " + getClass().getName());
      }
      return CommandForward.ERROR;
    }

    if (currentNode instanceof CSPlaceHolder) {
      // From here on every step works on the placeholder's branch, not the placeholder itself.
      currentNode = ((CSPlaceHolder)currentNode).getBranch();
    } else if (currentNode instanceof CSFile) {
      CSFile file = (CSFile)currentNode;
      // A locked file may only be changed by its lock owner, compared against the user in
      // CurrentUserContext; the message names the file, the owner and the lock area.
      if (file.isLocked()) {
        CSUser lockOwner = file.getLockOwner();
        CSArea lockArea = file.getLockArea();

        CurrentUserContext cuCtx = (CurrentUserContext) contextSet.getContext(CurrentUserContext.class, true);
        if (!lockOwner.equals(cuCtx.getUser())) {
          errorCtx.addErrorMessage("common.locked_by_other.error.msg",
                                   "com.melvaza.ui.teamsite.filesys",
                                   new Object[] {file.getVPath().getName(), lockOwner.getName(), lockArea.getName()});
          return CommandForward.ERROR;
        }
      }
    }

    //rename it if they gave us a name.
    FileNameContext nameCtx = (FileNameContext)contextSet.getContext(FileNameContext.class);
    String name = nameCtx.getName();
    // A rename runs only when a name is supplied; overwrite is forced off first so RenameCommand,
    // reading the same ContextSet, will not replace an existing file.
    if (name != null) {
      //don't overwrite an existing file.
      OverwriteContext oCtx = (OverwriteContext)contextSet.getContext(OverwriteContext.class, true);
      oCtx.setOverwrite(false);

      RenameCommand rename = new RenameCommand();
      rename.execute(contextSet);
    }


    // Set all group accordingly
    //
    BooleanContext groupAreaCtx =
      (BooleanContext) contextSet.getContext(BooleanContext.class,
                                             SetGroupCommand.SHARED_AREA_PREFIX);

    // set group
    if (groupAreaCtx.isTrue()) {
      // With the shared-area flag set, group handling is delegated to SetGroupCommand over the
      // same contexts, and its ERROR stops this command. Otherwise SetGroupCommand still runs for
      // a workarea that already has a group.
      if (new SetGroupCommand().execute(contextSet) == CommandForward.ERROR) {
        return CommandForward.ERROR;
      }
    } else if (currentNode instanceof CSWorkarea && currentNode.getGroup() != null
               && new SetGroupCommand().execute(contextSet) == CommandForward.ERROR) {
      return CommandForward.ERROR;
    }

    // set owner
    UserContext userCtx =
      (UserContext) contextSet.getContext(UserContext.class);
    CSUser user = userCtx.getUser();
    // The owner is changed only when a user was chosen; SetOwnerCommand reads that user from the
    // same ContextSet.
    if (user != null) {
      new SetOwnerCommand().execute(contextSet);
    }

    // set description
    CommentContext commentCtx = (CommentContext)
      contextSet.getContext(CommentContext.class, DESCRIPTION_PREFIX);
    String description = commentCtx.getComment();
    // An empty description is treated the same as no description, so nothing is set.
    if (description != null && !description.equalsIgnoreCase("")) {
      setDescription(description, currentNode, errorCtx);
    }

    // set privateToWorkarea
    SetPrivateToWorkareaCommand.Context ptwCtx = (SetPrivateToWorkareaCommand.Context)contextSet.getContext(SetPrivateToWorkareaCommand.Context.class);
    // The Boolean has three states: null leaves the setting untouched, while true or false
    // requests that value.
    Boolean privateToWorkarea = ptwCtx.isPrivateToWorkarea();
    if (privateToWorkarea != null) {
      setPrivateToWorkarea(privateToWorkarea, currentNode, errorCtx);
    }


    // set private to all
    BooleanContext privateNode =
      (BooleanContext) contextSet.getContext(BooleanContext.class,
                                             PRIVATE_PREFIX);
    // The private flag applies only to branches, stores and workareas; files use
    // private-to-workarea above instead.
    if ((currentNode instanceof CSBranch) ||
        (currentNode instanceof CSStore) ||
        (currentNode instanceof CSWorkarea)) {
      if (currentNode instanceof CSStore) {
        CSStore currentStore = (CSStore)currentNode;

        // a frozen store can't be changed
        if (currentStore.getState() == 1) {
          // By the time a frozen store is rejected here, the rename, group, owner and description
          // steps have already run.
          errorCtx.addErrorMessage("store_properties.change.frozen.error",
                                   "com.melvaza.ui.teamsite.ccpro.filesys",
                                   new Object[0]);

          return CommandForward.ERROR;
        }
      }

      // The flag is written only when the requested value differs from the node's current one.
      if (privateNode.isTrue() != currentNode.isPrivate()) {
        currentNode.setPrivate(privateNode.isTrue());
      }
    }

    // set inherit-from-parent for branch and store
    BooleanContext inheritNode =
      (BooleanContext) contextSet.getContext(BooleanContext.class,
                                             INHERIT_PREFIX);
    // Permission inheritance is only offered for branches and stores, not workareas.
    if ((currentNode instanceof CSBranch) ||
        (currentNode instanceof CSStore)) {
      if (currentNode instanceof CSStore) {
        CSStore currentStore = (CSStore)currentNode;

        if (currentStore.getState() == 1) {
          errorCtx.addErrorMessage("store_properties.change.frozen.error",
                                   "com.melvaza.ui.teamsite.ccpro.filesys",
                                   new Object[0]);

          return CommandForward.ERROR;
        }
      }

      // As with the private flag, the setter runs only on a real change.
      if (inheritNode.isTrue() != currentNode.isPermissionsInherited()) {
        currentNode.setPermissionsInherited(inheritNode.isTrue());
      }
    }

    // report any errors collected above
    return errorCtx.isError() ? CommandForward.ERROR : CommandForward.SUCCESS;
  }

  /**
   * For commands that have multiple context needs, override this method and
   * list them via instances of CommandContextDescriptor.
   */
  public CommandContextDescriptor[] getNeededContexts() {
    // Each descriptor matches a context that execute reads; the prefixed ones keep the three
    // BooleanContexts and the description CommentContext separate.
    return new CommandContextDescriptor[] {
      new CommandContextDescriptor(CurrentNodeContext.class),
      new CommandContextDescriptor(FileNameContext.class),
      new CommandContextDescriptor(GroupContext.class),
      new CommandContextDescriptor(UserContext.class),
      new CommandContextDescriptor(CommentContext.class, DESCRIPTION_PREFIX),
      new CommandContextDescriptor(BooleanContext.class,
                                   SetGroupCommand.SHARED_AREA_PREFIX),
      new CommandContextDescriptor(BooleanContext.class, PRIVATE_PREFIX),
      new CommandContextDescriptor(BooleanContext.class, INHERIT_PREFIX),
      new CommandContextDescriptor(SetPrivateToWorkareaCommand.Context.class)
    };
  }

}
