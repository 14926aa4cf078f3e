package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSTask;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is designed to filter tasks and strip out any tasks that don't fall within the specified date range.
 */
public class TaskDateFilter implements TaskFilter
{

   public static final String DUE_DATE_ATTR = "due_date";

   private static final Log LOGGER = LogFactory.getLog(TaskDateFilter.class);

   private Date min;

   private Date max;

   /**
    * @param min A date string as accepted by <code>TaskContext.parseDate()</code>.
    * @param max Format is the same as min.
    */
   public TaskDateFilter(String min, String max)
   {
      // A null or unparseable string leaves that bound null, which leaves that side of the range
      // open.
      this.min = TaskContext.parseDate(min);
      this.max = TaskContext.parseDate(max);
   }

   /**
    * Same as above, but with inputs as milliseconds
    */
   public TaskDateFilter(long min, long max)
   {
      // These are milliseconds, unlike numeric strings, which parseDate() reads as seconds.
      // Neither bound can be open here.
      this.min = new Date(min);
      this.max = new Date(max);
   }

   /**
    * Accepts a <code>CSTask</code> whose due date lies within the min/max range.
    * 
    * @see TaskFilter#accept(CSTask)
    */
   public boolean accept(CSTask task) throws CSException
   {
      Date dueDate;

      // Get the due date, and convert it to a date if necessary.
      String value = task.getVariable(DUE_DATE_ATTR);
      dueDate = TaskContext.parseDate(value);
      // Tasks whose due date is missing or unparseable are always rejected.
      if (dueDate == null)
      {
         return false;
      }

      System.out.println(min + " = " + (min != null ? String.valueOf(min.getTime()) : "null"));
      System.out.println(dueDate + " = " + dueDate.getTime());
      System.out.println(max + " = " + (max != null ? String.valueOf(max.getTime()) : "null"));
      System.out.println();

      // Verify if it falls within the min/max range
      if (min != null && min.compareTo(dueDate) > 0)
      {
         return false;
      }
      if (max != null && dueDate.compareTo(max) > 0)
      {
         return false;
      }

      // Both bounds are inclusive: a due date equal to min or max passes.
      return true;
   }
}
