/*
 * Supplies the task list for a wizard. The constructor reads an optional flag parameter. execute
 * combines it with a BooleanContext named by GET_TASKS_PREFIX to pick one of two paths: query the
 * tasks whose area matches the first selected file, or return only the task already held in
 * TaskContext. The static helpers build a description and a dropdown label for a task.
 */
package com.melvaza.ui.teamsite.wizard;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;
import com.melvaza.ui.teamsite.workflow.CSWFQuery;
import com.melvaza.ui.teamsite.workflow.task.GetTasksCommand;
import com.melvaza.ui.teamsite.workflow.task.TaskContext;
import com.melvaza.ui.teamsite.workflow.task.TaskListContext;
import com.melvaza.ui.teamsite.workflow.task.TaskListQueryContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WizardGetTasksCommand extends GetTasksCommand 
{
   public static final String GET_TASKS_PREFIX = "allowTaskSel";
   public static final String PARAM_GET_TASKS = GET_TASKS_PREFIX + ".flag";
   
   /**
    * Defaults to true, so task selection stays enabled unless the parameter says otherwise.
    */
   boolean allowTaskSel = true;
   private static final Log LOGGER = LogFactory.getLog(WizardGetTasksCommand.class);
   public WizardGetTasksCommand(CommandParameters params)
   {
      super(params);
      String allowTaskSelStr = params
            .getParameter(WizardGetTasksCommand.PARAM_GET_TASKS);
      // A missing or blank parameter keeps the default; Boolean.parseBoolean yields true only for
      // "true" in any case, so "yes" disables selection.
      if (allowTaskSelStr != null && allowTaskSelStr.trim().length() > 0)
         allowTaskSel = Boolean.parseBoolean(allowTaskSelStr);
   }

   public CommandForward execute(ContextSet contextSet) throws Exception
   {
      LOGGER.debug("starting method : execute");
      // May be null; the fallback path checks this before using it.
      TaskContext taskCtx = (TaskContext) contextSet.findContext(TaskContext.class, null);
      BooleanContext getTasksCtx = (BooleanContext) contextSet.getContext(BooleanContext.class,
            WizardGetTasksCommand.GET_TASKS_PREFIX, true);

      /*
       * IF no context exists we'll use the default value.
       */
      if (!getTasksCtx.isDefined() && (!allowTaskSel))
      {
         // Applied only while the flag is undefined, so a flag already set in the context outranks
         // the constructor parameter.
         getTasksCtx.setFlag(Boolean.FALSE);
      }

      FileContext fileCtx = (FileContext) contextSet.findContext(FileContext.class, null);
      CSVPath[] vpaths = fileCtx.getVPaths();

      // Run as normal if we haven't been disabled.
      if ((!getTasksCtx.isFalse()) && (vpaths != null) && (vpaths.length >= 1))
      {

         // Records TRUE on the first run, so later calls find a defined flag and skip the default
         // logic.
         if (!getTasksCtx.isDefined())
            getTasksCtx.setFlag(Boolean.TRUE);

         PaginationContext pc = (PaginationContext) contextSet.getContext(PaginationContext.class,
               true);
         // Turns off paging so the dropdown receives every matching task.
         pc.setShowAll(true);

         TaskListQueryContext qc = (TaskListQueryContext) contextSet.getContext(
               TaskListQueryContext.class, true);
         // Filters on the area virtual path; with two selected files in different areas, only the
         // first file's area is searched.
         qc.setSearchColumn("areavpath");

         CSVPath fileVPath = vpaths[0];
         String areapath = fileVPath.getArea().toString();
         qc.setSearchValue(areapath);

         SortingContext sc = (SortingContext) contextSet.getContext(SortingContext.class, null);

         // Starts from the inherited base query named "ccstd_tasks" and asks for the six data
         // fields the dropdown and helpers use.
         CSWFQuery sq = super.getBaseQuery(contextSet, "ccstd_tasks");
         sq.addGetDataVar("description");
         sq.addGetDataVar("waitingforjob");
         sq.addGetDataVar("id");
         sq.addGetDataVar("readonly");
         sq.addGetDataVar("active");
         sq.addGetDataVar("name");

         // Stored on the query context before delegating, so the parent's execute receives the
         // customised query.
         qc.setSavedQuery(sq);

         return super.execute(contextSet);
      }

      // Reached when the flag is false or no vpaths are selected.
      TaskListContext tasklistCtx = (TaskListContext) contextSet.getContext(TaskListContext.class,
            "tasklist", true);

      // Turn taskCtx into a tasklist.
      if (taskCtx != null && taskCtx.isValid())
         tasklistCtx.setTasks(new CSTask[] { taskCtx.getTask() });
      // Logged even when taskCtx is missing or invalid; in that case the task list is left as it
      // was.
      LOGGER.debug("Returning single task from TaskContext.");
      return CommandForward.SUCCESS;
   }

   public CommandContextDescriptor[] getNeededContexts()
   {
      // Declares the named flag context, TaskContext and FileContext on top of the parent's needs,
      // since execute reads all three.
      return CommandManager.concatenate(super.getNeededContexts(), new CommandContextDescriptor[] {
            new CommandContextDescriptor(BooleanContext.class, WizardGetTasksCommand.GET_TASKS_PREFIX),
            new CommandContextDescriptor(TaskContext.class), new CommandContextDescriptor(FileContext.class), });
   }

   public static String getTaskOrJobDescription(CSTask task)
   {
      try
      {
         String taskDesc = task.getDescription();
         // A null or whitespace-only task description falls back to the description of the task's
         // workflow.
         if (taskDesc == null || taskDesc.trim().length() == 0)
         {
            taskDesc = task.getWorkflow().getDescription();
         }
         return taskDesc;
      }
      catch (CSException e)
      {
         // fall back to an empty description
      }
      // A CSException from either lookup yields an empty string instead of an error.
      return "";
   }

   public static String getTaskDropDownDisplayString(CSTask task)
   {
      // Task id 42 with description "Review" gives "42: Review"; when the description lookup
      // fails, the label is "42: ".
      return task.getId() + ": " + getTaskOrJobDescription(task);
   }
}
