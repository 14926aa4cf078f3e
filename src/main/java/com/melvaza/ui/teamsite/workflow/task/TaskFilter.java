package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSTask;

/**
 * Filter for rejecting certain tasks on some arbitrary condition. Useful for
 * bulk-approving tasks.
 */
public interface TaskFilter
{
   /**
    * @param task The task to be accepted or rejected.
    * @return <code>true</code> accept the CSTask, <code>false</code> to
    *         reject it.
    */
   public boolean accept(CSTask task) throws CSException;
}
