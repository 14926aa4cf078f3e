/*
 * Guards entry into the inspect-usage view: it succeeds only when exactly one node is selected,
 * that node exists and it is a simple file. Each failed check adds a localized info or error
 * message and returns ERROR. The command also refuses to be offered on configuration branches and
 * otherwise defers that decision to the superclass.
 */
package com.melvaza.ui.teamsite.dependency;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prepares the "Inspect Usage" view.
 * 
 */
public class InspectUsageLayoutCommand extends AbstractCommand {
    private final static Log LOGGER = LogFactory.getLog(InspectUsageLayoutCommand.class);

    public CommandForward execute(ContextSet contextSet) throws Exception {
        ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);        
        CSNodeContext nodeCtx = (CSNodeContext) contextSet.getContext(CSNodeContext.class);
        // Any count other than one is rejected. The message distinguishes an empty vpath list from
        // every other count.
        if (nodeCtx.getNodes().length != 1) {
            errorCtx.addInfoMessage(nodeCtx.getVPaths().length == 0
                    ? "inspect_usage.no_vpath.error.msg"
                    : "inspect_usage.too_many_vpaths.error.msg",
                "com.melvaza.ui.teamsite.filesys", null);
            return Command.ERROR;
        }
        CSNode currentNode = nodeCtx.getNodes()[0];
        // The single slot can be null, and the first vpath is then passed as the argument of the
        // file-not-found message.
        if (currentNode == null) {
            errorCtx.addErrorMessage(
            "common.file_not_found.error.msg",
            "com.melvaza.ui.teamsite.filesys",
            new Object[] {nodeCtx.getVPaths()[0]});
            return CommandForward.ERROR;
        }        
        // Inspect Usage applies only on files (simple files)
        if (!(currentNode instanceof CSSimpleFile)) {
            errorCtx.addInfoMessage("inspect_usage.not_a_file.error.msg", "com.melvaza.ui.teamsite.filesys", null);
            return CommandForward.ERROR;
        }
        return CommandForward.SUCCESS;
    }

    /**
     * Returns IS_NOT_ALLOWED for any CSNode whose vpath ConfigBranchUtils reports as a
     * configuration branch; for all other objects the superclass decides.
     */
    @Override
    public int isAllowedOnContainer(ContextSet contextSet, Object o) {
        if (o != null && o instanceof CSNode) {
            if (ConfigBranchUtils.isConfigBranch(((CSNode)o).getVPath())) {
              // disable for config branches
              return AuthorizationManager.IS_NOT_ALLOWED;
            }
        }
        return super.isAllowedOnContainer(contextSet, o);
    }
    
    /**
     * Execute reads CSNodeContext and ErrorContext; CSClientContext is requested here as well.
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[]{
            new CommandContextDescriptor(CSClientContext.class),
            new CommandContextDescriptor(CSNodeContext.class)
        };
    }
}
