package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;

import java.util.Iterator;
import java.util.Map;

/**
 * <p/>
 * This class is responsible to unlock a set of file specified by the user.
 */
public class UnlockCommand extends FileSystemCommand implements
        FileSystemConstants {

    /**
     * Command parameter name; when its value is "true" in any case, directories in the selection
     * are passed over without an error.
     */
    public final String CMD_PARAM_IGNORE_NON_FILE = "ignore_non_file_error";

    private final boolean ignoreNonFileError;

    /**
     * Construction for unlock command
     */
    public UnlockCommand() {
        // By default the unlock process will not ignore
        // the non-file error.
        ignoreNonFileError = false;
    }

    /**
     * For construction based on command's parameter
     *
     * @param parameters Command model parameters
     */
    public UnlockCommand(CommandParameters parameters) {
        // Get the ignore_non_file_error, if no error supplied then will default to
        // false.
        String ignoreErrorStr = parameters.getParameter(CMD_PARAM_IGNORE_NON_FILE);

        // check the parameter is exist and it is not an empty string
        if (ignoreErrorStr != null &&
                ignoreErrorStr.trim().length() > 0) {
            // A missing or whitespace-only value means false. The value itself is not trimmed, so
            // " true" parses as false, and any text other than "true" gives false.
            ignoreNonFileError = Boolean.valueOf(ignoreErrorStr).booleanValue();
        } else {
            // do not ignore the error by default
            ignoreNonFileError = false;
        }

    }

    /**
     * get the operation type
     *
     * @param contextSet
     * @return The Object
     */
    public Object getOperationType(ContextSet contextSet) {
        return getOperationType(VPathContext.class, contextSet);
    }

    public boolean doPermissionCheckOnExecute(ContextSet contextSet) {
        return false;
    }

    /**
     * check is command allowed or not for given csnode
     *
     * @param contextSet
     * @param node CSNode
     * @return 1 if allowed, 2 if not allowed, 3 if not applicable
     * @throws CSException
     */
    public int isAllowed(ContextSet contextSet, CSNode node)
            throws CSException {
        // Only allow to operate on files, auto fail if it is not a file
        if (!(node instanceof CSFile)) {
            // Anything that is not a CSFile is not applicable (3), as opposed to refused (2).
            return AuthorizationManager.IS_NEVER_ALLOWED;
        }

        // Directories are never unlocked, only locked files.
        if (!(node instanceof CSDir) && ((CSFile) node).isLocked()) {
            // A CSDir is refused even though it passes the CSFile check; only files that are
            // currently locked are offered.
            return AuthorizationManager.IS_ALLOWED;
        } else {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
    }

    /**
     * check is command allowed or not for given csnode
     *
     * @param contextSet
     * @param csNode
     * @return 1 if allowed, otherwise 2
     * @throws CSException
     */
    public int isAllowedOnContainer(ContextSet contextSet, CSNode csNode)
            throws CSException {
        // For a directory, the decision rests on the area that holds it, not on the directory
        // itself.
        if (csNode instanceof CSDir) {
            csNode = ((CSDir) csNode).getArea();
        }

        // It is only possible to unlock the file in workarea and branch.
        if ((csNode instanceof CSWorkarea) &&
                ((CSWorkarea) csNode).isWritable()) {
            // Allow to unlock the file in workarea.
            return AuthorizationManager.IS_ALLOWED;
        } else if (csNode instanceof CSBranch) {
            // All to unlock the file in branch.
            return AuthorizationManager.IS_ALLOWED;
        } else {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
    }

    /**
     * Check on container of command
     *
     * @param contextSet
     * @param csNode
     * @param ldc
     * @return 1 if allowed, otherwise 2
     * @throws CSException
     */
    public int isAllowedOnContainer(ContextSet contextSet, CSNode csNode,
                                    ListDescriptionContext ldc) throws CSException {

        // We are only allowing to have CSFile, no CSDir can be unlocked
        if (!ldc.containsKind(CSFile.class)) {
            // When the listing holds no files at all, the command is refused before the container
            // is examined.
            return AuthorizationManager.IS_NOT_ALLOWED;
        }

        return isAllowedOnContainer(contextSet, csNode);
    }

    /**
     * @param contextSet
     * @return CommandForward.ERROR if there was an error, otherwise CommandForward.SUCCESS
     * @throws Exception
     */
    public CommandForward execute(ContextSet contextSet) throws Exception {
        ErrorContext errorContext = (ErrorContext) contextSet.findContext(ErrorContext.class);
        CSClientContext csCtx = (CSClientContext) contextSet.findContext(CSClientContext.class);
        CSClient csClient = csCtx.getCSClient();
        final VPathContext vpathCtx = (VPathContext) contextSet.findContext(VPathContext.class);

        // Unlock will be perform based on WA or branch level.
        // the return value will be a set of vpath with AreaRelativePathe unlock on the same
        // level.
        Map vpathMap = vpathCtx.partitionVPathsByArea();

        // If no vpaths are supplied the unlock command will not proceed.
        if ((vpathCtx.getVPaths() == null) ||
                (vpathCtx.getVPaths().length == 0)) {
            // With no vpaths nothing is unlocked and ERROR is returned.
            LOGGER.debug("UnlockCommand: No vpath supplied.");

            errorContext.addError("common.no_vpath.error.msg", "com.melvaza.ui.teamsite.filesys", null, null);

            return CommandForward.ERROR;
        }

        final CSRoot root = csClient.getRoot();

        // Iterate thru the areas and unlock the specified files
        Iterator itr = vpathMap.keySet().iterator();
        // Each key is an area vpath and each value holds the area-relative paths to unlock in it;
        // all paths of one area go to the server in a single call.
        while (itr.hasNext()) {
            final CSVPath areaVPath = (CSVPath) itr.next();
            final CSAreaRelativePath[] areaRelativePaths =
                    (CSAreaRelativePath[]) vpathMap.get(areaVPath);
            // The looked-up area is cast to CSWorkarea; null means no area exists at that vpath.
            final CSWorkarea wa = (CSWorkarea) root.lookupByVPath(areaVPath);

            if (wa == null) {
                LOGGER.debug("UnlockCommand: File not found.");

                errorContext.addError("common.file_not_found.error.msg",
                                        "com.melvaza.ui.teamsite.filesys",
                                        new Object[] {areaVPath},
                                        null);

                // A missing area is recorded and the remaining areas are still processed, so the
                // overall result becomes ERROR.
                continue;
            }

            // unlock files
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("unlocking files in " + areaVPath);
            }

            // A server exception ends only this area's batch; the other areas continue.
            try {
                final CSPathStatus[] status =
                        wa.unlockFiles(areaRelativePaths);

                // There is one status per path, and its primary code decides whether that path
                // counts as an error.
                for (int i = 0; i < status.length; i++) {
                    CSAreaRelativePath relPath = status[i].getAreaRelativePath();
                    int primary = status[i].getPrimaryStatusCode();
                    CSFile csFile = null;
                    switch (primary) {
                        // unlocked successfully
                        case 0:
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug(csClient.getCurrentUser().getName() +
                                        " successfully unlocked " + relPath);
                            }

                            // move on to process the next Pathstatus
                            break;
                        // file was not locked
                        case 10:
                            // Code 10 (not locked) is treated as success, since the file ends up
                            // unlocked anyway.
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug(relPath + " was not locked");
                            }

                            // not really an error.  The file is unlocked, so everything is fine.
                            break;

                        // not a file, will not be able to perform the unlock
                        case 30:
                            // Code 30 is an error only when the path is a directory and ignoring
                            // is off; other non-file kinds pass without a message.
                            csFile = wa.getFile(relPath);
                            if ((csFile instanceof CSDir) &&
                                    !ignoreNonFileError) {
                                errorContext.addError("unlock.not_a_file.error.msg",
                                                            "com.melvaza.ui.teamsite.filesys",
                                                            new Object[] {relPath},
                                                            null);
                            }

                            // move on to process the next Pathstatus
                            break;

                        default:
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("unhandled error: status for " + relPath +
                                        " is primary: " + status[i].getPrimaryStatusCode() +
                                        " secondary: " + status[i].getSecondaryStatusCode() +
                                        " comment " + status[i].getStatusMessage());
                            }
                            // Any other code is reported with the server's status text.
                            errorContext.addError(status[i].getStatusMessage(), null);

                            // move on to process the next Pathstatus
                            break;
                    }
                }
            } catch (CSException e) {
                errorContext.addError(e.getMessage(), e);
            }
        } // while vpathMap

        // Unlocks already done in other areas are kept even when the result is ERROR.
        return (errorContext.isError()) ? CommandForward.ERROR : CommandForward.SUCCESS;
    }

    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(VPathContext.class), new CommandContextDescriptor(CSClientContext.class)
        };
    }
}
