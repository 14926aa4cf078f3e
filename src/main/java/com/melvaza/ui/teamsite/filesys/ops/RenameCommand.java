package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.common.CSUnsupportedOpException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSOverwriteFailedException;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.OverwriteContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileNameContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The rename functionality of the file system.
 *
 */
public class RenameCommand extends FileSystemCommand
{
	/**
	 * If there is a problem with the name, the command will throw the name forward. PROMPT_FOR_NAME will cause the
	 * command flow to continue with this next command
	 */
	public static final CommandForward PROMPT_FOR_NAME = new CommandForward("prompt_for_name");

	/**
	 * If the name is unchanged we won't allow it and will throw it forward.
	 */
	public static final CommandForward NAME_THE_SAME = new CommandForward("name_the_same");

	/**
	 * Returned when a file with the new name already exists, so the user can be asked whether to overwrite it.
	 */
	public static final CommandForward PROMPT_FOR_OVERWRITE = new CommandForward("prompt_for_overwrite");

	/**
	 * operation ID for "rename XXX".
	 */
	public static final String OPERATION_ID = "iw.teamsite.execute_check.rename";

	private static final Log LOGGER = LogFactory.getLog(RenameCommand.class);

	/**
	 * @inheritDoc
	 * @see FileSystemCommand#doPermissionCheckOnExecute(com.melvaza.ui.base.context.ContextSet)
	 */
	public boolean doPermissionCheckOnExecute(ContextSet contextSet)
	{
		// Returns false because execute runs its own doIsPermittedCheck, after it has rejected
		// unsupported node types and config branches.
		return false;
	}

	/**
	 * Checks the node kind first. Kinds that break out of the switch then pass the task check and
	 * the rename permission check, and the node is cast to CSFile for that last check.
	 */
	public int isAllowed(ContextSet contextSet, CSNode node) throws CSException
	{
		switch (node.getKind())
		{

			// allowed kinds...
			case 1:
			case 4:
				break;

			case 2:
			{

				// the area itself (not an interior node) can't be renamed here
				if (node.getVPath().equals(node.getVPath().getArea()))
				{
					return AuthorizationManager.IS_NOT_ALLOWED;
				}
				break;
			}

			// and the disallowed kinds
			case 3:
			case 5:
			case 6:
			case 7:
				return AuthorizationManager.IS_NOT_ALLOWED;

			// Kinds 9 and 11 return 1 straight away, without the task or permission checks below.
			case 9:
			case 11:
				return AuthorizationManager.IS_ALLOWED;

			case 10:
                // For kind 10 the node is cast to CSArea, and the result depends only on whether
                // it is writable.
                return ((CSArea)node).isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;

			// Unlisted kinds return 3, which is neither the allowed (1) nor the denied (2) value
			// used elsewhere.
			default:
				return AuthorizationManager.IS_NEVER_ALLOWED;

		}

		// The task check comes before the client and operation lookup, so a denied task never
		// reaches the per-file permission check.
		if (!isAllowedOnTask(contextSet))
		{
			return AuthorizationManager.IS_NOT_ALLOWED;
		}

		CSClientContext clientCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
		CSClient client = clientCtx.getCSClient();

		return ((CSFile) node).isPermitted(client.getOperation("RenameFilesAndFolders", false)) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
	}

	public int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException
	{
		// These types are rejected before the kind lookup, so a failing getKind cannot let them
		// through.
		if (isNodeOfType(node, new Class[]
		{ CSStore.class, CSRoot.class, CSStaging.class, CSEdition.class, CSSimpleFile.class, CSHole.class }))
		{
			return AuthorizationManager.IS_NOT_ALLOWED;
		}

		// look up the kind only once
		int nodeKind = -1;
		try
		{
			nodeKind = node.getKind();
		}
		catch (CSException e)
		{
			LOGGER.error(e);
			// allow it if an error is thrown, just in case
			return AuthorizationManager.IS_ALLOWED;
		}

		AuthorizationManager authMgr = AuthorizationManager.instance();

		switch (nodeKind)
		{
			// Kinds 2 and 10 need both the rename permission and a writable container. The
			// permission alone is not enough.
			case 2:
			case 10:
				if ((authMgr.isPermittedOnContainer("iw.teamsite.dummy.rename_files_and_folders",
					contextSet, node) == AuthorizationManager.IS_ALLOWED) && (isWritable(node)))
				{
					return AuthorizationManager.IS_ALLOWED;
				}
				else
				{
					return AuthorizationManager.IS_NOT_ALLOWED;
				}

			case 9:
				if (authMgr.isPermittedOnContainer("iw.teamsite.dummy.rename_branch", contextSet, node) == AuthorizationManager.IS_ALLOWED)
				{
					return AuthorizationManager.IS_ALLOWED;
				}
				else
				{
					return AuthorizationManager.IS_NOT_ALLOWED;
				}

			case 14:
				if (authMgr.isPermittedOnContainer("iw.teamsite.dummy.rename_edition", contextSet, node) == AuthorizationManager.IS_ALLOWED)
				{
					return AuthorizationManager.IS_ALLOWED;
				}
				else
				{
					return AuthorizationManager.IS_NOT_ALLOWED;
				}

			case 16:
				if (authMgr.isPermittedOnContainer("iw.teamsite.dummy.rename_workarea", contextSet, node) == AuthorizationManager.IS_ALLOWED)
				{
					return AuthorizationManager.IS_ALLOWED;
				}
				else
				{
					return AuthorizationManager.IS_NOT_ALLOWED;
				}

			// Any kind without its own permission key is denied.
			default:
				return AuthorizationManager.IS_NOT_ALLOWED;
		}
	}

	public int isAllowedOnContainer(ContextSet contextSet, CSNode node, ListDescriptionContext listDescCtx)
			throws CSException
	{
		if (!listDescCtx.containsKind(new Class[]
		{ CSBranch.class, CSEdition.class, CSWorkarea.class, CSFile.class }))
		{
			return AuthorizationManager.IS_NOT_ALLOWED;
		}

		// The two-argument overload always returns 2 for CSRoot, so roots must be accepted here
		// before delegating.
		if (node instanceof CSRoot)
		{
			return AuthorizationManager.IS_ALLOWED;
		}

		return isAllowedOnContainer(contextSet, node);
	}

    /**
     * @inheritDoc
     * @see com.melvaza.ui.teamsite.filesys.FileSystemCommand#getOperationType(com.melvaza.ui.base.context.ContextSet)
     */
    public Object getOperationType(final ContextSet CONTEXT_SET)
    {
        return getOperationType(CurrentNodeContext.class, CONTEXT_SET);
    }

	public CommandForward execute(ContextSet contextSet) throws Exception
	{
		ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
		CurrentNodeContext nodeCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
		CSNode currentNode = nodeCtx.getCurrentNode();
		FilesysOpsContext fileOpsCtx = (FilesysOpsContext) contextSet.getContext(FilesysOpsContext.class);

		// Exactly one path is required, and zero or many get different messages. This runs before
		// the null-node check, so an empty selection is not reported as a deleted file.
		if (nodeCtx.getVPaths().length != 1)
		{
			errorCtx.addInfoMessage((nodeCtx.getVPaths().length == 0) ? "rename.no_vpath.error.msg"
					: "rename.too_many_vpaths.error.msg", "com.melvaza.ui.teamsite.filesys", null);
			return Command.ERROR;
		}

		// file was deleted while on page
		if (currentNode == null)
		{
			errorCtx.addErrorMessage("common.file_not_found.error.msg", "com.melvaza.ui.teamsite.filesys",
					new Object[] {nodeCtx.getVPaths()[0]});
			return CommandForward.ERROR;
		}

		// Unsupported types fail before the permission check, so they get the unsupported message,
		// not permission denied.
		if (isNodeOfType(currentNode, new Class[]
		{ CSStaging.class, CSStore.class, CSPlaceHolder.class, CSHole.class }))
		{
			errorCtx.addErrorMessage("rename.unsupported.error.msg", "com.melvaza.ui.teamsite.filesys", null);
			return Command.ERROR;
		}

		if (currentNode instanceof CSBranch && ConfigBranchUtils.isConfigBranch(currentNode.getVPath()))
		{
			errorCtx.addInfoMessage("rename.config_branch.unsupported.error.msg", "com.melvaza.ui.teamsite.filesys",
					null);
			return Command.ERROR;
		}

		// make sure we are allowed.
		if (doIsPermittedCheck(contextSet, OPERATION_ID, nodeCtx, errorCtx) != Command.SUCCESS)
		{
			errorCtx.addErrorMessage("rename.permission_denied.error.msg",
					"com.melvaza.ui.teamsite.filesys", new Object[] {currentNode.getVPath().toString()});
			return CommandForward.ERROR;
		}

		// The operation, source path and kind are recorded before the name is validated, so they
		// are already set when the command forwards to a prompt.
		fileOpsCtx.setOperation(FilesysOpsContext.RENAME_OP);
		fileOpsCtx.setSourceVPath(currentNode.getVPath());

		try
		{
			// If getKind fails the kind is left unset, and the rename still goes ahead.
			fileOpsCtx.setKind(currentNode.getKind());
		}
		catch (CSException ignore)
		{
			LOGGER.warn("execute: couldn't set kind on the fileOpsContext, message: " + ignore.getMessage(), ignore);
		}

		FileNameContext nameCtx = (FileNameContext) contextSet.getContext(FileNameContext.class);
		if (!nameCtx.isValid(errorCtx))
		{
			return PROMPT_FOR_NAME;
		}

		String newName = nameCtx.getName();

		// The content-branch name rule is applied to every node type, not only branches.
		if (!ConfigBranchUtils.isBranchNameValidForContentBranch(newName))
		{
			errorCtx.addErrorMessage("create_rename_branch.name.unsupported.error.msg",
										 "com.melvaza.ui.teamsite.filesys", null);
			return CommandForward.ERROR;
		}

		// This compares with the basename of the current path using exact, case-sensitive
		// equality.
		if (newName.equals(currentNode.getVPath().getName()))
		{
			// can't rename the file to the same name
			errorCtx.addInfoMessage("rename.same_name.error.msg", "com.melvaza.ui.teamsite.filesys", null);
			return NAME_THE_SAME;
		}

		// force ui from context: if set, go back to the name prompt
		BooleanContext forceUIContext = (BooleanContext) contextSet.getContext(BooleanContext.class, "force_ui");

		// With force_ui set, the user is sent back to the prompt even when the name is valid and
		// different, and no rename is attempted.
		if (forceUIContext.isTrue())
		{
			return PROMPT_FOR_NAME;
		}

		// a locked simple file with revision number 0 gets unlocked for the rename and has to be locked again
		boolean needsUnlock = ((currentNode.getKind() == 1) &&
			(((CSSimpleFile) currentNode).isLocked()) && (((CSSimpleFile) currentNode).getRevisionNumber() == 0));

		try
		{
			OverwriteContext overwriteCtx = (OverwriteContext) contextSet.getContext(OverwriteContext.class);
			boolean overwrite = overwriteCtx.isOverwrite();
			//handle the rename action in another method to leave the execute as context
			// free of knowledge to what is happening as possible (less code to sift through)
			CommandForward fwd = doAction(currentNode, newName, overwrite, contextSet);

			// A non-success forward from doAction is passed on, and the destination path and
			// completed flag are not set.
			if (fwd != CommandForward.SUCCESS)
			{
				return fwd;
			}
		}
		catch (CSInvalidNameException invalidName)
		{
			errorCtx.addErrorMessage("rename.invalid_name_cs.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[]
            {newName, invalidName.getMessage()});

			try
			{
				// if the file was locked, lock it again
				if (needsUnlock)
				{
					((CSFile) currentNode).lock(null);
				}
			}
			catch (CSException ignore)
			{}

			return PROMPT_FOR_NAME;
		}
		catch (CSObjectAlreadyExistsException needOverwrite)
        {
            errorCtx.addErrorMessage("rename.item_already_exists.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[]
            {newName});

            // The existing item is looked up as a sibling: the parent path plus the new name.
            CSVPath dest = currentNode.getVPath().getParentPath().concat(newName);
            CSNode dstNode = null;

            try
            {
                        CSClientContext clientCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
                        dstNode = clientCtx.getCSClient().getRoot().lookupByVPath(dest);
            }
            catch (CSException unexpected)
            {
                // dstNode stays null: the file is locked again below and the name prompt follows.
            }

            try
            {
                // if the file was locked by us, lock it again
                if (needsUnlock)
                {
                    ((CSFile)currentNode).lock(null);
                }
            }
            catch (CSException ignore)
            {
            }

            // Overwrite is offered only when the existing item is a file. A directory, or nothing
            // found, sends the user back to the name prompt.
            if (dstNode instanceof CSDir)
            {
                return PROMPT_FOR_NAME;
            }

            else if (dstNode instanceof CSFile)
            {
                return PROMPT_FOR_OVERWRITE;
            }

            else
            {
                return PROMPT_FOR_NAME;
            }
        }
		catch (CSUnsupportedOpException e)
		{
			errorCtx.addErrorMessage("rename.unsupported.error.msg", "com.melvaza.ui.teamsite.filesys", null);
			try
			{
				if (needsUnlock)
				{
					((CSFile) currentNode).lock(null);
				}
			}
			catch (CSException ignore)
			{}
			return Command.ERROR;
		}
		catch (CSException e)
		{
			errorCtx.addError("rename.cs.error.msg", "com.melvaza.ui.teamsite.filesys",
					new Object[] {currentNode.getVPath().getName(), newName, e.getMessage()}, e);
			try
			{
				if (needsUnlock)
				{
					((CSFile) currentNode).lock(null);
				}
			}
			catch (CSException ignore)
			{}
			return Command.ERROR;
		}

		// Set only after a successful rename, from the node's path after the rename.
		fileOpsCtx.setDestVPath(currentNode.getVPath());
		fileOpsCtx.setCompleted(true);

		return CommandForward.SUCCESS;
	}

	/**
	 * Performs the actual rename command. The name passed in must be the basename, not the full path, because the
	 * file/folder/whatever will be rename in-place (unlike move, which moves while renaming.
	 *
	 * @param node the node to be renamed
	 * @param newName the name to rename to
	 * @param overwrite whether the file may be overwritten or not
     * @param contextSet the context set in case we need it
	 * @return the forward to continue with
	 * @throws CSException if something goes wrong
	 */
	public CommandForward doAction(CSNode node, String newName, boolean overwrite, ContextSet contextSet) throws CSException
	{
		CommandForward fwd = CommandForward.SUCCESS;
		ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
		// Only files are unlocked around the rename. Workareas, editions and branches are renamed
		// directly, and any other node returns ERROR instead of throwing.
		if (node instanceof CSFile)
		{
			CSFile currentFile = (CSFile)node;
			// a locked file with revision number 0 is unlocked for the rename and locked again afterwards
			boolean needsUnlock =
				(currentFile.isLocked() &&
				 (currentFile.getRevisionNumber() == 0));
 
			try
			{
				// An unlock failure is only logged, and the rename is still attempted.
				if (needsUnlock)
					currentFile.unlock();
			}
			catch (CSException ignore)
			{
				LOGGER.error("doAction: caught CSException while attempting to unlock file, message: " + ignore.getMessage(), ignore);
			}

			// If this throws, the relock below is skipped and the exception reaches execute, which
			// relocks on its own catch paths.
			doActionFile(currentFile, newName, overwrite, contextSet);

			try
			{
				// A relock failure is only logged, and SUCCESS is still returned.
				if (needsUnlock)
					currentFile.lock(null);
			}
			catch(CSException ignore)
			{
                LOGGER.error("doAction: caught CSException while attempting to lock file, message: " + ignore.getMessage(), ignore);
			}
		}
		else if (node instanceof CSWorkarea)
		{
			((CSWorkarea) node).rename(newName);
		}
		else if (node instanceof CSEdition)
		{
			((CSEdition) node).rename(newName);
		}
		else if (node instanceof CSBranch)
		{
			((CSBranch) node).rename(newName);
		}
		else
		{
			errorCtx.addErrorMessage("rename.unsupported.error.msg",
					"com.melvaza.ui.teamsite.filesys", null);
			fwd = Command.ERROR;
		}
		return fwd;
	}

	/**
	 * When the overwrite is requested and fails, the rename is retried once without overwrite.
	 * When overwrite was not requested, the failure is rethrown.
	 */
	protected void doActionFile(final CSFile FILE, final String NEW_NAME, final boolean OVERWRITE, final ContextSet CONTEXT_SET) throws CSException
	{
		try
		{
			FILE.rename(NEW_NAME, OVERWRITE);
		}
		catch (CSOverwriteFailedException e)
		{
			// overwrite failed: rethrow unless overwrite was requested, then retry without overwriting
			if (!OVERWRITE)
			{
				throw e;
			}

			FILE.rename(NEW_NAME, false);
		}
	}


	public CommandContextDescriptor[] getNeededContexts()
	{
		// The force_ui qualifier must match the name execute uses to look up the BooleanContext.
		return new CommandContextDescriptor[] { new CommandContextDescriptor(BooleanContext.class, "force_ui"),
				new CommandContextDescriptor(CurrentNodeContext.class),
				new CommandContextDescriptor(FileNameContext.class),
				new CommandContextDescriptor(OverwriteContext.class),
				new CommandContextDescriptor(FilesysOpsContext.class),
				new CommandContextDescriptor(CSClientContext.class)};
	}
}
