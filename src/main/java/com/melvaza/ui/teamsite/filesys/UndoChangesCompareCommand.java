/*
 * Guards the inherited file comparison so it runs only for one non-directory file. isAllowed
 * layers a task check, the inherited check and hole and modification rules; the
 * isAllowedOnContainer overloads screen containers by writability and list contents. execute
 * rejects bad vpath counts, directories and failed permission checks before calling the inherited
 * execute.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

/**
 * Compare command used before undoing the changes of a single modified file
 * in a writable workarea.
 * 
 * 
 */
public class UndoChangesCompareCommand extends CompareFileCommand {

	private static final String OPERATION_ID = "iw.teamsite.execute_check.undo_changes";

	public UndoChangesCompareCommand() {
		super();
	}

	
    /**
     * Answers false for every context set; execute runs its own check through doIsPermittedCheck
     * with OPERATION_ID instead.
     */
    public boolean doPermissionCheckOnExecute(ContextSet cxs)
    {
        return false;
    }
	
    public int isAllowed(ContextSet cxs, CSNode targetNode) throws CSException
    {
        if (!(targetNode instanceof CSFile))
        {
            return AuthorizationManager.IS_NEVER_ALLOWED;
        }
        
        // A CSDir passes the CSFile test above, so directories need this separate rejection.
        if (targetNode instanceof CSDir)
        {
            return AuthorizationManager.IS_NEVER_ALLOWED;
        }
        
		if (! isAllowedOnTask(cxs))
		{
			return AuthorizationManager.IS_NOT_ALLOWED;
		}

        // Any inherited result other than 1 is returned unchanged, so the hole and modification
        // checks below only narrow an inherited result of 1.
        int result = super.isAllowed(cxs, targetNode);
        
        if (result != 1)
        {
            return result;
        }        

        // Handle holes separately; holes of former directories are unsupported
        if (targetNode instanceof CSHole)
        {
            // Previous kind 2 is the same case execute rejects with the directory message.
            CSHole h = (CSHole)targetNode;            
            return  (h.getPreviousKind() == 2) ? AuthorizationManager.IS_NEVER_ALLOWED : AuthorizationManager.IS_ALLOWED;
        }
        else
        {
            // A file that is unmodified or not writable gives IS_NOT_ALLOWED rather than
            // IS_NEVER_ALLOWED.
            boolean enable = ((CSFile)targetNode).isWritable() && ((CSFile)targetNode).isModified();
            return enable ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
        }
    }
	
    public int isAllowedOnContainer(ContextSet cxs, CSNode targetContainer) throws CSException
    {
        // If we are operating on a CSFile directly filter on the basis of it being writable.
        // If we have a container then we enable here and filter on the list description in the
        // overload of this function
        
        if (targetContainer instanceof CSFile)
        {
            if (!isWritable(targetContainer))
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
            // A writable file is then judged by its area, so the workarea rule below also applies
            // to it.
            targetContainer = ((CSFile)targetContainer).getArea();
        }
        if (targetContainer instanceof CSArea)
        {
            // A workarea is allowed or not by its writability; any other area gives the plain
            // value 2.
            return (targetContainer instanceof CSWorkarea) ? 
                    ((CSWorkarea)targetContainer).isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED :
                    2;
        }
        return AuthorizationManager.IS_ALLOWED;
    }

    public int isAllowedOnContainer(ContextSet cxs, CSNode targetContainer,  ListDescriptionContext listDesc) throws CSException
    {
        // A list that cannot contain files is refused without consulting the container check.
        if (!listDesc.containsKind(CSFile.class))
            return AuthorizationManager.IS_NOT_ALLOWED;
        
        return isAllowedOnContainer(cxs, targetContainer);
    }

    
	public CommandForward execute(ContextSet cxs) throws Exception
	{

		ErrorContext errorCtx = (ErrorContext)cxs.getContext(ErrorContext.class);
		// Get the current node
		CurrentNodeContext thisCtx = (CurrentNodeContext)cxs.getContext(CurrentNodeContext.class);
		// And make sure it's 1 and only 1
		CSVPath[] paths = thisCtx.getVPaths();			
		// Both vpath-count failures are recorded as info messages, and only the too-many case
		// names a path, the first one.
		if (paths.length == 0)
		{
			errorCtx.addInfoMessage("undo.no_vpath.error.msg", "com.melvaza.ui.teamsite.filesys", null);
			return CommandForward.ERROR;
		}
		else if (paths.length > 1)
		{
			errorCtx.addInfoMessage("undo.too_many_vpaths.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {paths[0].getName()});
			return CommandForward.ERROR;
		}
		
		// Test if the current node refers to a directory
		CSNode currentNode = thisCtx.getCurrentNode();
	    // Checked before the permission check, so a directory or a hole of previous kind 2 is
	    // refused with its own message.
	    if (currentNode instanceof CSDir || (currentNode instanceof CSHole && ((CSHole)currentNode).getPreviousKind() == 2) )
		{
	        errorCtx.addErrorMessage("undo_changes.not_supported_on_directory.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { thisCtx.getCurrentNode().getVPath().toString() });
			return CommandForward.ERROR;
		}

		// Any result other than Command.SUCCESS becomes a not-authorized error; only after it
		// passes does the inherited comparison run.
		if (Command.SUCCESS != doIsPermittedCheck(cxs, OPERATION_ID, thisCtx, errorCtx))
		{
			errorCtx.addErrorMessage("common.not_authorized_to_modify.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { thisCtx.getCurrentNode().getVPath().toString() });
			return CommandForward.ERROR;
		}
		
		return super.execute(cxs);
	}
	
}
