/*
 * Restores deleted files by reverting each hole in the CSNodeContext to its first predecessor
 * version. isAllowed and isAllowedOnContainer decide where the command is offered. execute walks
 * the nodes in order and stops at the first one that is not a hole, was a directory, has no
 * predecessors or fails to revert, returning ERROR with a message in the ErrorContext. Nodes
 * reverted before such a stop stay reverted.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileStatus;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;

/**
 * This command is used to recover a previously-deleted file (/hole/ file) by reverting it to the last version
 * prior to the deletion. Deleted directories cannot be restored.
 */
public class UndeleteFileCommand extends FileSystemCommand {

    public Object getOperationType(ContextSet contextSet) {
        return getOperationType(CSNodeContext.class, contextSet);
    }

    /**
     * Allowed on holes in a workarea whose previous kind was not a directory (kind 2).
     */
    public int isAllowed(ContextSet contextSet, CSNode csNode) throws CSException
    {
        // A hole whose previous kind is not 2 and whose area type is 0 yields the literal 1. A
        // node failing that test yields IS_NOT_ALLOWED if it is a CSFile and IS_NEVER_ALLOWED
        // otherwise.
        return (csNode instanceof CSHole) && ((CSHole)csNode).getPreviousKind() != 2 && csNode.getVPath().getAreaType() == 0 ?
            1 : (csNode instanceof CSFile) ? AuthorizationManager.IS_NOT_ALLOWED : AuthorizationManager.IS_NEVER_ALLOWED;
    }

    /**
     * A directory must itself be writable and is then replaced by its area. The result is allowed
     * only for a writable CSWorkarea, so a branch or any other container is refused.
     */
    public int isAllowedOnContainer(ContextSet contextSet, CSNode csNode) throws CSException {
        if (csNode instanceof CSDir) {
            if (!((CSDir)csNode).isWritable())
                return AuthorizationManager.IS_NOT_ALLOWED;
            csNode = ((CSDir)csNode).getArea();
        }
        return csNode instanceof CSWorkarea && ((CSWorkarea)csNode).isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }

    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        ErrorContext ec = (ErrorContext)contextSet.getContext(ErrorContext.class);
        CSNodeContext nc = (CSNodeContext)contextSet.getContext(CSNodeContext.class);
        // An empty path list is reported as an info message, not an error, yet still returns
        // ERROR.
        if (nc.getVPaths().length == 0)
        {
            ec.addInfoMessage("undelete.no_vpath.error.msg", "com.melvaza.ui.teamsite.filesys", null);
            return Command.ERROR;
        }
        CSNode csNodes[] = nc.getNodes();
        // Example: for nodes A, B and C where B is not a hole, A is reverted, B adds an error and
        // returns, and C is never examined.
        for (int i = 0; i < csNodes.length; i++)
        {
            // kind 3 is a deleted node (hole)
            if (csNodes[i].getKind() != 3)
            {
                ec.addErrorMessage("undelete.not_deleted.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
                    csNodes[i].getVPath().getName()
                });
                return Command.ERROR;
            }

            try
            {
                CSHole hole = (CSHole)csNodes[i];
                if (FileSystemConstants.LOGGER.isDebugEnabled())
                    FileSystemConstants.LOGGER.debug("prev kind for " + hole.getVPath() + " is " + hole.getPreviousKind());
                // previous kind 2 is a directory
                if (hole.getPreviousKind() == 2)
                {
                    ec.addErrorMessage("undelete.unsupported_on_directory.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
                        csNodes[i].getVPath().getName()
                    });
                    return Command.ERROR;
                }
                // The revert target is preds[0]; any further predecessors are ignored, and an
                // empty array stops the loop with an error.
                CSFileStatus preds[] = hole.getPredecessors();
                TDebug.ASSERT(preds != null);
                if (preds.length == 0)
                {
                    ec.addErrorMessage("undelete.no_predecessors.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
                        csNodes[i].getVPath().getName()
                    });
                    return Command.ERROR;
                }
                CSFile file = preds[0].getFile();
                if (FileSystemConstants.LOGGER.isDebugEnabled())
                    FileSystemConstants.LOGGER.debug("reverting " + hole.getVPath() + " to version " + file.getRevisionString());
                // A CSException from any call in this block, including getPredecessors and revert,
                // ends the whole command with the generic cs error key.
                hole.revert(file);
            }
            catch (CSException cse)
            {
                ec.addError("common.cs.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
                    cse.getMessage()
                }, cse);
                return Command.ERROR;
            }
        }
        // Reached only when every node was reverted.
        return CommandForward.SUCCESS;
    }

    public CommandContextDescriptor[] getNeededContexts()
    {
        return (new CommandContextDescriptor[] {
            new CommandContextDescriptor(com.melvaza.ui.teamsite.filesys.context.CSNodeContext.class)
        });
    }

}
