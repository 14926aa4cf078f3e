package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSTransitionableTask;

/**
 * This class is designed to filter tasks by their read-only state.
 */
public class TaskReadOnlyFilter implements TaskFilter
{

   private boolean isReadOnly;

   /**
    * @param ro <code>true</code> if the task must be readonly to pass the filter, <code>false</code> if the task must be not readonly.
    */
   public TaskReadOnlyFilter(boolean ro)
   {
      isReadOnly = ro;
   }

   /**
    * Accepts a <code>CSTask</code>, by the <code>isReadOnly</code> flag.
    * 
    * @see TaskFilter#accept(CSTask)
    */
   public boolean accept(CSTask t) throws CSException
   {
      // Tasks that are not transitionable are rejected whatever the flag, so even a filter for
      // non-read-only tasks won't pass them.
      if(t instanceof CSTransitionableTask){
         CSTransitionableTask task = (CSTransitionableTask) t;
         return task.isReadOnly() == isReadOnly;
      }
      else{
         return false;
      }
   }
}
