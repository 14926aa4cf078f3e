/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of workflow jobs and tasks.
 */
package com.melvaza.cssdk.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Jobs and tasks of the stand-in server by id; jobs and tasks take their ids from one counter. Plain data: the
 * workflow engine (com.melvaza.cssdk.workflow.impl) changes it while synchronized on the {@link Server}.
 */
public class WorkflowModel {
    /** Pseudo owner name of a group task nobody has taken. */
    public static final String NO_USER = "<no user>";

    /** Task kind codes (CSTask.getKind()). */
    public static final short USER = 1;
    /** Group task. */
    public static final short GROUP = 2;
    /** External task. */
    public static final short EXTERNAL = 3;
    /** CGI task. */
    public static final short CGI = 4;
    /** Sub-workflow task. */
    public static final short SUB_WORKFLOW = 5;
    /** Submit task. */
    public static final short SUBMIT = 6;
    /** Update task. */
    public static final short UPDATE = 7;
    /** Dummy task. */
    public static final short DUMMY = 9;
    /** End task. */
    public static final short END = 10;

    /** Jobs by id. */
    public final Map<Integer, Job> jobs = new LinkedHashMap<Integer, Job>();
    /** Tasks of all jobs by id. */
    public final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private int lastId;

    /** A new id for a job or task (1, 2, ...). */
    public int newId() {
        return ++lastId;
    }

    /** A job. */
    public static class Job {
        /** Job id. */
        public final int id;
        /** Job name. */
        public String name;
        /** Description (null = none). */
        public String description;
        /** Owner user name. */
        public String owner;
        /** User name of the user who started the job. */
        public String creator;
        /** When the job was started. */
        public Date activated;
        /** Running (not ended). */
        public boolean active;
        /** Id of the sub-workflow task that started the job, 0 if none. */
        public int parentTaskId;
        /** Job variables. */
        public final Map<String, String> variables = new LinkedHashMap<String, String>();
        /** Comments made on the job itself (task id 0). */
        public final List<Comment> comments = new ArrayList<Comment>();
        /** History, oldest first. */
        public final List<Event> events = new ArrayList<Event>();
        /** Tasks in definition order. */
        public final List<Task> tasks = new ArrayList<Task>();

        /** A new job. */
        public Job(int id) {
            this.id = id;
        }

        /** The task of this job with that name, or null. */
        public Task findTask(String taskName) {
            for (Task t : tasks) {
                if (t.name.equals(taskName)) {
                    return t;
                }
            }
            return null;
        }
    }

    /** A task of a job. */
    public static class Task {
        /** Task id. */
        public final int id;
        /** Owning job. */
        public final Job job;
        /** Kind code (USER, GROUP, ...). */
        public final short kind;
        /** Task name. */
        public String name;
        /** Description (null = none). */
        public String description;
        /** Owner user name; null for a group task nobody has taken. */
        public String owner;
        /** Group tasks: name of the group the task is offered to. */
        public String group;
        /** Vpath text (with server) of the area the task works in; null = none. */
        public String area;
        /** Attached files: area-relative paths, in attach order. */
        public final List<String> files = new ArrayList<String>();
        /** Comments on attached files by area-relative path. */
        public final Map<String, List<Comment>> fileComments = new LinkedHashMap<String, List<Comment>>();
        /** Task comments, oldest first. */
        public final List<Comment> comments = new ArrayList<Comment>();
        /** Task variables. */
        public final Map<String, String> variables = new LinkedHashMap<String, String>();
        /** Outgoing transitions in definition order. */
        public final List<Transition> transitions = new ArrayList<Transition>();
        /** Active in its job. */
        public boolean active;
        /** When it last became active (null = never). */
        public Date activated;
        /** Activated when the job starts. */
        public boolean start;
        /** Waiting for the locks of its files (acquire-locks tasks): not yet active. */
        public boolean tryingToLock;
        /** Null, "submiterror", "updateerror" or "conflicts". */
        public String needsAttention;
        /** 0 none, 1 absolute, 2 relative. */
        public int timeoutType;
        /** Absolute timeout (type 1). */
        public Date absoluteTimeout;
        /** Relative timeout in minutes (type 2). */
        public int relativeTimeout;
        /** Ids of the tasks the last chosen transition activated while it may still be undone; null = not undoable. */
        public List<Integer> undoTargets;
        /** Transitionable tasks: files may not be modified while active. */
        public boolean readOnly;
        /** Transitionable and update tasks: lock the files (on activation / when updating). */
        public boolean acquireLocks;
        /** Group tasks: keep the owner when the task becomes active again. */
        public boolean retainOwner;
        /** External tasks: re-run the program after a failure. */
        public boolean retry;
        /** CGI tasks: start the CGI as soon as the task becomes active. */
        public boolean immediate;
        /** CGI tasks: command of the CGI program. */
        public String cgiCommand;
        /** URL tasks (external tasks with a ClassName variable): request parameters the engine adds to the task id. */
        public String urlParams;
        /** Submit tasks: submit even if staging is newer. */
        public boolean overrideConflicts;
        /** Submit tasks: leave conflicting files out. */
        public boolean skipConflicts;
        /** Submit tasks: leave files locked by others out. */
        public boolean skipLocked;
        /** Submit tasks: unlock the files after the submit. */
        public boolean unlock;
        /** Submit tasks: copy the job's comments into the submit record. */
        public boolean saveComments;
        /** Update tasks: vpath text of the area copied from (null = the branch's staging). */
        public String sourceArea;
        /** Update tasks: overwrite modified files. */
        public boolean overwriteMod;
        /** Update tasks: propagate deletions. */
        public boolean updateDeletes;
        /** Sub-workflow tasks: path of the nested job definition. */
        public String workflowFile;
        /** Sub-workflow tasks: 1 job template file, 2 workflow model. */
        public int workflowFileType = 1;
        /** Sub-workflow tasks: the nested job definition (a population &lt;job&gt; element), null if none. */
        public org.dom4j.Element nestedJob;
        /** Sub-workflow tasks: id of the running nested job, 0 if none. */
        public int childJobId;

        /** A new task. */
        public Task(int id, Job job, short kind) {
            this.id = id;
            this.job = job;
            this.kind = kind;
        }

        /** The owner name as callers see it: the owner, or NO_USER for a group task nobody has taken. */
        public String ownerName() {
            return owner != null ? owner : NO_USER;
        }

        /** Index of the transition of that name, -1 if none. */
        public int transitionIndex(String transitionName) {
            for (int i = 0; i < transitions.size(); i++) {
                if (transitions.get(i).name.equals(transitionName)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** A transition: name and the names of the tasks it activates. */
    public static class Transition {
        /** Transition name. */
        public final String name;
        /** Names of the successor tasks (same job). */
        public final List<String> targets = new ArrayList<String>();

        /** A new transition. */
        public Transition(String name) {
            this.name = name;
        }
    }

    /** A comment on a job, a task or a file of a task. Immutable. */
    public static class Comment {
        /** User name of the author. */
        public final String creator;
        /** When. */
        public final Date date;
        /** Task the comment belongs to, 0 = job comment. */
        public final int taskId;
        /** Text. */
        public final String text;

        /** A new comment. */
        public Comment(String creator, Date date, int taskId, String text) {
            this.creator = creator;
            this.date = date;
            this.taskId = taskId;
            this.text = text;
        }
    }

    /** A history event of a job. Immutable. */
    public static class Event {
        /** "TaskGoActive", "ChooseTransition", "TaskUndoChoice", "TaskInactivate", ... */
        public final String name;
        /** When. */
        public final Date date;
        /** User name of the user who caused it. */
        public final String user;
        /** Task concerned (0 = the job). */
        public final int taskId;
        /** Its name. */
        public final String taskName;
        /** Related task, 0 if none. */
        public final int otherTaskId;
        /** Its name, or null. */
        public final String otherTaskName;
        /** Arguments (ChooseTransition: [0] = index of the transition). */
        public final String[] args;

        /** A new event. */
        public Event(String name, String user, Task task, Task other, String[] args) {
            this.name = name;
            this.date = new Date();
            this.user = user;
            this.taskId = task == null ? 0 : task.id;
            this.taskName = task == null ? null : task.name;
            this.otherTaskId = other == null ? 0 : other.id;
            this.otherTaskName = other == null ? null : other.name;
            this.args = args == null ? new String[0] : args;
        }
    }
}
