/*
 * Task filter that accepts a task only when the task reports itself active.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSTask;

public class TaskActiveFilter implements TaskFilter
{
    public boolean accept(CSTask t) throws CSException
    {
        return t.isActive();
    }
}
