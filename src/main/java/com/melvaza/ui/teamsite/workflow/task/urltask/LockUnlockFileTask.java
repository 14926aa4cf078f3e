/*
 * Locks or unlocks the files attached to a workflow task, as chosen by its "action" variable, then
 * takes the task's first transition with a summary. A missing or blank action means unlock, and an
 * unsupported action throws before any file is touched. Each file is handled on its own, so a
 * failure is logged and the loop moves on, and the summary reports how many succeeded.
 */
package com.melvaza.ui.teamsite.workflow.task.urltask;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSURLExternalTask;

import java.util.Hashtable;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LockUnlockFileTask implements CSURLExternalTask
{
    public static final String ACTION = "action";
    public static final String LOCK_COMMENT = "lock_comment";

    public static final String LOCK = "lock";
    public static final String UNLOCK = "unlock";
    
    private static final Log LOGGER = LogFactory.getLog(LockUnlockFileTask.class);

    /* (non-Javadoc)
     * @see com.melvaza.cssdk.workflow.CSURLExternalTask#execute(com.melvaza.cssdk.common.CSClient, com.melvaza.cssdk.workflow.CSExternalTask, java.util.Hashtable)
     */
    public void execute(CSClient client, CSExternalTask task, Hashtable params) throws CSException
    {
        String action = task.getVariable(ACTION);
        
        if (LOGGER.isDebugEnabled())
        	LOGGER.debug("action received from task variable is \"" + action + "\"");
        
        boolean isUnLock = true;
        String lockComment = "";
        
        // strip removes surrounding whitespace and keeps null as null, so " Lock " is accepted as
        // lock.
        action = StringUtils.strip(action);

        // A missing or blank variable defaults to unlocking.
        if ( StringUtils.isBlank(action) || UNLOCK.equalsIgnoreCase(action) )
        {
        	action = UNLOCK;
        	isUnLock = true;
        }
        else if ( LOCK.equalsIgnoreCase(action) )
        {
        	action = LOCK;
        	isUnLock = false;
        	
        	// The comment is read only when locking, and the same comment is passed to every
        	// file's lock call.
        	lockComment = task.getVariable(LOCK_COMMENT);
        	
        	// lock_comment may be unset; default to an empty comment
        	lockComment = lockComment == null ? "" : lockComment;
        }
        else
        {
            // Any other value fails the task here, before any file is locked or unlocked.
            throw new CSException(48,
            		"URL external task variable " + ACTION + "=\"" + action + "\" is not supported.");
        }
        
        CSArea area = task.getArea();
        CSAreaRelativePath[] relPaths = task.getFiles();
        // Every outcome, including partial failure or no files, uses the task's first transition.
        String defaultTransition = task.getTransitions()[0];
        
        // isEmpty is true for both null and zero-length arrays, giving, for example, "There are no
        // files to be unlocked."
        if (ArrayUtils.isEmpty(relPaths))
        {
        	task.chooseTransition(defaultTransition, "There are no files to be " + action + "ed.");
        	return;
        }
        
        CSFile[] files = area.getFiles(relPaths);
        int nFiles = files.length;
        int nSuccess = 0;
        // Files are tried one by one, so an exception on one file does not stop the others.
        for (int i = 0; i < nFiles; i++)
        {
            try
            {
                if (isUnLock)
                {
                    files[i].unlock();
                }
                else
                {
                    files[i].lock(lockComment);
                }
                nSuccess++;
            }
            catch (CSException ex)
            {
                // Only this warning identifies which file failed; the summary carries just the
                // count.
                LOGGER.warn("not able to " + action + " file " + files[i].toString());
            }
        }
        
        // The summary appends "ed" to the action: three files with one failure under lock give "2
        // out of 3 file(s) locked."
        task.chooseTransition(defaultTransition, nSuccess + " out of " + nFiles + " file(s) " + action + "ed.");        	
    }
}
