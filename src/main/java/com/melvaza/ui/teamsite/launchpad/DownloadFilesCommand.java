/*
 * Backs the launch pad "download" command. The permission hooks accept readable simple files and
 * symlinks that are not locked in their own area by another user, and readable containers outside
 * the config branch. execute first runs its own permission check against OPERATION_ID. It then
 * flattens the selected directories into a list of simple files, swaps that list into the
 * CSNodeContext and turns on inline show list in the LaunchPadContext. Only after these steps does
 * it hand over to the superclass execute, which therefore sees the flattened file list.
 */
package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSSortKey;
import com.melvaza.cssdk.filesys.CSSymlink;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadFilesCommand extends LaunchPadCommand {

	private static final Log LOGGER =  LogFactory.getLog(
	        DownloadFilesCommand.class);

	/**
	 * This is the operation id that execute passes to doIsPermittedCheck.
	 */
	public static final String OPERATION_ID = "iw.teamsite.download_files";

	protected String getLaunchPadCommand(ContextSet contextSet) {
		return "download";
	}

	public Object getOperationType(ContextSet contextSet) {
		return getOperationType(CSNodeContext.class, contextSet);
	}

	/**
	 * Returns false because execute calls doIsPermittedCheck itself.
	 */
	public boolean doPermissionCheckOnExecute(ContextSet contextSet) {
		return false;
	}

    public int isAllowed(ContextSet contextSet, CSNode node) throws CSException {
    	// Directories and other kinds reach the final return and get IS_NEVER_ALLOWED rather than
    	// IS_NOT_ALLOWED.
    	if (node instanceof CSSimpleFile || node instanceof CSSymlink) {
    		// we require a readable file that is not locked in its own area
    		// by another user.
    		if (! node.isReadable()) {
    			return AuthorizationManager.IS_NOT_ALLOWED;
    		}
            CSClient client = ((CSClientContext)contextSet.getContext(CSClientContext.class)).getCSClient();
    		// The file is refused only when both hold: another user owns the lock, and the lock
    		// area is the file's own area. A lock by another user in a different area does not
    		// block the download.
    		if ( (! client.getCurrentUser().equals(((CSFile)node).getLockOwner())) && 
    			    ((CSFile)node).getArea().equals (((CSFile)node).getLockArea())) { 
        		return AuthorizationManager.IS_NOT_ALLOWED;
    		}
    		return AuthorizationManager.IS_ALLOWED;
    	}
    	return AuthorizationManager.IS_NEVER_ALLOWED;
    }

    public int isAllowedOnContainer(ContextSet contextSet, CSNode container)
    		throws CSException {
    	// doesn't make sense to download config branch
    	if (ConfigBranchUtils.isConfigBranch(container.getVPath())) {
    		return AuthorizationManager.IS_NOT_ALLOWED;
    	}

    	return container.isReadable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }

    public int isAllowedOnContainer( ContextSet contextSet, CSNode container, ListDescriptionContext lc) throws CSException {
        // The non-short-circuit | evaluates both containsKind calls. A listing with neither files
        // nor areas is refused before the container checks run.
        if (! (lc.containsKind( CSFile.class) | lc.containsKind( CSArea.class)))
            return AuthorizationManager.IS_NOT_ALLOWED;
        return isAllowedOnContainer( contextSet, container);
    }
    /**
     * Get all (simple) files recursively from the given directory.
     */
    protected void getFilesRecursively(CSDir dir, LinkedList files) throws CSException {
    	LOGGER.debug("adding files in " + dir.getVPath());
    	Iterator it = dir.getFiles(5, new CSSortKey[0], 0, null, 0, Integer.MAX_VALUE);
    	while (it.hasNext()) {
    		CSFile f = (CSFile)it.next();
    		// Each subdirectory is expanded where the iterator reaches it, so its files sit at
    		// that point in the list, depth first.
    		if (f instanceof CSDir) {
    			getFilesRecursively((CSDir)f, files);
    		}
    		else if (f instanceof CSSimpleFile){
    			files.add(f);
    		}
    		else {
    			// Any other kind is skipped when assertions are off and throws an AssertionError
    			// when they are on.
    			assert (false) : "expected only CSDir and CSSimpleFile. got a  " + f;
    		}
    	}
    }

	public CommandForward execute(ContextSet contextSet) {
		ErrorContext errors = (ErrorContext)contextSet.getContext(ErrorContext.class);
		CSNodeContext nodeCtx = (CSNodeContext)contextSet.getContext(CSNodeContext.class);
		FileSystemCommand.IsPermittedCheckResults isPermittedRes = super.doIsPermittedCheck(contextSet, OPERATION_ID, nodeCtx);
		// Only NOT_PERMITTED_ON_ANY stops execution here; any other result goes on to process
		// every selected node.
		if (isPermittedRes.getResult() == NOT_PERMITTED_ON_ANY) {
			errors.addErrorMessage("download.cannot_download.error.msg", "com.melvaza.ui.teamsite.filesys", null);
			return Command.ERROR;
		}
		try {
			CSNode[] nodes = nodeCtx.getNodes();
			LinkedList files = new LinkedList();
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i] instanceof CSArea) {
					nodes[i] = (CSArea)nodes[i];
				}
				// A directory is expanded recursively and a simple file is added as is. Any other
				// node kind aborts the whole command and reports that node's path.
				if (nodes[i] instanceof CSDir) {
					getFilesRecursively((CSDir)nodes[i], files);
				}
				else if (nodes[i] instanceof CSSimpleFile) {
					files.add(nodes[i]);
				}
				else {
					errors.addErrorMessage("download.unsupported_type.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {nodes[i].getVPath()});
					return CommandForward.ERROR;
				}
			}
			// A selection of nothing but empty directories ends here with an error.
			if (files.size() == 0) {
				errors.addErrorMessage("download.no_simple_files.error.msg", "com.melvaza.ui.teamsite.filesys", null);
				return CommandForward.ERROR;
			}
			// Replacing the context's nodes is what makes super.execute download the flattened
			// files rather than the selection.
			nodeCtx.setNodes((CSSimpleFile[]) files.toArray(new CSSimpleFile[files.size()]));
		} catch (CSException e) {
			// A CSException thrown anywhere during the traversal is reported with its message, and
			// the command returns ERROR.
			errors.addError(e.getMessage(), e);
			return CommandForward.ERROR;
		}

        LaunchPadContext lpCtx = (LaunchPadContext)contextSet.getContext(LaunchPadContext.class);
        lpCtx.setInlineShowList( true);

		return super.execute(contextSet);
    }

    public CommandContextDescriptor[] getNeededContexts() {
    	// CSNodeContext is added to the parent's contexts because execute reads and rewrites it.
    	CommandContextDescriptor[] ccd = {
    		new CommandContextDescriptor(CSNodeContext.class)
    	};
    	return CommandManager.concatenate(
                    super.getNeededContexts(), ccd);
    }
}
