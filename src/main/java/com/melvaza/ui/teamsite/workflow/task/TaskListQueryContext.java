/*
 * Names the task-list queries this query context accepts and strips columns that are not to be
 * displayed from each result's attribute map. isValid() accepts a name by case-insensitive match
 * against seven of the query constants, and the default query is my_open_tasks.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.ui.teamsite.workflow.QueryContext;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskListQueryContext extends QueryContext
{

   private static final Log LOGGER = LogFactory.getLog(TaskListQueryContext.class);

   // Named query strings
   public static final String QUERY_CCSTD = "ccstd_tasks";

   public static final String QUERY_MY_OPEN_TASKS = "my_open_tasks";

   public static final String QUERY_MY_MODIFIABLE_TASKS = "my_modifiable_tasks";

   public static final String QUERY_ALL_MODIFIABLE_TASKS = "all_modifiable_tasks";  
   
   public static final String QUERY_MY_COMPLETED_RETRIEVABLE_TASKS = "my_complete_retrivable_tasks";

   public static final String QUERY_MY_UNASSIGNED_GROUP_TASKS = "unassigned_my_group_tasks";

   public static final String QUERY_ALL_TASKS = "all_tasks";
   
   public static final String QUERY_MY_TRY_TO_LOCK_TASKS = "my_try_to_lock_tasks";

   // Default query name
   public static final String QUERY_DEFAULT = TaskListQueryContext.QUERY_MY_OPEN_TASKS;
   
   private static final String PREFERENCE_NAME = "iwov.teamsite.tasklist";

   /**
    * @see com.melvaza.ui.teamsite.workflow.QueryContext#isValid(String)
    */
   public boolean isValid(String queryName)
   {
      // A null name is rejected before any comparison.
      if (queryName == null)
      {
         return false;
      }

      // Matching ignores case, so "MY_OPEN_TASKS" passes; all_modifiable_tasks is not among these
      // names and is rejected.
      return (  queryName.equalsIgnoreCase(QUERY_CCSTD) ||
                queryName.equalsIgnoreCase(QUERY_ALL_TASKS) ||
                queryName.equalsIgnoreCase(QUERY_MY_COMPLETED_RETRIEVABLE_TASKS) ||                
                queryName.equalsIgnoreCase(QUERY_MY_OPEN_TASKS) ||
                queryName.equalsIgnoreCase(QUERY_MY_MODIFIABLE_TASKS) ||
                queryName.equalsIgnoreCase(QUERY_MY_UNASSIGNED_GROUP_TASKS)||
                queryName.equalsIgnoreCase(QUERY_MY_TRY_TO_LOCK_TASKS));
   }

   /**
    * @see com.melvaza.ui.teamsite.workflow.QueryContext#getDefaultQueryName()
    */
   public String getDefaultQueryName()
   {
      return QUERY_DEFAULT;
   }

    /**
     * Post query filtering.  Attributes which don't
     * need processing are removed.
     * @param m Map of attributes.
     */
    public void filterQueryAttributes(Map m) {

        //Remove attributes that shouldn't be displayed
        if(m.containsKey("id"))
            m.remove("id");

        // Each key is removed only if present; e.g. a map with id, name and owner keeps just
        // owner. The map passed in must allow removal.
        if(m.containsKey("_link"))
            m.remove("_link");

        if(m.containsKey("actions"))
            m.remove("actions");

        if(m.containsKey("name"))
            m.remove("name");

        if(m.containsKey("comment"))
            m.remove("comment");

        if(m.containsKey("transition"))
            m.remove("transition");
    }
}
