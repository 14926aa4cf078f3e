package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSTask;

/**
 * Accept all tasks for a certain area.
 */
public class TaskAreaFilter implements TaskFilter
{
    /**
     * A null area accepts no task, since the vpath string is never equal to null.
     */
    String area = null;
    
    /**
     * Creates a new TaskAreaFilter object.
     * 
     * @param taskArea the name of the area to be used to select tasks
     */
    public TaskAreaFilter(String taskArea)
    {
        this.area = taskArea;
    }
    
    /* (non-Javadoc)
     * @see com.melvaza.ui.teamsite.workflow.task.TaskFilter#accept(com.melvaza.cssdk.workflow.CSTask)
     */
    public boolean accept(CSTask t) throws CSException
    {
        // Exact, case-sensitive match on the whole vpath string, so a subpath or a path in
        // different case is rejected.
        return t.getArea().getVPath().toString().equals(area);
    }
}
