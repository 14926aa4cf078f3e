/*
 * Copy variant of the shared move/copy command: it reports the COPY_OP operation, copies the
 * source file to the destination's area-relative path with the given overwrite flag, and allows
 * the copy when the source is readable.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;

/**
 * Copies a file to a new location
 */
public class CopyFileCommand extends MoveCopyFileCommandBase 
{
    public static final String OPERATION_ID = "iw.teamsite.execute_check.copy";

    public boolean doPermissionCheckOnExecute(ContextSet contextSet)
    {
        // Returning false means no permission check is requested at execute time.
        return false;
    }
    
    protected int getOperation() 
    { 
        return FilesysOpsContext.COPY_OP; 
    }
    
    protected void doAction(CSFile src, CSVPath dst, boolean overwrite, ContextSet contextSet) 
      throws CSException 
    { 
        if (FileSystemConstants.LOGGER.isDebugEnabled())
        {
            FileSystemConstants.LOGGER.debug("copying " + src.getVPath() + " to " + dst.getAreaRelativePath());
        }
        // Only the area-relative part of dst is passed to copy.
        src.copy(dst.getAreaRelativePath(), overwrite);
    }
    
    protected int isAllowed(CSFile src) throws CSException 
    {
        // The check looks at read access on the source only; the destination is not checked here.
        return src.isReadable()? AuthorizationManager.IS_ALLOWED:AuthorizationManager.IS_NOT_ALLOWED;
    }
}
