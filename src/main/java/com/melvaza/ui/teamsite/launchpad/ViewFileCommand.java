/*
 * Reports the launch pad command "view" for one readable simple file from the current node
 * context, taking the operation type from CurrentNodeContext. isAllowed permanently refuses
 * non-files and directories and allows other files only when they are readable. Containers must be
 * readable and, when a listing is given, must contain files. Because the permission check on
 * execute is switched off, execute repeats its own checks: at least one vpath, a simple file as
 * the current node, and readability. It then clears the inline show list flag and delegates to the
 * inherited execute.
 */
package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewFileCommand extends LaunchPadCommand {

    private static final Log LOGGER = LogFactory.getLog(ViewFileCommand.class);

    protected String getLaunchPadCommand(ContextSet contextSet) {
        return "view";
    }

    public Object getOperationType(ContextSet contextSet) {
        return getOperationType(CurrentNodeContext.class, contextSet);
    }

    public int isAllowed(ContextSet contextSet, CSNode node) throws CSException {
        if (!(node instanceof CSFile))
            return AuthorizationManager.IS_NEVER_ALLOWED;

        if (node instanceof CSDir)
        	//if node is a directory then not_supported.
        	return AuthorizationManager.IS_NEVER_ALLOWED;
        
        // An unreadable file gets IS_NOT_ALLOWED rather than IS_NEVER_ALLOWED, separating a
        // permission state from an unsupported node type.
        return ((CSFile)node).isReadable()?AuthorizationManager.IS_ALLOWED:AuthorizationManager.IS_NOT_ALLOWED;
    }

    public int isAllowedOnContainer(ContextSet contextSet, CSNode container) throws CSException {
        return container.isReadable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }

    public int isAllowedOnContainer(ContextSet contextSet, CSNode container, ListDescriptionContext ldc) throws CSException{
        if (!ldc.containsKind(CSFile.class))
            return AuthorizationManager.IS_NOT_ALLOWED;

        return isAllowedOnContainer(contextSet, container);
    }

    /**
     * Skip the permission check on execute.
     */
    public boolean doPermissionCheckOnExecute(ContextSet contextSet) {
        // execute makes up for this by checking the vpath count, node type and readability itself.
        return false;
    }

    public CommandForward execute(ContextSet contextSet) {
        CurrentNodeContext ctx = (CurrentNodeContext)contextSet.getContext(CurrentNodeContext.class);
        LaunchPadContext lpCtx = (LaunchPadContext)contextSet.getContext(LaunchPadContext.class);
        ErrorContext errors = (ErrorContext)contextSet.getContext(ErrorContext.class);

        CSVPath[] vpaths = ctx.getVPaths();
        // An empty selection fails at once with no_file_provided and no message arguments.
        if (vpaths.length == 0) {
            LOGGER.debug("Error: No file provided");
            errors.addErrorMessage("edit.no_file_provided.error.msg", "com.melvaza.ui.teamsite.filesys", null);
            return CommandForward.ERROR;
        }

        // Extra paths are not an error: with three selected, an info message names the first one
        // and execution continues on the current node.
        if ( vpaths.length > 1 )
            errors.addInfoMessage("view_source.too_many.error.msg",
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[] { vpaths[0].getName() });

        CSNode node = ctx.getCurrentNode();

        // Only simple files can be viewed; any other node kind fails with invalid_file_type.
        if (!(node instanceof CSSimpleFile)) {
            errors.addErrorMessage("view_source.invalid_file_type.error.msg", "com.melvaza.ui.teamsite.filesys",
                    new Object[] { node.getVPath().getName() });
            return CommandForward.ERROR;
        }

        try {
            // Check if current file is not readable
            if (!node.isReadable()) {
                LOGGER.warn("Not readable " + node.getVPath().toString());
                /* you cannot view something that you cannot read */
                errors.addErrorMessage( "common.not_readable.error.msg", "com.melvaza.ui.teamsite.filesys",
                        new Object[] { node.getVPath().getName() });
                return CommandForward.ERROR;
            }
        } catch (CSException cse) {
        	// A CSException while reading permissions becomes an error entry with its message.
        	errors.addError(cse.getMessage(), cse);

            return CommandForward.ERROR;
        }        
        // Forces inline show list off before delegating, overriding any inline_show_list request
        // parameter.
        lpCtx.setInlineShowList(false);
        return super.execute(contextSet);
    }

    public CommandContextDescriptor[] getNeededContexts() {
        CommandContextDescriptor[] ccd = new CommandContextDescriptor[] {
                new CommandContextDescriptor(CurrentNodeContext.class),
        };

        // Adds CurrentNodeContext to the inherited descriptors.
        return CommandManager.concatenate(super.getNeededContexts(), ccd);
    }
}
