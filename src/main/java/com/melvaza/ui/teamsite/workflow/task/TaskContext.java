/*
 * Wraps a single workflow task as a request-scoped bean: the task id is set first, create() looks
 * the task up through the client held in the request scope, and the getters then read its name,
 * area, owner, variables, comments, files and state for display. Every getter checks isValid()
 * first and turns a missing task or a failed lookup into a fixed value ("--", null, false, 0 or an
 * empty string) instead of throwing. The area and workflow are loaded lazily and cached until the
 * id or task is replaced. Static helpers map task kinds to labels, parse due-date strings, test
 * whether a task can be modified and walk up nested workflows.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.workflow.CSComment;
import com.melvaza.cssdk.workflow.CSDummyTask;
import com.melvaza.cssdk.workflow.CSEndTask;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSGroupTask;
import com.melvaza.cssdk.workflow.CSSubWorkflowTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSTransitionableTask;
import com.melvaza.cssdk.workflow.CSUserTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.workflow.WFQuery;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean to store and provide information about tasks in TeamSite
 */
public class TaskContext implements Context
{

   private static final Log LOGGER = LogFactory.getLog(TaskContext.class);

   /**
    * Request parameter for the task Id: &quot;taskid&quot;;
    */
   public static final String PARAM_TASK_ID = "taskid";

   /**
    * All names of the parameter for the task Id (for compatibility)
    */
   public static final String[] TASK_ID_NAMES = {
                                                   PARAM_TASK_ID,
                                                   "task_id",
                                                   "taskID",
                                                   "iw_taskid"
   };

   /**
    * Name of the "due date" variable:
    */
   public static final String DUE_DATE_VAR = "due_date";

   /**
    * Name of the task priority variable
    */
   public static final String PRIORITY_VAR = "priority";

   /**
    * Optional parameter whether or not comments should be displayed.
    */
   public static final String PARAM_SHOW_COMMENTS = "show_comments";

   /**
    * Placeholder returned by the String getters when the task is invalid or a lookup throws;
    * getIsValidWorkarea compares against it, so a workarea really named "--" would read as
    * invalid.
    */
   public static final String VALUE_ERROR_STRING = "--";

   /**
    * Used to represent <no user> the owner of a task when the task has no
    * owner.
    */
   public static final String NO_USER_TASK_OWNER = "<no user>"; //$NON-NLS-1$

   /**
    * The three needs-attention states that getIsNeedsAttention reports as true; any other value,
    * or null, counts as not needing attention.
    */
   public static final String NEEDSATTENTION_SUBMITERROR = "submiterror"; //$NON-NLS-1$

   public static final String NEEDSATTENTION_UPDATEERROR = "updateerror"; //$NON-NLS-1$

   public static final String NEEDSATTENTION_CONFLICT = "conflicts";

   /**
    * The id of the task
    */
   private int taskid = -1;

   /**
    * Whether or not comments should be displayed
    */
   private Boolean showComments = null;

   /**
    * Task looked up by create() or given to setTask(); while it is null, isValid() is false and
    * every guarded getter falls back.
    */
   private CSTask task = null;

   /**
    * Cached result of task.getArea(), filled by getAreaInternal() and cleared whenever the id or
    * task is replaced.
    */
   private CSArea area = null;

   /**
    * Cached result of task.getWorkflow(), filled by getWorkflow() and cleared together with the
    * area cache.
    */
   private CSWorkflow workflow = null;

   /**
    * @see com.melvaza.ui.base.context.Context#doBeanInitialize()
    */
   public boolean doBeanInitialize()
   {
      // Always reports success; all lookup work happens in create().
      return true;
   }

   /**
    * Create the context (from the request scope)
    * 
    * @see com.melvaza.ui.base.context.Context#create(java.lang.String,
    *      com.melvaza.ui.base.context.ScopeAccess)
    */
   public void create(String id, ScopeAccess scope)
      throws ContextValidationException
   {
      // The client context is taken from the request scope under this bean's id and supplies the
      // client used for the lookup below.
      CSClientContext client = (CSClientContext)scope.getRequestScope().getContext(CSClientContext.class, id, true);

      // if there is no task ID then there is nothing to look up
      if (taskid == -1)
      {
         // Leaving task null makes isValid() false, so every getter returns its fallback value.
         return;
      }

      try
      {
         // Uses the id set beforehand; for example, taskid 42 fetches task 42.
         task = client.getCSClient().getTask(taskid);
      }
      catch (CSException e)
      {
         // The SDK failure is logged and rethrown as a validation error carrying only its message.
         LOGGER.error(e);
         throw new ContextValidationException(e.getMessage());
      }
   }

   /**
    * @return The task id (or -1)
    */
   public int getTaskid()
   {
      return taskid;
   }

   /**
    * @param taskid The task id to set
    */
   public void setTaskid(int taskid)
   {
      // Changing the id drops the cached area and workflow; the task field itself is kept and only
      // replaced by create() or setTask().
      area = null;
      workflow = null;
      this.taskid = taskid;
   }

   /**
    * @return <code>true</code> if everything is ok.
    */
   public boolean isValid()
   {
      if (task == null)
      {
         return false;
      }
      try
      {
         // getName() serves as a probe: if the task object can no longer answer, it counts as
         // invalid. Each guarded getter therefore makes this extra call.
         task.getName();
      }
      catch (CSException e)
      {
         return false;
      }
      return true;
   }

   public void setTask(CSTask t)
   {
      // The caches belong to the previous task object, so they are dropped when a different one is
      // given.
      if (task != t)
      {
         area = null;
         workflow = null;
      }

      task = t;

      // t must not be null, since its id is read here; setTaskid() clears the caches once more.
      setTaskid(t.getId());
   }

   public CSTask getTask()
   {
      return task;
   }

   public CSArea getArea()
   {
      if (!isValid())
      {
         return null;
      }
      return getAreaInternal();
   }

   /**
    * Lazy loader for the area without the validity check; callers must have checked isValid()
    * first because task is dereferenced. A failed load leaves area null, so the next call tries
    * again.
    */
   private CSArea getAreaInternal()
   {
      if (area == null)
      {
         try
         {
            area = task.getArea();
         }
         catch (CSException e)
         {
         }
      }
      return area;
   }

   public CSWorkflow getWorkflow()
   {
      if (!isValid())
      {
         return null;
      }
      // Same lazy caching as getAreaInternal(): an exception leaves workflow null and the next
      // call retries.
      if (workflow == null)
      {
         try
         {
            workflow = task.getWorkflow();
         }
         catch (CSException e)
         {
         }
      }
      return workflow;
   }

   public String getName()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }
      try
      {
         // Example: a task named "Review" with id 42 yields "Review (42)"; if building the label
         // throws, only "42" is returned.
         return task.getName() + " (" + taskid + ")";
      }
      catch (Exception e)
      {
         return String.valueOf(taskid);
      }
   }

   public String getWorkareaVPath()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }
      // The area can be null even for a valid task when its lookup failed.
      CSArea a = getAreaInternal();
      if (a == null)
      {
         return VALUE_ERROR_STRING;
      }
      return a.getVPath().toString();

   }

   public String getWorkareaName()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }
      try
      {
         CSArea a = getAreaInternal();
         if (a == null)
         {
            return VALUE_ERROR_STRING;
         }
         return a.getName();
      }
      catch (CSException e)
      {
         return VALUE_ERROR_STRING;
      }
   }

   public String getBranchName()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }
      try
      {
         CSArea a = getAreaInternal();
         if (a == null)
         {
            return VALUE_ERROR_STRING;
         }
         return a.getBranch().getName();
      }
      catch (CSException e)
      {
         return VALUE_ERROR_STRING;
      }
   }

   public String getOwner()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }
      try
      {
         return task.getOwner().getName();
      }
      catch (CSException e)
      {
         return VALUE_ERROR_STRING;
      }
   }

   public String getPriority()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }
      try
      {
         // The variable value is returned unchanged, so a null from getVariable passes through;
         // only a lookup error becomes "--".
         return task.getVariable(PRIORITY_VAR);
      }
      catch (CSException e)
      {
         return VALUE_ERROR_STRING;
      }
   }

   public Date getDueDate()
   {
      if (!isValid())
      {
         return null;
      }
      try
      {
         String dueDateString = task.getVariable(DUE_DATE_VAR);

         // A missing due_date variable means no due date rather than an error.
         if (dueDateString == null)
         {
            return null;
         }

         // Strings that no format accepts also yield null through parseDate().
         return parseDate(dueDateString);
      }
      catch (CSException e)
      {
         return null;
      }
   }

   public Date getInitiatedDate()
   {
      if (!isValid())
      {
         return null;
      }
      try
      {
         return task.getActivationDate();
      }
      catch (CSException e)
      {
         // Unlike the other date getters, a lookup error yields the current time rather than null.
         return new Date();
      }
   }

   /**
    * Maps the numeric task kind to a fixed upper-case label, e.g. 1 to "USER" and 5 to
    * "SUB_WORKFLOW"; kindAsStringId() uses the same numbering but returns message-key ids.
    */
   public static String kindAsString(short kind)
   {
      switch (kind)
      {
         case 0:
            return "INVALID";
         case 1:
            return "USER";
         case 2:
            return "GROUP";
         case 3:
            return "EXTERNAL";
         case 4:
            return "CGI";
         case 5:
            return "SUB_WORKFLOW";
         case 6:
            return "SUBMIT";
         case 7:
            return "UPDATE";
         case 8:
            return "LOCK";
         case 9:
            return "DUMMY";
         case 10:
            return "END";
         default:
            // Unknown kinds raise a debug assertion and then return null, so callers can receive
            // null.
            TDebug.ASSERT(false, "UNKNOWN_TASK_TYPE");
            return null;
      }
   }

   /**
    * Message key per kind, e.g. 2 gives "task.type.grouptask"; the numbering must stay in step
    * with kindAsString().
    */
   public static String kindAsStringId(short kind)
   {
      switch (kind)
      {
         case 0:
            return "task.type.invalid";
         case 1:
            return "task.type.usertask";
         case 2:
            return "task.type.grouptask";
         case 3:
            return "task.type.externaltask";
         case 4:
            return "task.type.cgitask";
         case 5:
            return "task.type.wftask";
         case 6:
            return "task.type.submittask";
         case 7:
            return "task.type.updatetask";
         case 8:
            return "task.type.locktask";
         case 9:
            return "task.type.dummytask";
         case 10:
            return "task.type.endtask";
         default:
            TDebug.ASSERT(false, "UNKNOWN_TASK_TYPE");
            return null;
      }
   }

   public String getType()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }

      try
      {
         // A kind outside 0 to 10 makes this return null rather than "--".
         return kindAsString(task.getKind());
      }
      catch (CSException e)
      {
         return VALUE_ERROR_STRING;
      }
   }

   public String getTypeId()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }

      try
      {
         return kindAsStringId(task.getKind());
      }
      catch (CSException e)
      {
         return VALUE_ERROR_STRING;
      }
   }

   public String getDescription()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }
      try
      {
         return task.getDescription();
      }
      catch (CSException e)
      {
         // An invalid task gives "--", but a failed description lookup gives an empty string.
         return "";
      }
   }

   public String getLastComment()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }
      try
      {
         CSComment[] comments = task.getComments();
         if (comments == null || comments.length == 0)
         {
            return "";
         }
         // The last array element is taken as the latest comment; getLastCommentUser() and
         // getLastCommentDate() read the same element, each with its own getComments() call.
         return comments[comments.length - 1].getComment();
      }
      catch (CSException e)
      {
         return "";
      }
   }

   public String getLastCommentUser()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }
      try
      {
         CSComment[] comments = task.getComments();
         if (comments == null || comments.length == 0)
         {
            return "";
         }
         return comments[comments.length - 1].getCreator();
      }
      catch (CSException e)
      {
         return "";
      }
   }

   public Date getLastCommentDate()
   {
      if (!isValid())
      {
         return null;
      }
      try
      {
         CSComment[] comments = task.getComments();
         if (comments == null || comments.length == 0)
         {
            return null;
         }
         return comments[comments.length - 1].getCreationDate();
      }
      catch (CSException e)
      {
         return null;
      }
   }

   public int getCommentCount()
   {
      if (!isValid())
      {
         return 0;
      }
      try
      {
         CSComment[] comments = task.getComments();
         if (comments == null)
         {
            return 0;
         }
         return comments.length;
      }
      catch (CSException e)
      {
         return 0;
      }
   }

   public CSComment[] getComments()
   {
      if (!isValid())
      {
         return null;
      }
      try
      {
         // Returns the array as the SDK hands it back; the result is null both for an invalid task
         // and on error.
         return task.getComments();
      }
      catch (CSException e)
      {
         return null;
      }
   }

   public Boolean getShowComments()
   {
      // Stays null until setShowComments() is called.
      return showComments;
   }

   public void setShowComments(Boolean show)
   {
      showComments = show;
   }

   public String getCurrentTask()
   {
      if (!isValid())
      {
         return VALUE_ERROR_STRING;
      }
      try
      {
         return this.task.getName();
      }
      catch (CSException e)
      {
         return VALUE_ERROR_STRING;
      }
   }

   public boolean getIsValidWorkarea()
   {
      // Derived from getWorkareaName(): false when the task is invalid or its area or name cannot
      // be loaded.
      return !VALUE_ERROR_STRING.equals(getWorkareaName());
   }

   public boolean getIsReadonlyTask()
   {
      try
      {
         // There is no isValid() check here; a null task fails this instanceof test and yields
         // false.
         if (!(task instanceof CSTransitionableTask))
         {
            return false;
         }
         return ((CSTransitionableTask)task).isReadOnly();
      }
      catch (CSException e)
      {
         return false;
      }
   }

   public boolean getIsUndoableTask()
   {
      try
      {
         // Active tasks are never undoable; a null task throws here and the catch-all returns
         // false.
         if (task.isActive())
         {
            return false;
         }
         // Only user and group tasks are asked for their undo flag; any other inactive kind
         // returns false.
         if (task instanceof CSUserTask)
         {
            return ((CSUserTask)task).isUndoable();
         }
         if (!(task instanceof CSGroupTask))
         {
            return false;
         }
         return ((CSGroupTask)task).isUndoable();
      }
      catch (Exception e)
      {
         return false;
      }
   }

   public boolean getIsModifiableTask()
   {
      if (!isValid())
      {
         return false;
      }
      return isModifiableTask(getTask());
   }

   /**
    * The checks run in order: inactive tasks, sub-workflow tasks waiting for a job, and external,
    * dummy and end tasks are not modifiable; transitionable tasks are modifiable only when not
    * read-only; any other active kind is modifiable.
    */
   public static boolean isModifiableTask(CSTask task)
   {
      try
      {

         if (!task.isActive())
         {
            return false;
         }
         
         if (task instanceof CSSubWorkflowTask)
         {
             CSSubWorkflowTask wfTask = (CSSubWorkflowTask) task;
             try
             {
                if (wfTask.isWaitingForJob())
                {
                   return false;
                }
             }
             // isWaitingForJob() may itself throw a NullPointerException.
             catch (NullPointerException npe)
             {
                return false;
             }
         }
         
         if (task instanceof CSExternalTask || task instanceof CSDummyTask || task instanceof CSEndTask)
         {
            return false;
         }

         if (task instanceof CSTransitionableTask)
         {
            return !((CSTransitionableTask)task).isReadOnly();
         }

         return true;

      }
      catch (CSException e)
      {
         // Any SDK failure during the checks counts as not modifiable.
         return false;
      }
   }

   public boolean getIsNeedsAttention()
   {
      if (!isValid())
      {
         return false;
      }
      try
      {
         String conflictStr = task.getNeedsAttention();
         // Only the three known problem states count; e.g. "conflicts" gives true, while null or
         // any other status gives false.
         return conflictStr != null
         &&
         (NEEDSATTENTION_SUBMITERROR.equals(conflictStr) || NEEDSATTENTION_UPDATEERROR.equals(conflictStr) || NEEDSATTENTION_CONFLICT
               .equals(conflictStr));
      }
      catch (CSException e)
      {
         return false;
      }
   }

   public Iterator getTaskFiles()
   {
      if (!isValid())
      {
         return null;
      }
      // Files are fetched lazily on the first hasNext() or next() call and then handed out one
      // TaskFile at a time; remove() is unsupported.
      return new Iterator()
      {
         int index = 0;

         CSFile[] files = null;

         public boolean hasNext()
         {
            if (files == null)
            {
               try
               {
                  CSArea a = getAreaInternal();
                  // The task's file list is resolved against its area; a missing area or a lookup
                  // error gives an empty array, so iteration simply ends.
                  files = (a == null) ? new CSFile[0] : a.getFiles(task.getFiles());
               }
               catch (CSException e)
               {
                  files = new CSFile[0];
               }
            }

            return index < files.length;
         }

         public Object next()
         {
            if (files == null)
            {
               // Calling next() without a prior hasNext() still loads the files first.
               hasNext();
            }

            if (index >= files.length)
            {
               throw new NoSuchElementException();
            }

            return new TaskFile(files[index++]);
         }

         public void remove()
         {
            throw new UnsupportedOperationException();
         }
      };
   }

   public String[] getTransitions()
   {
      if (!isValid())
      {
         return null;
      }
      try
      {
         // Only user and group tasks report transitions; other kinds return null, as do invalid
         // tasks and lookup errors.
         if (!(task instanceof CSUserTask || task instanceof CSGroupTask))
         {
            return null; // Transitions not allowed on non-user- or group-tasks.
         }

         return ((CSTransitionableTask)task).getTransitions();
      }
      catch (CSException e)
      {
         return null;
      }
   }

   public String toString()
   {
      // Reads the raw fields, so it works before create(); an unset bean prints "[-1: null]".
      return "[" + taskid + ": " + task + "]";
   }

   /**
    * Chooses a format by the string's shape: an 8-character string is parsed with
    * WFQuery.oldDateFormat, then with the default locale date format; any other string is first
    * read as seconds since the epoch ("1000" gives the Date at 1,000,000 ms), then with the
    * default date format. Null input, or text that no format accepts, gives null.
    */
   public static Date parseDate(String dateString)
   {
      if (dateString == null)
      {
         return null;
      }
      dateString = dateString.trim();

      // 8-character strings return from this block either way, so they are never read as epoch
      // seconds.
      if (dateString.length() == 8)
      {
         try
         {
            Date dateValue = WFQuery.oldDateFormat.parse(dateString);

            return dateValue;
         }
         catch (ParseException e)
         {
            // Fall through to the default date format.
         }

         try
         {
            return DateFormat.getDateInstance().parse(dateString);
         }
         catch (Throwable t)
         {
            return null;
         }
      }

      try
      {
         long lVal = Long.parseLong(dateString);
         // Seconds are scaled to the milliseconds that Date expects.
         return new Date(lVal * 1000L);
      }
      catch (NumberFormatException e)
      {
      }

      try
      {
         return DateFormat.getDateInstance().parse(dateString);
      }
      catch (Throwable t)
      {
         return null;
      }
   }

   /**
    * Read-only view of one file in the task's area, handed out by getTaskFiles(); lookup errors
    * become "--" or false.
    */
   public class TaskFile
   {

      private CSFile file;

      TaskFile(CSFile file)
      {
         this.file = file;
      }

      public String getName()
      {
         try
         {
            return file.getName();
         }
         catch (CSException e)
         {
            return VALUE_ERROR_STRING;
         }
      }

      public boolean isModified()
      {
         try
         {
            return file.isModified();
         }
         catch (CSException e)
         {
            return false;
         }
      }
   }

   /**
    * getParentJob() and getParentTask() call each other, adding a workflow id and then its parent
    * task id, as strings, to the same list. Example: a task in workflow 7 started by task 12 in
    * workflow 3, whose parent lookup fails, gives ["7", "12", "3"]. Recursion ends only when a
    * step throws (a null parent fails on its first method call), and the list built so far is
    * returned.
    */
   public static ArrayList getParentJob(CSTask currentTask, ArrayList parents)
   {
      try
      {
         CSWorkflow parentJob = currentTask.getWorkflow();
         parents.add(String.valueOf(parentJob.getId()));
         return getParentTask(parentJob, parents);
      }
      catch (Exception e)
      {
         return parents;
      }
   }

   public static ArrayList getParentTask(CSWorkflow currentJob, ArrayList parents)
   {
      try
      {
         CSTask parentTask = currentJob.getParentTask();
         // kind 5 is a sub-workflow task
         boolean hasParentTask = 5 == parentTask.getKind();
         parents.add(String.valueOf(parentTask.getId()));
         return getParentJob(parentTask, parents);
      }
      catch (Exception e)
      {
         return parents;
      }
   }

   public static ParamProperty[] getNeededProperties()
   {
      // Lists the request parameters this bean takes: the task id, and show_comments paired with
      // the showComments property.
      return new ParamProperty[]
      {
         new ParamProperty(PARAM_TASK_ID),
         new ParamProperty("showComments", PARAM_SHOW_COMMENTS)
      };
   }
}
