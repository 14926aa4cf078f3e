package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.CSUnsupportedOpException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileStatus;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CurrentFileContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;
import com.melvaza.ui.teamsite.util.ConfirmContext;

/**
 * Revert, or reverse-apply the change between a file revision and its primary  predecessor.
 */
public class RevertCommand extends FileSystemCommand implements FileSystemConstants {

  public static final CommandForward PROMPT_CONFIRM =
    new CommandForward("prompt_for_confirmation");

  public static final String CURRENT_PREFIX = "current";


  /* (non-Javadoc)
   * @see com.melvaza.ui.teamsite.filesys.FileSystemCommand#getOperationType(com.melvaza.ui.base.context.ContextSet)
   */
  @Override
  public Object getOperationType(ContextSet contextSet) {
    return getOperationType(CurrentFileContext.class, contextSet);
  }

  /**
   * We can only revert files that aren't the first revision.
   *
   * @param node   file
   * @throws CSException
   */
  @Override
  public int isAllowed(ContextSet contextSet, CSNode node)
    throws CSException {
    // Order matters: anything that is not a CSFile is rejected first, so a hole reaching the next
    // test is a CSFile.
    if (!(node instanceof CSFile)) {
      return AuthorizationManager.IS_NEVER_ALLOWED;
    } else if (node instanceof CSHole) {
      // A hole gets the same result as a later revision, whatever its revision number.
      return AuthorizationManager.IS_ALLOWED;
    } else {
      // Revision 0 gets a different result from any later revision, because it has no predecessor
      // to revert to.
      return ((CSFile)node).getRevisionNumber() != 0L ?
        1 : 2;
    }
  }

  /**
   * Ability to revert a directory implies you can modify files in it.
   *
   * @param node   dir
   * @throws CSException
   */
  @Override
  public int isAllowedOnContainer(ContextSet contextSet, CSNode node)
    throws CSException {
    return isNodeOfType(node, new Class[] {CSDir.class, CSWorkarea.class}) &&
           isWritable(node) ?
      1 : 2;
  }


  /* (non-Javadoc)
   * @see com.melvaza.ui.base.command.Command#execute(com.melvaza.ui.base.context.ContextSet)
   */
  public CommandForward execute(ContextSet contextSet) throws Exception {
    ErrorContext errorCtx = (ErrorContext)
      contextSet.getContext(ErrorContext.class);

    // find the file to revert
    CurrentFileContext cfCtx = (CurrentFileContext)
      contextSet.getContext(CurrentFileContext.class, CURRENT_PREFIX);

    CSFile toRevert = cfCtx.getCurrentFile();
    if (toRevert == null) {
      // An empty vpath list means nothing was requested; otherwise a vpath was given but did not
      // resolve to a file.
      if (cfCtx.getVPaths().length == 0) {
        // no file and no vpath were given
        errorCtx.addErrorMessage("revert.current_file_not_provided.error.msg",
                                 "com.melvaza.ui.teamsite.filesys", null);
      } else {
        errorCtx.addErrorMessage("common.file_not_found.error.msg",
                                 "com.melvaza.ui.teamsite.filesys",
                                 new Object[] {cfCtx.getVPath()});
      }
      return CommandForward.ERROR;
    }

    /* Determine which revision (i.e. predecessor) to revert to.
     *
     * Preference is given to an explicitly provided version in the 
     * VPathContext. If no version is provided there, use the file's
     * first predecessor. The chosen version is put in the VPathContext
     * for future use. If more than one VPath is specified, it's an
     * error. If the VPath specified can't be found, it's an error.
     *
     */
    CSFile revision = null;

    VPathContext versionCtx = (VPathContext)
      contextSet.getContext(VPathContext.class);
    CSVPath[] versionVPaths = versionCtx.getVPaths();

    // More than one requested version is rejected rather than picking one.
    switch (versionVPaths.length) {
      case 0:
        // no explicit version requested
        CSFileStatus[] preds = null;
        boolean hasPreds;
        try {
          preds = toRevert.getPredecessors();
          hasPreds = preds != null;
        } catch (CSException notExpected) {
          errorCtx.addError(notExpected.getMessage(), notExpected);
          return CommandForward.ERROR;
        }
        TDebug.ASSERT(hasPreds);
        // An empty predecessor list means the file has nothing to revert to, so no revision is
        // guessed.
        if (preds.length == 0) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("no primary predecessor for " + toRevert.getVPath());
          }
          errorCtx.addErrorMessage(
            "revert.no.previous.version",
            "com.melvaza.ui.teamsite.filesys",
            new Object[]{toRevert.getVPath()});
          return CommandForward.ERROR;
        }
        // Only the first predecessor is used as the default target.
        revision = preds[0].getFile();
        break;

      case 1:
        // look up the specified revision by its vpath
        try {
          CSClientContext clientCtx = (CSClientContext)
            contextSet.getContext(CSClientContext.class);
          CSRoot root = clientCtx.getCSClient().getRoot();
          revision = (CSFile) root.lookupByVPath(versionVPaths[0]);
          
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("using specified version " + revision.getVPath());
          }
        } catch (CSObjectNotFoundException notThere) {
          errorCtx.addErrorMessage("revert.version_not_found.error.msg",
                                   "com.melvaza.ui.teamsite.filesys",
                                   new Object[] {versionVPaths[0]});
          return CommandForward.ERROR;
        }
        break;

      // if versionCtxVPaths>1, it's an error
      default:
        errorCtx.addErrorMessage("revert.too_many_vpaths.error.msg",
                                 "com.melvaza.ui.teamsite.filesys",
                                 null);
        return CommandForward.ERROR;
    }

    // The chosen revision is written back so the confirmed request after the prompt takes the
    // explicit-vpath path and reverts to the same revision, even if the predecessors have changed
    // in between.
    versionCtx.setVPaths(new CSVPath[] {revision.getVPath()});

    // check confirmation context
    ConfirmContext confirmCtx = (ConfirmContext) 
      contextSet.getContext(ConfirmContext.class);

    // initiate confirm
    if (confirmCtx.isConfirm()) {                                

      LOGGER.debug("RevertCommand: confirm is true.");

      // prepare the currentfile context for the popup page
      CurrentFileContext revisionCtx = (CurrentFileContext)
        contextSet.getContext(CurrentFileContext.class, true);
      revisionCtx.setCurrentFile(revision);
      return PROMPT_CONFIRM;   // popup appears
    }

    // process confirmation
    try {
      // do the revert-apply
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("reverting " + toRevert.getVPath() +
                                " with version " + toRevert.getRevisionString() +
                                " to version " + revision.getRevisionString());
      }
      toRevert.revert(revision);

      return CommandForward.SUCCESS;
    } catch (CSObjectNotFoundException unlikely) {
      errorCtx.addError(unlikely.getMessage(), unlikely);
    } catch (CSUnsupportedOpException thisIsProbablyADir) {
      // A directory gets a localized message naming its vpath; anything else reports the
      // exception's own message.
      if (toRevert instanceof CSDir) {
        errorCtx.addErrorMessage("error.unsupported_on_dir",
                                 "com.melvaza.ui.teamsite.filesys",
                                 new Object[] {toRevert.getVPath()});
      } else {
        errorCtx.addError(thisIsProbablyADir.getMessage(),
                          thisIsProbablyADir);
      }
    } catch (CSException cse) {
      errorCtx.addError(cse.getMessage(), cse);
    }
    // Reached only when a catch above recorded an error.
    return CommandForward.ERROR;
  }

  /**
   * @see com.melvaza.ui.base.command.CommandWithContext#getNeededContexts()
   */
  public CommandContextDescriptor[] getNeededContexts() {
    // The "current" prefix here must match the one execute uses to find the file to revert.
    return new CommandContextDescriptor[] {
      new CommandContextDescriptor(CurrentFileContext.class, CURRENT_PREFIX),
      new CommandContextDescriptor(VPathContext.class),
      new CommandContextDescriptor(ConfirmContext.class)};
  }
}
