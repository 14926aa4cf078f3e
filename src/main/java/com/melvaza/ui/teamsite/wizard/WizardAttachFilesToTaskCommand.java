package com.melvaza.ui.teamsite.wizard;

import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.workflow.task.AttachFilesToTaskCommand;
import com.melvaza.ui.teamsite.workflow.task.TaskContext;

public class WizardAttachFilesToTaskCommand extends AttachFilesToTaskCommand
{
   /**
    * Task id that requests a new job instead of an existing task.
    */
   public static final int NEW_JOB_TASKID = -2;

   protected static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.ccstd.workflow";

   public WizardAttachFilesToTaskCommand()
   {
   }

   /**
    * Checks the task context: disallowed unless the task is valid or a new job is requested.
    * The overridden method taking a CSTask always allows.
    */
   public int isAllowed(ContextSet contextSet)
   {
      TaskContext taskCtx = (TaskContext) contextSet.getContext(TaskContext.class);
      if (!taskCtx.isValid() && taskCtx.getTaskid() != NEW_JOB_TASKID)
         return AuthorizationManager.IS_NOT_ALLOWED;
      else
         return AuthorizationManager.IS_ALLOWED;
   }

   protected int isAllowed(CSTask task, TaskContext taskCtx, ContextSet contextSet)
   {
      return AuthorizationManager.IS_ALLOWED;
   }

   /**
    * Attaches the files to the task from the task context.
    * If the task id marks a new job, nothing is attached; any other invalid task is an error.
    */
   public CommandForward execute(ContextSet contextSet) throws Exception
   {

      TaskContext taskCtx = (TaskContext) contextSet.getContext(TaskContext.class);
      // This must come before getTask(), which is only reached for a valid task.
      if (!taskCtx.isValid())
      {
         // A new job needs no attachment now, so this counts as success.
         if (taskCtx.getTaskid() == NEW_JOB_TASKID)
            return CommandForward.SUCCESS;
         else
         {
            ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
            // The rejected task id is passed as a Long message argument.
            errorCtx.addError("attach_modified.must_select_task.error.msg", RESOURCE_BUNDLE,
                              new Object[] { new Long(taskCtx.getTaskid()) }, null);
            return CommandForward.ERROR;
         }
      }

      CSTask task = taskCtx.getTask();

      // Delegates with the resolved task and its context.
      return super.execute(task, taskCtx, contextSet);

   }
}
