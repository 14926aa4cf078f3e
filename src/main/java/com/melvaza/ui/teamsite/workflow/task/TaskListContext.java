/*
 * Collects the task ids sent under the taskid request parameter and fetches all of them in one
 * call from the workflow engine into an array that callers read through getTasks(). Values that
 * are not integers are logged and skipped; if none parse, no lookup is made. setTasks() replaces
 * the array directly, and configID is only stored and returned.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Class for storing a list of CSTask Beans
 */

public class TaskListContext implements Context {

    private static final Log LOGGER = LogFactory.getLog(TaskListContext.class);

    public static final String TASK_LIST = "tasklist";

    private String configID;
    private CSTask[] tasks;

    /**
     * @see com.melvaza.ui.base.context.Context#doBeanInitialize()
     */
    public boolean doBeanInitialize ()
    {
        return true;
    }

   /**
    * Create the context (from the request scope)
    *
    * @see com.melvaza.ui.base.context.Context#create(java.lang.String, com.melvaza.ui.base.context.ScopeAccess)
    */
   public void create(String id, ScopeAccess scope) throws ContextValidationException
   {
      Context.RequestScope request = scope.getRequestScope();
      // Every value of the taskid parameter is read, so one request can name several tasks; null
      // means the parameter is absent.
      String[] params = request.getParameterValues(id, TaskContext.PARAM_TASK_ID);

      if (params == null)
         return;

      int[] ids = new int[params.length];
      int len = 0;

      for (int i=0; i<params.length; i++)
      {
         try
         {
            int taskid = Integer.parseInt(params[i]);

            // len counts only the values that parsed, so the ids array fills from the front.
            ids[len++] = taskid;
         }
         catch (NumberFormatException nfe)
         {
            LOGGER.warn("Unable to parse Task ID: " + params[i]);
         }
      }

      // Nothing parsed: tasks is left as it was and the engine is not called.
      if (len == 0)
         return;

      // Only pass the ids that were actually parsed
      if (len < ids.length)
      {
         // Trims the unused tail; e.g. the values "4", "x", "9" give ids [4, 9, 0] with len 2,
         // which is copied to [4, 9] so no zero id is sent.
         int[] parsed = new int[len];
         System.arraycopy(ids, 0, parsed, 0, len);
         ids = parsed;
      }

      // The client context is requested with a null id here, whereas TaskContext passes its own
      // id.
      CSClientContext cc = (CSClientContext)request.getContext(CSClientContext.class, null, true);
      CSClient client = cc.getCSClient();

      try
      {
         CSWorkflowEngine wfe = client.getWorkflowEngine();

         tasks = wfe.getTasks(ids);
      }
      catch (CSException e)
      {
         // SDK errors surface as a validation error carrying the SDK message; nothing is logged
         // here.
         throw new ContextValidationException(e.getMessage());
      }
   }

    public CSTask[] getTasks() {
        return(this.tasks);
    }

    public void setTasks(CSTask[] list) {
        this.tasks = list;
    }

    public void setConfigID(String id) {
        this.configID = id;
    }

    public String getConfigID() {
        return(this.configID);
    }

    public String toString() {
        // Example output: the default object string followed by "{" and each task's own string
        // with ", " after every one, including the last, then "}".
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());

        sb.append("{");

        if(this.tasks != null)
        {
            for(int i=0; i< this.tasks.length; i++)
            {
                sb.append(this.tasks[i].toString());
                sb.append(", ");
            }
        }
        sb.append("}");
        return(sb.toString());
    }
}
