/*
 * Changes the owner of the current node to the user held in the UserContext, and for a branch also
 * the owner of the matching config branch node. execute reads the node, resolves that config twin
 * through ConfigBranchUtils and the client, and asks for a user when none is set. It then calls
 * the two-node setOwner, whose failures go into the shared ErrorContext and decide between ERROR
 * and SUCCESS. Both permission checks accept every node and container.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.access.UserContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

public class SetOwnerCommand extends FileSystemCommand implements 
                                                    FileSystemConstants {
  /**
   * Returned by execute when the UserContext holds no user, so the caller can ask for one before
   * running the command again.
   */
  public static final CommandForward PROMPT_FOR_USER = 
                                    new CommandForward("prompt_for_user");
  
  public Object getOperationType(ContextSet contextSet) {
    return getOperationType(CurrentNodeContext.class, contextSet);
  }

  public int isAllowed(ContextSet contextSet, CSNode curNode) {
    return AuthorizationManager.IS_ALLOWED;
  }

  public int isAllowedOnContainer(ContextSet contextSet, CSNode csNode) {
    return AuthorizationManager.IS_ALLOWED;
  }
  
  /**
   * Sets a single node's owner. Any exception, including one from the owner lookup in the debug
   * log, is recorded in errorCtx instead of propagating, so the caller must check
   * errorCtx.isError() for the outcome.
   */
  protected void setOwner(CSUser user, 
                          CSNode node, 
                          ErrorContext errorCtx) {
   try {
      if (LOGGER.isDebugEnabled()) LOGGER.debug("setting owner for " + 
                                      node.getVPath() + 
                                      " to " + user.getName() + ", was " + 
                                      node.getOwner().getName());
      node.setOwner(user);
    } catch (Exception e) {
      errorCtx.addError(e.getMessage(), e);
    }
  }

  protected void setOwner(CSUser user, 
                          CSNode node, 
                          CSNode coNode, 
                          ErrorContext errorCtx) {
   try {
      if (LOGGER.isDebugEnabled()) LOGGER.debug("setting owner for " + 
                                      node.getVPath() + 
                                      " to " + user.getName() + ", was " + 
                                      node.getOwner().getName());
      // Both updates share one try block, so if this call throws, coNode keeps its old owner. When
      // coNode is the same object as node, which is what execute passes for non-branch nodes, the
      // owner is simply set twice.
      node.setOwner(user);
      if (LOGGER.isDebugEnabled()) LOGGER.debug("setting owner for " + 
          							coNode.getVPath() + 
                                      " to " + user.getName() + ", was " + 
                                      coNode.getOwner().getName());
      coNode.setOwner(user);
    } catch (Exception e) {
      errorCtx.addError(e.getMessage(), e);
    }
  }

  public CommandForward execute(ContextSet contextSet) throws Exception {
    ErrorContext ec = (ErrorContext) contextSet.findContext(ErrorContext.class);
    CurrentNodeContext nc = (CurrentNodeContext) 
                                    contextSet.getContext(CurrentNodeContext.class);
    UserContext user = (UserContext) contextSet.getContext(UserContext.class);
    CSClientContext cc = 
        (CSClientContext) contextSet.getContext(CSClientContext.class);
    CSNode node = nc.getCurrentNode();
    if (node == null) {
      LOGGER.error("no node passed to " + this.getClass().getName());
      return CommandForward.ERROR;
    }
    // The config path is computed for every node but is only used for the branch lookup.
    CSVPath configVPath = ConfigBranchUtils.getConfigVPath(node.getVPath());
    // only a branch has a config branch twin; other nodes stand for themselves
    CSNode coNode = (node instanceof CSBranch) ? cc.getCSClient().getBranch(configVPath, true) : node;
    CSUser owner = user.getUser();
    // With no user selected nothing is changed, though the node lookups above have already run.
    if (owner == null) {
      return PROMPT_FOR_USER;
    }

    // set the owner on the node and on its config branch node
    setOwner(owner, node, coNode, ec);
    
    // The result comes from the ErrorContext as a whole, so an error added earlier in the same
    // request also yields ERROR.
    return ec.isError() ? CommandForward.ERROR : CommandForward.SUCCESS;

  }

  public CommandContextDescriptor[] getNeededContexts() {
    return new CommandContextDescriptor[] {
        new CommandContextDescriptor(CurrentNodeContext.class),
        new CommandContextDescriptor(UserContext.class),
        };
  }
}
