/*
 * Locks the selected files for the current user, handling one workarea at a time. VPathContext
 * groups the paths by area. Each area is looked up from the root, and areas that are missing or
 * are not workareas get an error and are skipped. Each remaining workarea receives a single
 * lockFiles call, and every path carries the comment from CommentContext. The status code for each
 * path becomes an error or warning in the ErrorContext. The command returns ERROR if any message
 * was added, and stops at the first CSException.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.CommentContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;

import java.util.Iterator;
import java.util.Map;

public class LockCommand extends FileSystemCommand {

	/**
	 * Returned from execute when a comment is required but the request does not carry one; no
	 * files are locked in that case.
	 */
	public static final CommandForward PROMPT_FOR_COMMENT = new CommandForward("prompt_for_comment");
	public static final CommandForward LOCKED_ALREADY = new CommandForward("locked_already");
	private final boolean requiresComment;

	public LockCommand(CommandParameters params)  {
		String p = params.getParameter("comment");
		// A missing "comment" parameter means a comment is required. Otherwise Boolean.valueOf
		// applies, so only "true" (any case) requires one, and a value like "yes" turns the
		// requirement off.
		requiresComment = p == null ? true : Boolean.valueOf(p).booleanValue();
	}

	public Object getOperationType(ContextSet contextSet) {
		return getOperationType(VPathContext.class, contextSet) ;
	}

	public boolean doPermissionCheckOnExecute(ContextSet contextSet)  {
		return false;
	}

	/**
	 * Nodes that are not CSFile are never allowed. A CSDir or an already locked file gives code 2,
	 * and any other file gives code 1.
	 */
	public int isAllowed(ContextSet contextSet, CSNode node) throws CSException {
		if(!(node instanceof CSFile) )
			return AuthorizationManager.IS_NEVER_ALLOWED;

		return( (node instanceof CSDir) || ((CSFile)node).isLocked() ) ?
				2 : 1;
	}

	/**
	 * A directory is replaced by its area, so a directory inside a writable workarea gives 1, as
	 * does a branch. Read-only workareas and any other node give 2.
	 */
	public int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException {
		if(node instanceof CSDir)
			node = ((CSDir)node).getArea();

		return((node instanceof CSWorkarea && ((CSWorkarea)node).isWritable()) || node instanceof CSBranch) ?
				1 : 2;
	}


	/**
	 * If the listing holds no CSFile entries, nothing in it can be locked, so the container check
	 * is skipped.
	 */
	public int isAllowedOnContainer(ContextSet contextSet, CSNode node, ListDescriptionContext listDescCtx) throws CSException {
		if (!listDescCtx.containsKind(CSFile.class)) {
			//Should have no lockable elements...
			return AuthorizationManager.IS_NOT_ALLOWED;
		}
		return isAllowedOnContainer(contextSet, node) ;
	}

	public CommandForward execute(ContextSet contextSet) throws Exception {


		ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
		CSClientContext userCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
		VPathContext vpathCtx = (VPathContext)contextSet.getContext(VPathContext.class);
		CommentContext commentCtx = (CommentContext)contextSet.getContext(CommentContext.class);

		// An empty selection gives an info message and ERROR before the comment prompt is
		// considered.
		if(vpathCtx.getVPaths().length == 0 ) {
			errorCtx.addInfoMessage("lock.no_vpath.error.msg", "com.melvaza.ui.teamsite.filesys",null);
			return Command.ERROR;
		}

		// if the current request has no comment associated with it prompt the user for it
		if(requiresComment)  {
			if(!commentCtx.hasComment() )  {
				return PROMPT_FOR_COMMENT;
			}
		}

		// Lock each workarea one by one
		CSClient client = userCtx.getCSClient();

		// Keys are workarea vpaths and values are arrays of CSAreaRelativePath, so each area's
		// files are locked in one call.
		Map areaToVPaths = vpathCtx.partitionVPathsByArea();
		CSRoot root = client.getRoot();
		for (Iterator it = areaToVPaths.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			CSVPath workareaVPath = (CSVPath)entry.getKey();
			CSAreaRelativePath[] paths = (CSAreaRelativePath[])entry.getValue();

			CSNode workarea = root.lookupByVPath(workareaVPath);

			// does not exist
			if (workarea == null) {
				// The message reports the area and how many selected paths were skipped because of
				// it.
				errorCtx.addErrorMessage("lock.area_does_not_exist.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
				workareaVPath, new Integer(paths.length)
				});
				continue;
			}

			// not a workarea
			if (!(workarea instanceof CSWorkarea)) {
				errorCtx.addErrorMessage("lock.area_not_a_workarea.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
				workareaVPath, new Integer(paths.length)
				});
				continue;
			}



			if (FileSystemConstants.LOGGER.isDebugEnabled())  {
				FileSystemConstants.LOGGER.debug("locking files in "+workareaVPath);
			}

			// lock the files
			CSPathCommentPair[] in = new CSPathCommentPair[paths.length];
			for (int i=0; i<paths.length; i++) {
				in[i] = new CSPathCommentPair(paths[i], commentCtx.getComment());
			}

			try {
				// Each returned status names its path, so messages point at the exact file even
				// when other files in the batch succeeded.
				CSPathStatus[] result = ((CSWorkarea)workarea).lockFiles(in);
				for (int i=0; i<result.length; i++) {
					CSAreaRelativePath arp = result[i].getAreaRelativePath();
					switch(result[i].getPrimaryStatusCode()) {
					// Code 0 adds no message.
					case 0 :
						break;

					// For code 7 the file's lock owner and lock area are read. If the hook reports
					// a lock held by another user, the message names that owner and area. If the
					// current user holds the lock, a message is added only when the lock sits in a
					// different area. A lock held by the user in this same area adds nothing.
					case 7:

						CSFile f = ((CSWorkarea)workarea).getFile(arp);
						CSUser lockOwner = f.getLockOwner();
						CSUser currentUser =  client.getCurrentUser();

						if (shouldReportLockedByOtherError(f, lockOwner, currentUser, contextSet) ) {
							errorCtx.addErrorMessage("lock.already_locked_by_other.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
									arp,
									lockOwner.getName(),
									f.getLockAreaVPath().getAreaName()
							});

						} else {
							// locked in another area
							if (!(f.getLockAreaVPath()).equals(workareaVPath)) {
								String areaName = f.getLockAreaVPath().getAreaName();
								// When the lock area's short name equals this workarea's name, the
								// short name alone would be ambiguous, so the full lock-area vpath
								// is shown instead.
								if (areaName.equals(workareaVPath.getName())) {
									areaName = f.getLockAreaVPath().toString();
								}
								errorCtx.addErrorMessage("lock.already_locked_in_other_area.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
										arp,
										areaName
								});
							}
						}

						break;

					case 30:

						// For code 30, a CSDir gets the directory warning and anything else gets
						// the not-a-file warning.
						f = ((CSWorkarea)workarea).getFile(arp);
						if (f instanceof CSDir) {
							errorCtx.addWarningMessage("lock.cannot_lock_dir.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
									arp
							});
						} else {
							errorCtx.addWarningMessage("lock.not_a_file.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
									arp
							});
						}
						break;

					// Any other code is logged with its secondary code and message when debug is
					// on, and it is reported with the SDK's status message.
					default :
						if (FileSystemConstants.LOGGER.isDebugEnabled())  {
							FileSystemConstants.LOGGER.debug("unhandled error: "+
								"status for "+arp+
								" is primary: "+result[i].getPrimaryStatusCode()+
								" secondary: "+result[i].getSecondaryStatusCode()+
								" comment "+result[i].getStatusMessage());
						}
						errorCtx.addErrorMessage("lock.lock_file.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
								arp,
								result[i].getStatusMessage()
						});
						break;
					}
				}
			} catch (CSException e) {
				// An exception stops the loop: areas not yet visited are not attempted and ERROR
				// is returned at once.
				errorCtx.addError("lock.lock_files.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
				workareaVPath,
				e.getMessage()
				}, e);
				return ERROR;
			}
		}


		// Any message in the ErrorContext, including the code-30 warnings, makes the result ERROR.
		if (errorCtx.hasMessages()) {
			return Command.ERROR;
		}
		return Command.SUCCESS;
	}

	public CommandContextDescriptor[] getNeededContexts()  {
		return new CommandContextDescriptor[] {
				new CommandContextDescriptor(CommentContext.class),
				new CommandContextDescriptor(VPathContext.class),
				new CommandContextDescriptor(CSClientContext.class)
		};
	}


	/**
	 * Subclasses can override this to decide whether the file locked by another user
	 * situation needs to be reported as an error. 
	 */
	protected boolean shouldReportLockedByOtherError(CSFile f, CSUser lockOwner, CSUser currentUser,
			ContextSet contextSet) 
	{
		// By default an error is reported only when the lock owner differs from the current user,
		// as decided by equals.
		return !lockOwner.equals(currentUser);
	}
}
