package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.serverutils100.IWConfig;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentFileContext;
import com.melvaza.ui.teamsite.workflow.WorkflowRoleChecks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"UnusedDeclaration"})
public class FileSystemRoleChecks
{



	private static final Log LOGGER = LogFactory.getLog(FileSystemRoleChecks.class);


	/**
	 * Check if the current user has some form of rights to the lock
	 * @param contextSet - current context set
	 * @param currentObject - current file, node
	 * @return true if the user can operate upon this lock, otherwise false
	 *
	 */
	public static boolean fileIsNotLockedOrModified(ContextSet contextSet, Object currentObject)
	{
		CSFile file = null;
		if (currentObject instanceof CSFile)
		{
			file = (CSFile)currentObject;
		}
		return fileIsNotLockedOrModified(contextSet, file);
	}

	/**
	 * Check if the current user has some form of rights to the lock
	 * @param contextSet - current context set
	 * @param file - file on which we want to check the lock
	 * @return true if the user can operate upon this lock, otherwise false
	 *
	 */
	private static boolean fileIsNotLockedOrModified(ContextSet contextSet, CSFile file)
	{
		// if no file, this is fine
		if (file == null)
		{
			return true;
		}

		// if a placeholder, assume fine
		if ((file instanceof PhantomNode))
		{
			return true;
		}

		CSClientContext userCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
		CSUser currUser = userCtx.getCSClient().getCurrentUser();

		CSUser lockOwner = null;
		try
		{
			lockOwner = file.getLockOwner();
			if (lockOwner != null)
			{
				if (!lockOwner.equals(currUser))
				{
					return false;
				}
				else
				{
					CSVPath fileAreaVPath = file.getVPath().getArea();
					CSVPath lockAreaVPath = file.getLockAreaVPath();
					if (!fileAreaVPath.equals(lockAreaVPath))
					{
						return false;
					}
				}
			}

			if (file.isModified() && !(file.getLastModifier().equals(currUser)))
			{
				return false;
			}

		}
		catch (CSException cse)
		{
			return true;
		}

		return true;

	}

	/**
	 * Verify the act doesn't have a lock
	 * @param contextSet - current content set
	 * @param currentObject - current file or node
	 * @return true if the user can operate upon this lock, otherwise false
	 */
	public static boolean fileIsNotLocked(ContextSet contextSet, Object currentObject)
	{
		CSFile file = null;
		if (currentObject instanceof CSFile)
		{
			file = (CSFile)currentObject;
		}
		return fileIsNotLocked(contextSet, file);
	}

	/**
	 * Verify the act doesn't have a lock
	 * @param contextSet - current content set
	 * @param file - current file
	 * @return true if the user can operate upon this lock, otherwise false
	 */

	public static boolean fileIsNotLocked(ContextSet contextSet, CSFile file)
	{
		// if no file, this is fine
		if (file == null)
		{
			return true;
		}

		// if a placeholder, assume fine
		if ((file instanceof PhantomNode))
		{
			return true;
		}

		CSClientContext userCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
		CSUser currUser = userCtx.getCSClient().getCurrentUser();

		CSUser lockOwner = null;
		try
		{
			lockOwner = file.getLockOwner();
			if (lockOwner == null)
			{
				return true;
			}

			if (!lockOwner.equals(currUser))
			{
				return false;
			}

			CSVPath fileAreaVPath = file.getVPath().getArea();
			CSVPath lockAreaVPath = file.getLockAreaVPath();
			if (fileAreaVPath.equals(lockAreaVPath))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (CSException cse)
		{
			LOGGER.error("check lock error", cse);
			return true;
		}

	}

	/**
	 * Check for locking before submit.
	 *
	 * @param contextSet current content set
	 * @param file       current file
	 * @return true if the user can operate upon this lock, otherwise false
	 */
	public static boolean checkLockingForSubmit(ContextSet contextSet, CSFile file)
	{
		// if no file, this is fine
		if (file == null)
		{
			return true;
		}

		// if a placeholder, assume fine
		if (file instanceof PhantomNode)
		{
			return true;
		}

		CSClientContext userCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
		CSUser currUser = userCtx.getCSClient().getCurrentUser();

		try
		{
			// if master user, fine
			if (currUser != null && currUser.isMaster())
			{
				return true;
			}

			CSUser lockOwner = file.getLockOwner();
			if (lockOwner == null)
			{
				return true;
			}

			CSVPath fileAreaVPath = file.getVPath().getArea();
			CSVPath lockAreaVPath = file.getLockAreaVPath();
			if (!fileAreaVPath.equals(lockAreaVPath))
			{
				return false;
			}

			// if the current user is lockowner, fine
			if (lockOwner.equals(currUser))
			{
				return true;
			}

			boolean onlyLockOwnerCanSubmit = IWConfig.getConfig().getBoolean("iwserver", "only_lock_owner_creator_submits", false);

			// if only lock owner can submit and the current user is not lockowner, not fine
			if (!onlyLockOwnerCanSubmit)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (CSException cse)
		{
			LOGGER.error("check lock error", cse);
			return true;
		}

	}


	/**
	 * Check if the current user has some form of rights to the lock
	 * @param contextSet - current context set
	 * @param currentObject - current file, node
	 * @return true if the user can operate upon this lock, otherwise false
	 *
	 */
	public static boolean fileCanBeReverted(ContextSet contextSet, Object currentObject)
	{
		CSFile file = null;
		if (currentObject instanceof CSFile)
		{
			file = (CSFile)currentObject;
		}

		if (file != null)
		{
			CSVPath vpath = file.getVPath();
			if (vpath.getAreaType() != 0)
			{
				CurrentFileContext fileCtx = (CurrentFileContext)contextSet.findContext(CurrentFileContext.class);
				if (fileCtx == null || fileCtx.getCurrentFile() == null)
				{
					return fileNotLockedByOtherUser(contextSet, file);
				}
				else
				{
					file = fileCtx.getCurrentFile();
				}
			}

			return fileIsNotLocked(contextSet, file);
		}

		return true;
	}

	/**
	 * Check that the file is not locked by another user
	 * @param contextSet - the current context set
	 * @param file - the file or node on which the lock
	 * @return true if the file is not locked or the current user has the lock, otherwise false
	 */
	public static boolean fileNotLockedByOtherUser(ContextSet contextSet, CSFile file)
	{
		// if no file, this is fine
		if (file == null)
		{
			return true;
		}

		// if a placeholder, assume fine
		if ((file instanceof PhantomNode))
		{
			return true;
		}

		CSClientContext userCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
		CSUser currUser = userCtx.getCSClient().getCurrentUser();

		CSUser lockOwner = null;
		try
		{
			lockOwner = file.getLockOwner();
			if (lockOwner == null)
			{
				return true;
			}

			if (!lockOwner.equals(currUser))
			{
				return false;
			}
		}
		catch (CSException cse)
		{
			return true;
		}

		return true;

	}

	/**
	 * If the current user has some form of right in the area, this is fine
	 * @param contextSet - the current context set
	 * @param currentObject - the current file or node
	 * @return true if the request action is allowed, otherwise false
	 */
	public static boolean fileIsNotLockedInArea(ContextSet contextSet, Object currentObject)
	{
		CSFile file = null;
		if (currentObject instanceof CSFile)
		{
			file = (CSFile)currentObject;
		}

		if (file != null)
		{
			return fileIsNotLockedInArea(contextSet, file);
		}

		return true;
	}

	/**
	 * If the current user has some form of right in the area, this is fine
	 * @param contextSet - the current context set
	 * @param file - the current file
	 * @return true if the request action is allowed, otherwise false
	 */
	public static boolean fileIsNotLockedInArea(ContextSet contextSet, CSFile file)
	{
		// if no file, this is fine
		if (file == null)
		{
			return true;
		}

		// if a placeholder, assume fine
		if ((file instanceof PhantomNode))
		{
			return true;
		}

		CSClientContext userCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
		CSUser currUser = userCtx.getCSClient().getCurrentUser();

		CSUser lockOwner = null;
		try
		{
			lockOwner = file.getLockOwner();
			if (lockOwner == null)
			{
				return true;
			}

			if (lockOwner.equals(currUser))
			{
				return true;
			}

			CSVPath fileAreaVPath = file.getVPath().getArea();
			CSVPath lockAreaVPath = file.getLockAreaVPath();
			if (!fileAreaVPath.equals(lockAreaVPath))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (CSException cse)
		{
			return true;
		}

	}

	/**
	 * Is the current object a node, and the current user the owner?
	 * @param contextSet - the current context set
	 * @param currentObject - the current node
	 * @return true if the request action is allowed, otherwise false
	 */
	public static boolean userOwnsNode(ContextSet contextSet, Object currentObject)
	{
		CSNode node = null;
		if (currentObject instanceof CSNode)
		{
			node = (CSNode)currentObject;
		}

		if (node != null)
		{
			return userOwnsNode(contextSet, node);
		}

		return true;
	}

	/**
	 * Is the current node owned by the current user?
	 * @param contextSet - the current context set
	 * @param node - the current node
	 * @return true if the request action is allowed, otherwise false
	 */
	public static boolean userOwnsNode(ContextSet contextSet, CSNode node)
	{
		// if no file, this is fine
		if (node == null)
		{
			return true;
		}

		// if a placeholder, assume fine
		if ((node instanceof PhantomNode))
		{
			return true;
		}


		CSClientContext userCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
		CSUser currUser = userCtx.getCSClient().getCurrentUser();

		CSUser nodeOwner;
		try
		{
			nodeOwner = node.getOwner();
			return nodeOwner.equals(currUser);
		}
		catch (CSException cse)
		{
			return true;
		}
	}

	/**
	 * Check if the current user owns a branch or area
	 * @param contextSet - the current content set
	 * @param currentObject - the current branch or area objecct
	 * @return true if the user is allows to act, otherwise it's false
	 */
	public static boolean userOwnsBranchOrArea(ContextSet contextSet, Object currentObject)
	{
		CSNode node;
		if (!(currentObject instanceof CSNode))
		{
			return true;
		}

		node = (CSNode)currentObject;
		return userOwnsBranchOrArea(contextSet, node);

	}

	/**
	 * Check if the current user owns a branch or area
	 * @param contextSet - the current content set
	 * @param node - the current node
	 * @return true if the user is allows to act, otherwise it's false
	 */
	public static boolean userOwnsBranchOrArea(ContextSet contextSet, CSNode node)
	{
		if (node instanceof CSBranch || node instanceof CSArea)
		{
			return userOwnsNode(contextSet, node);
		}

		return true;
	}

	/**
	 * Is the current object a CSFile
	 * @param contextSet - the current context set
	 * @param currentObject - the current object
	 * @return true if the current object is a CSFile, otherwise false
	 */
	public static boolean objectIsCSFile(ContextSet contextSet, Object currentObject)
	{
		if ((currentObject == null) || (currentObject instanceof CSFile))
		{
			return true;
		}
		return false;
	}


	/**
	 * Check for lock and user perms on task/job
	 * @param contextSet - current content set
	 * @param currentObject - current file
	 * @return true if the user can operate upon this lock, otherwise false
	 */
	public static boolean checkLockTaskAndJobOwners(ContextSet contextSet, Object currentObject)
	{
		return fileIsNotLocked(contextSet, currentObject) && WorkflowRoleChecks.userIsTaskOrJobOwner(contextSet, currentObject);
	}

	/**
	 * Check for lock and user perms on task/job
	 * @param contextSet - current content set
	 * @param currentObject - current file
	 * @return true if the user can operate upon this lock, otherwise false
	 */
	public static boolean checkAreaLockTaskAndJobOwners(ContextSet contextSet, Object currentObject)
	{
		return fileIsNotLockedInArea(contextSet, currentObject) && WorkflowRoleChecks.userIsTaskOrJobOwner(contextSet, currentObject);
	}

	/**
	 * Authors can delete only if the file is not locked and they have a job.
	 * @param contextSet - the current context set
	 * @param currentObject - the current object
	 * @return true if the delete can be performed, otherwise false
	 */
	public static boolean authorDeleteCheck(ContextSet contextSet, Object currentObject)
	{
		return objectIsCSFile(contextSet, currentObject) && fileIsNotLocked(contextSet, currentObject) && WorkflowRoleChecks.userIsTaskOrJobOwner(contextSet, currentObject);
	}

	/**
	 * Authors can delete only within files or workareas.
	 * @param contextSet - the current context set
	 * @param currentObject - the current object
	 * @return true if the delete can be performed, otherwise false
	 */
	public static boolean authorDeleteCheckOnContainer(ContextSet contextSet, Object currentObject)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("authorDeleteCheckOnContainer " + currentObject);
		}
		return ((currentObject == null) || (currentObject instanceof CSFile) || (currentObject instanceof CSWorkarea));
	}

	/**
	 * Authors can rename only if the file is not locked and they own the task or job.
	 * @param contextSet - the current context set
	 * @param currentObject - the current object
	 * @return true if the rename can be performed, otherwise false
	 */
	public static boolean authorRenameCheck(ContextSet contextSet, Object currentObject)
	{
		return objectIsCSFile(contextSet, currentObject) && checkLockTaskAndJobOwners(contextSet, currentObject);
	}

	/**
	 * Authors can rename only within files or workareas.
	 * @param contextSet - the current context set
	 * @param currentObject - the current object
	 * @return true if the rename can be performed, otherwise false
	 */
	public static boolean authorRenameCheckOnContainer(ContextSet contextSet, Object currentObject)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("authorRenameCheckOnContainer " + currentObject);
		}
		return ((currentObject == null) || (currentObject instanceof CSFile) || (currentObject instanceof CSWorkarea));
	}

    /**
	 * Check if editor can delete. They can only if they own the task or job
	 * @param contextSet - the current context set
	 * @param currentObject - the current object
	 * @return true if the delete can be performed, otherwise false
	 */
	public static boolean editorDeleteCheck(ContextSet contextSet, Object currentObject)
	{
		return objectIsCSFile(contextSet, currentObject) && ((WorkflowRoleChecks.userIsTaskOrJobOwner(contextSet, currentObject)));

	}

    /**
 	 * Check if editor can delete. They can only within files or workareas
 	 * @param contextSet - the current context set
 	 * @param currentObject - the current object
 	 * @return true if the delete can be performed, otherwise false
 	 */
 	public static boolean editorDeleteCheckOnContainer(ContextSet contextSet, Object currentObject)
 	{
 		return ((currentObject == null) || (currentObject instanceof CSFile) || (currentObject instanceof CSWorkarea));

 	}

	/**
	 * Check if editor can rename. They can rename files if they own the task or job, or editions they created
	 * @param contextSet - the current context set
	 * @param currentObject - the current object
	 * @return true if the rename can be performed, otherwise false
	 */
	public static boolean editorRenameCheck(ContextSet contextSet, Object currentObject)
	{

       return objectIsCSFile(contextSet, currentObject) && (
			(WorkflowRoleChecks.userIsTaskOrJobOwner(contextSet, currentObject))) ||
					editorRenameEditionCheck(contextSet,currentObject);
	}

	/**
	 * check if editor can rename a edition
	 * @param contextSet
	 * @param currentObject
	 * @return true if editor can rename a edition
	 */
	public static boolean editorRenameEditionCheck(ContextSet contextSet, Object currentObject){
		if (currentObject instanceof CSEdition && editorCreateEditionCheck(contextSet,currentObject)){
			CSClientContext clientCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
			try {
				return clientCtx.getCSClient().getCurrentUser().equals(((CSEdition) currentObject).getCreator());
			} catch (CSException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Check if editor can rename. They can only within files, workareas or, if allowed, edition placeholders
	 * @param contextSet - the current context set
	 * @param currentObject - the current object
	 * @return true if the rename can be performed, otherwise false
	 */
	public static boolean editorRenameCheckOnContainer(ContextSet contextSet, Object currentObject)
	{
		if (currentObject instanceof CSPlaceHolder && editorCreateEditionCheck(contextSet,currentObject)){
			CSPlaceHolder placeHolder = (CSPlaceHolder) currentObject;
			try {
				return placeHolder.getKind() == 14;
			} catch (CSException e) {
				return false;
			}
		}
		return ((currentObject == null) || (currentObject instanceof CSFile) || (currentObject instanceof CSWorkarea));

	}

	/**
	 * Administrators can delete if owner
	 * @param contextSet -  the current context set
	 * @param currentObject - the current object
	 * @return true can delete, otherwise false
	 */
	public static boolean adminDeleteCheck(ContextSet contextSet, Object currentObject)
	{
		if (objectIsCSFile(contextSet, currentObject))
		{
			return WorkflowRoleChecks.userIsTaskOrJobOwner(contextSet, currentObject);
		}

		return true;
	}

	/**
	 * Administrator can rename if owner
	 * @param contextSet -  the current context set
	 * @param currentObject - the current object
	 * @return true can rename, otherwise false
	 */
	public static boolean adminRenameCheck(ContextSet contextSet, Object currentObject)
	{
		if (objectIsCSFile(contextSet, currentObject))
		{
			return WorkflowRoleChecks.userIsTaskOrJobOwner(contextSet, currentObject);
		}

		return true;
	}

    /**
	 * Whether editors may create editions, from the editor_publish setting
	 * @param contextSet - the current context set
	 * @return true if editors may create editions, otherwise false
	 */
	public static boolean editorCreateEditionCheck(ContextSet contextSet, Object currentObject)
	{
		return IWConfig.getConfig().getBoolean("main", "editor_publish", false);
	}

}
