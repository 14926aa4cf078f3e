/*
 * Stand-in for the content server's client SDK (in-process stand-in): the workflow engine of the in-process server
 * (job start, task activation, transitions, undo, automatic submit/update/dummy/end/sub-workflow tasks).
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSInvalidGroupException;
import com.melvaza.cssdk.access.CSInvalidUserException;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIllegalOpException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSConflictException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSUpdateResult;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.impl.FileSysHooks;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.WorkflowModel;
import com.melvaza.cssdk.impl.WorkflowModel.Comment;
import com.melvaza.cssdk.impl.WorkflowModel.Event;
import com.melvaza.cssdk.impl.WorkflowModel.Job;
import com.melvaza.cssdk.impl.WorkflowModel.Task;
import com.melvaza.cssdk.impl.WorkflowModel.Transition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * The workflow engine. Every method expects the caller to hold the server lock (synchronized on the Server).
 * Starting a job activates its start tasks; activation records TaskGoActive and then, by kind: user, group,
 * external and CGI tasks wait for a transition (an external task with a ClassName variable is a URL task: the engine
 * has the UI run it, see URLTaskRunner); submit and update tasks change files and take their first transition
 * (on failure they stay active with needsAttention set); dummy tasks pass on; end tasks end the job; sub-workflow
 * tasks start their nested job and finish when it ends. Files attached to a task pass to the successors in the same
 * area.
 */
final class Engine {
    private static final Log LOGGER = LogFactory.getLog(Engine.class);
    /** Automatic tasks activating each other deeper than this form a loop. */
    private static final int MAX_DEPTH = 200;
    /** Clients of the users automatic tasks act for, by server name and user name. */
    private static final Map<String, CSClientImpl> AGENTS = new HashMap<String, CSClientImpl>();

    private Engine() {
    }

    // ---- lookups ----

    /** The task of that id; CSObjectNotFoundException when it is gone. */
    static Task task(Server server, int id) throws CSException {
        Task t = server.workflow.tasks.get(Integer.valueOf(id));
        if (t == null) {
            throw new CSObjectNotFoundException("no such task: " + id);
        }
        return t;
    }

    /** The job of that id; CSObjectNotFoundException when it is gone. */
    static Job job(Server server, int id) throws CSException {
        Job j = server.workflow.jobs.get(Integer.valueOf(id));
        if (j == null) {
            throw new CSObjectNotFoundException("no such job: " + id);
        }
        return j;
    }

    /** Handle of task, of the class of its kind. */
    static TaskImpl handle(CSClientImpl client, Task t) {
        switch (t.kind) {
            case WorkflowModel.USER:
                return new TaskImpl.User(client, t.id);
            case WorkflowModel.GROUP:
                return new TaskImpl.Group(client, t.id);
            case WorkflowModel.EXTERNAL:
                return new TaskImpl.External(client, t.id);
            case WorkflowModel.CGI:
                return new TaskImpl.Cgi(client, t.id);
            case WorkflowModel.SUB_WORKFLOW:
                return new TaskImpl.SubWorkflow(client, t.id);
            case WorkflowModel.SUBMIT:
                return new TaskImpl.Submit(client, t.id);
            case WorkflowModel.UPDATE:
                return new TaskImpl.Update(client, t.id);
            case WorkflowModel.DUMMY:
                return new TaskImpl.Dummy(client, t.id);
            default:
                return new TaskImpl.End(client, t.id);
        }
    }

    /** True for the kinds completed by choosing a transition (user, group, external, CGI). */
    static boolean isTransitionable(Task t) {
        return t.kind == WorkflowModel.USER || t.kind == WorkflowModel.GROUP || t.kind == WorkflowModel.EXTERNAL
            || t.kind == WorkflowModel.CGI;
    }

    /** The vpath text qualified with the server name (null stays null). */
    static String qualify(Server server, String vpath) {
        return vpath == null || vpath.length() == 0 ? null : server.qualify(new CSVPath(vpath)).toString();
    }

    // ---- permission checks ----

    /** Throws CSAuthorizationException unless the client's user may perform operation on the task. */
    static void checkTask(CSClientImpl client, TaskImpl task, String operation) throws CSException {
        CSOperation op = AccessHooks.getOperation(client, operation, false);
        if (!AccessHooks.isPermitted(client, task, op)) {
            throw new CSAuthorizationException(client.getUserName() + " may not " + operation + " on task "
                                               + task.getId());
        }
    }

    /** Throws CSAuthorizationException unless the client's user may perform operation on the job. */
    static void checkJob(CSClientImpl client, JobImpl job, String operation) throws CSException {
        CSOperation op = AccessHooks.getOperation(client, operation, false);
        if (!AccessHooks.isPermitted(client, job, op)) {
            throw new CSAuthorizationException(client.getUserName() + " may not " + operation + " on job "
                                               + job.getKey());
        }
    }

    /** Throws CSInvalidUserException unless a user of that name exists. */
    static void checkUser(Server server, String user) throws CSException {
        if (user == null || server.access.getUser(user) == null) {
            throw new CSInvalidUserException("no such user: " + user);
        }
    }

    // ---- job start (population) ----

    /**
     * Creates a job from a population &lt;job&gt; element and activates its start tasks (those with
     * start="true", else the first task), which get the &lt;file path/&gt;s of the job element too. parentTask: the sub-workflow task starting it (null for a top-level job); it
     * gives the default owner and area and waits for the new job.
     */
    static Job startJob(CSClientImpl actor, Element def, Task parentTask, int depth) throws CSException {
        Server server = actor.getServer();
        String name = def.attributeValue("name");
        if (name == null || name.length() == 0) {
            throw new CSException(1, "a job needs a name");
        }
        String owner = attr(def, "owner", parentTask != null ? parentTask.job.owner : actor.getUserName());
        checkUser(server, owner);
        String creator = attr(def, "creator", owner);
        checkUser(server, creator);
        String area = qualify(server, attr(def, "area", parentTask != null ? parentTask.area : null));

        WorkflowModel model = server.workflow;
        Job job = new Job(model.newId());
        job.name = name;
        job.description = def.attributeValue("description");
        job.owner = owner;
        job.creator = creator;
        job.parentTaskId = parentTask == null ? 0 : parentTask.id;
        readVariables(def, job.variables);

        List<Element> taskDefs = new ArrayList<Element>();
        for (Iterator it = def.elementIterator("task"); it.hasNext();) {
            taskDefs.add((Element) it.next());
        }
        if (taskDefs.isEmpty()) {
            throw new CSException(1, "job " + name + " has no tasks");
        }
        for (Element td : taskDefs) {
            job.tasks.add(newTask(server, job, td, area));
        }
        for (Task t : job.tasks) {
            for (Transition tr : t.transitions) {
                for (String target : tr.targets) {
                    if (job.findTask(target) == null) {
                        throw new CSException(1, "job " + name + ": transition " + tr.name + " of task " + t.name
                                              + " leads to unknown task " + target);
                    }
                }
            }
        }

        model.jobs.put(Integer.valueOf(job.id), job);
        for (Task t : job.tasks) {
            model.tasks.put(Integer.valueOf(t.id), t);
        }
        job.active = true;
        job.activated = new Date();
        if (parentTask != null) {
            parentTask.childJobId = job.id;
        }
        List<Task> starts = new ArrayList<Task>();
        for (Task t : job.tasks) {
            if (t.start) {
                starts.add(t);
            }
        }
        if (starts.isEmpty()) {
            starts.add(job.tasks.get(0));
        }
        List<Task> activated = new ArrayList<Task>();
        for (Task t : starts) {
            readFiles(def, t.files);
            activate(actor, t, null, activated, depth + 1);
        }
        LOGGER.info("job " + job.id + " '" + job.name + "' started by " + actor.getUserName());
        return job;
    }

    /** A task from a population &lt;task&gt; element (not yet registered). */
    private static Task newTask(Server server, Job job, Element td, String jobArea) throws CSException {
        String name = td.attributeValue("name");
        if (name == null || name.length() == 0 || job.findTask(name) != null) {
            throw new CSException(1, "job " + job.name + ": each task needs a name of its own (" + name + ")");
        }
        Task t = new Task(server.workflow.newId(), job, kindOf(td.attributeValue("kind"), job.name, name));
        t.name = name;
        t.description = td.attributeValue("description");
        t.start = bool(td, "start");
        t.area = qualify(server, attr(td, "area", jobArea));
        if (t.kind == WorkflowModel.GROUP) {
            t.group = td.attributeValue("group");
            if (t.group == null || !server.access.groups.containsKey(t.group)) {
                throw new CSInvalidGroupException("task " + name + ": no such group: " + t.group);
            }
            t.owner = td.attributeValue("owner");
        } else {
            t.owner = attr(td, "owner", job.owner);
        }
        if (t.owner != null) {
            checkUser(server, t.owner);
        }
        t.readOnly = bool(td, "readonly");
        t.acquireLocks = bool(td, "acquireLocks");
        t.retainOwner = bool(td, "retainOwner");
        t.retry = bool(td, "retry");
        t.immediate = bool(td, "immediate");
        t.cgiCommand = td.attributeValue("cgi");
        t.urlParams = td.attributeValue("params");
        t.overrideConflicts = bool(td, "overrideConflicts");
        t.skipConflicts = bool(td, "skipConflicts");
        t.skipLocked = bool(td, "skipLocked");
        t.unlock = bool(td, "unlock");
        t.saveComments = bool(td, "saveComments");
        t.sourceArea = qualify(server, td.attributeValue("source"));
        t.overwriteMod = bool(td, "overwriteMod");
        t.updateDeletes = bool(td, "updateDeletes");
        t.workflowFile = td.attributeValue("workflowFile");
        t.workflowFileType = Integer.parseInt(attr(td, "workflowFileType", "1"));
        t.nestedJob = td.element("job");
        if (t.kind == WorkflowModel.CGI && t.cgiCommand == null) {
            throw new CSException(1, "CGI task " + name + " needs a cgi command");
        }
        readVariables(td, t.variables);
        readFiles(td, t.files);
        for (Iterator it = td.elementIterator("transition"); it.hasNext();) {
            Element te = (Element) it.next();
            Transition tr = new Transition(attr(te, "name", "Done"));
            String to = te.attributeValue("to");
            if (to != null) {
                for (String target : to.split(",")) {
                    if (target.trim().length() > 0) {
                        tr.targets.add(target.trim());
                    }
                }
            }
            t.transitions.add(tr);
        }
        return t;
    }

    /** Adds the area-relative path of each &lt;file path/&gt; child of e to files, once. */
    private static void readFiles(Element e, List<String> files) {
        for (Iterator it = e.elementIterator("file"); it.hasNext();) {
            String path = new CSAreaRelativePath(((Element) it.next()).attributeValue("path")).toString();
            if (path.length() > 0 && !files.contains(path)) {
                files.add(path);
            }
        }
    }

    /** Task kind code of a population kind name ("user" or "usertask", ..., "subworkflow"/"wftask"). */
    private static short kindOf(String kind, String jobName, String taskName) throws CSException {
        String k = kind == null ? "" : kind.toLowerCase(Locale.ENGLISH);
        if (k.endsWith("task")) {
            k = k.substring(0, k.length() - 4);
        }
        if ("user".equals(k)) {
            return WorkflowModel.USER;
        } else if ("group".equals(k)) {
            return WorkflowModel.GROUP;
        } else if ("external".equals(k)) {
            return WorkflowModel.EXTERNAL;
        } else if ("cgi".equals(k)) {
            return WorkflowModel.CGI;
        } else if ("wf".equals(k) || "subworkflow".equals(k)) {
            return WorkflowModel.SUB_WORKFLOW;
        } else if ("submit".equals(k)) {
            return WorkflowModel.SUBMIT;
        } else if ("update".equals(k)) {
            return WorkflowModel.UPDATE;
        } else if ("dummy".equals(k)) {
            return WorkflowModel.DUMMY;
        } else if ("end".equals(k)) {
            return WorkflowModel.END;
        }
        throw new CSException(1, "job " + jobName + ": task " + taskName + " has an unknown kind: " + kind);
    }

    private static void readVariables(Element e, Map<String, String> into) {
        for (Iterator it = e.elementIterator("variable"); it.hasNext();) {
            Element v = (Element) it.next();
            if (v.attributeValue("name") != null) {
                into.put(v.attributeValue("name"), attr(v, "value", v.getText()));
            }
        }
    }

    private static String attr(Element e, String name, String dflt) {
        String v = e.attributeValue(name);
        return v == null || v.length() == 0 ? dflt : v;
    }

    private static boolean bool(Element e, String name) {
        String v = e.attributeValue(name);
        return v != null && ("true".equalsIgnoreCase(v) || "t".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v));
    }

    // ---- activation, completion ----

    /**
     * Activates t (coming from task from, null at job start) unless it is active or its job has ended, and runs it if
     * it is automatic. Every task that becomes active is appended to activated.
     */
    static void activate(CSClientImpl actor, Task t, Task from, List<Task> activated, int depth) throws CSException {
        if (!t.job.active || t.active) {
            return;
        }
        if (depth > MAX_DEPTH) {
            throw new CSIllegalOpException("job " + t.job.id + " loops through automatic tasks at task " + t.name);
        }
        if (from != null && from.area != null && from.area.equals(t.area)) {
            for (String f : from.files) {
                if (!t.files.contains(f)) {
                    t.files.add(f);
                }
            }
        }
        if (t.kind == WorkflowModel.GROUP && !t.retainOwner && t.activated != null) {
            t.owner = null;
        }
        if (isTransitionable(t) && t.acquireLocks && !acquireLocks(actor.getServer(), t)) {
            t.tryingToLock = true;
            return;
        }
        t.tryingToLock = false;
        t.active = true;
        t.activated = new Date();
        t.needsAttention = null;
        t.undoTargets = null;
        t.job.events.add(new Event("TaskGoActive", actor.getUserName(), t, from, null));
        activated.add(t);
        switch (t.kind) {
            case WorkflowModel.DUMMY:
                complete(actor, t, t.transitions.isEmpty() ? -1 : 0, activated, depth);
                break;
            case WorkflowModel.END:
                endJob(actor, t.job, activated, depth);
                break;
            case WorkflowModel.SUBMIT:
            case WorkflowModel.UPDATE:
                if (runChange(actor.getServer(), t, false)) {
                    complete(actor, t, t.transitions.isEmpty() ? -1 : 0, activated, depth);
                }
                break;
            case WorkflowModel.SUB_WORKFLOW:
                if (t.nestedJob != null) {
                    startJob(actor, t.nestedJob, t, depth);
                }
                break;
            case WorkflowModel.EXTERNAL:
                if (t.variables.containsKey(URLTaskRunner.CLASS_NAME)) {
                    URLTaskRunner.start(actor.getServer(), t);
                }
                break;
            default:
                break;
        }
    }

    /** Deactivates t (recording TaskInactivate) and activates the targets of its transition index (-1 = none). */
    static void complete(CSClientImpl actor, Task t, int index, List<Task> activated, int depth)
        throws CSException {
        List<Task> targets = targets(t, index);
        deactivate(actor.getUserName(), t);
        for (Task target : targets) {
            activate(actor, target, t, activated, depth + 1);
        }
    }

    /** The successor tasks of t's transition index (none for -1). */
    static List<Task> targets(Task t, int index) {
        List<Task> result = new ArrayList<Task>();
        if (index >= 0 && index < t.transitions.size()) {
            for (String name : t.transitions.get(index).targets) {
                Task target = t.job.findTask(name);
                if (target != null) {
                    result.add(target);
                }
            }
        }
        return result;
    }

    /**
     * The transition of a transitionable task chosen by the actor: adds the comment, records ChooseTransition (args[0]
     * = index), deactivates the task and activates the successors. Returns the first task made active that still is,
     * or null. The choice stays undoable while every successor it activated is active.
     */
    static Task choose(CSClientImpl actor, Task t, int index, String comment) throws CSException {
        if (comment != null && comment.length() > 0) {
            t.comments.add(new Comment(actor.getUserName(), new Date(), t.id, comment));
        }
        t.job.events.add(new Event("ChooseTransition", actor.getUserName(), t, null,
                                   new String[] {String.valueOf(index)}));
        List<Task> targets = targets(t, index);
        List<Task> activated = new ArrayList<Task>();
        complete(actor, t, index, activated, 0);
        boolean undoable = !targets.isEmpty() && (t.kind == WorkflowModel.USER || t.kind == WorkflowModel.GROUP);
        List<Integer> ids = new ArrayList<Integer>();
        for (Task target : targets) {
            undoable &= target.active && activated.contains(target);
            ids.add(Integer.valueOf(target.id));
        }
        t.undoTargets = undoable ? ids : null;
        retryWaiting(actor.getServer());
        for (Task a : activated) {
            if (a.active) {
                return a;
            }
        }
        return null;
    }

    /** Reverses the last choice of t (see isUndoable): reactivates t, deactivates the successors it activated. */
    static void undo(CSClientImpl actor, Task t) throws CSException {
        if (!isUndoable(t)) {
            throw new CSIllegalOpException("the last transition of task " + t.id + " can no longer be undone");
        }
        List<Integer> ids = t.undoTargets;
        t.undoTargets = null;
        t.job.events.add(new Event("TaskUndoChoice", actor.getUserName(), t, null, null));
        for (Integer id : ids) {
            Task target = actor.getServer().workflow.tasks.get(id);
            if (target != null && target.active) {
                deactivate(actor.getUserName(), target);
            }
        }
        t.active = true;
        t.activated = new Date();
        t.job.events.add(new Event("TaskGoActive", actor.getUserName(), t, null, null));
    }

    /** The last transition of t may still be undone: t is inactive and every successor it activated is active. */
    static boolean isUndoable(Task t) {
        if (t.active || t.undoTargets == null || !t.job.active) {
            return false;
        }
        for (Task other : t.job.tasks) {
            if (t.undoTargets.contains(Integer.valueOf(other.id)) && !other.active) {
                return false;
            }
        }
        return true;
    }

    /** t is active and the nested job its sub-workflow task started has not ended. */
    static boolean isWaitingForJob(Server server, Task t) {
        Job child = t.childJobId == 0 ? null : server.workflow.jobs.get(Integer.valueOf(t.childJobId));
        return t.active && child != null && child.active;
    }

    /** Makes t inactive (recording TaskInactivate); choices that activated t can no longer be undone. */
    static void deactivate(String user, Task t) {
        boolean wasActive = t.active;
        t.active = false;
        t.tryingToLock = false;
        if (wasActive) {
            t.job.events.add(new Event("TaskInactivate", user, t, null, null));
        }
        for (Task other : t.job.tasks) {
            if (other.undoTargets != null && other.undoTargets.contains(Integer.valueOf(t.id))) {
                other.undoTargets = null;
            }
        }
    }

    /**
     * Ends job: every task inactive, the job inactive; the sub-workflow task waiting for it (if any) finishes and takes
     * its first transition.
     */
    static void endJob(CSClientImpl actor, Job job, List<Task> activated, int depth) throws CSException {
        for (Task t : job.tasks) {
            if (t.active || t.tryingToLock) {
                deactivate(actor.getUserName(), t);
            }
        }
        job.active = false;
        job.events.add(new Event("JobEnd", actor.getUserName(), null, null, null));
        LOGGER.info("job " + job.id + " '" + job.name + "' ended");
        Task parent = job.parentTaskId == 0 ? null : actor.getServer().workflow.tasks.get(
            Integer.valueOf(job.parentTaskId));
        if (parent != null && parent.active && parent.childJobId == job.id) {
            parent.childJobId = 0;
            complete(actor, parent, parent.transitions.isEmpty() ? -1 : 0, activated, depth + 1);
        }
    }

    /** Removes job, its tasks and the jobs its sub-workflow tasks started (running or ended) from the model. */
    static void remove(Server server, Job job) {
        List<Job> children = new ArrayList<Job>();
        for (Task t : job.tasks) {
            server.workflow.tasks.remove(Integer.valueOf(t.id));
            for (Job other : server.workflow.jobs.values()) {
                if (other.parentTaskId == t.id) {
                    children.add(other);
                }
            }
        }
        server.workflow.jobs.remove(Integer.valueOf(job.id));
        job.active = false;
        for (Job child : children) {
            remove(server, child);
        }
    }

    // ---- automatic work ----

    /** A client of user for the work automatic tasks do on the user's behalf (kept while its session lasts). */
    static CSClientImpl agent(Server server, String user) {
        String key = server.getName() + "\u0000" + user;
        synchronized (AGENTS) {
            CSClientImpl c = AGENTS.get(key);
            if (c == null || !c.isValid()) {
                c = server.newClient(server.openSession(user, ""), Locale.getDefault(), "");
                AGENTS.put(key, c);
            }
            return c;
        }
    }

    /** The user an automatic step of t acts for: its owner, else the job owner. */
    static String actingUser(Task t) {
        return t.owner != null ? t.owner : t.job.owner;
    }

    /**
     * Runs the submit or update of t as its acting user. True on success (needsAttention cleared); on failure sets
     * needsAttention ("conflicts", "submiterror", "updateerror") and returns false, or throws the failure when retry.
     */
    static boolean runChange(Server server, Task t, boolean retry) throws CSException {
        CSClientImpl agent = agent(server, actingUser(t));
        try {
            if (t.area == null) {
                throw new CSObjectNotFoundException("task " + t.id + " has no area");
            }
            CSAreaRelativePath[] paths = paths(t.files);
            if (t.kind == WorkflowModel.SUBMIT) {
                int flags = (t.overrideConflicts ? FileSysHooks.SUBMIT_OVERRIDE_CONFLICTS : 0)
                    | (t.skipConflicts ? FileSysHooks.SUBMIT_SKIP_CONFLICTS : 0)
                    | (t.skipLocked ? FileSysHooks.SUBMIT_SKIP_LOCKED : 0)
                    | (t.unlock ? FileSysHooks.SUBMIT_UNLOCK : 0);
                FileSysHooks.submit(agent, new CSVPath(t.area), paths, submitComment(t),
                                    t.saveComments ? fileComments(t) : null, flags);
            } else {
                CSUpdateResult result = FileSysHooks.update(agent, new CSVPath(t.area), paths.length == 0 ? null : paths,
                                                            t.sourceArea == null ? null : new CSVPath(t.sourceArea),
                                                            t.overwriteMod ? 3 : 0, t.updateDeletes, t.acquireLocks);
                CSFileCmpResult[] skipped = result == null ? null : result.getResultOfUpdate();
                if (skipped != null && skipped.length > 0) {
                    throw new CSConflictException(skipped.length + " file(s) not updated: they conflict with "
                                                  + "changes in " + t.area);
                }
            }
            t.needsAttention = null;
            return true;
        } catch (CSConflictException e) {
            t.needsAttention = "conflicts";
            LOGGER.info("task " + t.id + " '" + t.name + "': " + e.getMessage());
            if (retry) {
                throw e;
            }
        } catch (CSException e) {
            t.needsAttention = t.kind == WorkflowModel.SUBMIT ? "submiterror" : "updateerror";
            LOGGER.warn("task " + t.id + " '" + t.name + "' failed", e);
            if (retry) {
                throw e;
            }
        }
        return false;
    }

    /** Submit comment: with saveComments the job's comments (oldest first), else the job description or name. */
    private static String submitComment(Task t) {
        if (t.saveComments) {
            StringBuilder sb = new StringBuilder();
            for (Comment c : allComments(t.job)) {
                sb.append(sb.length() > 0 ? "\n" : "").append(c.creator).append(": ").append(c.text);
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
        }
        return t.job.description != null && t.job.description.length() > 0 ? t.job.description : t.job.name;
    }

    /** Per-file comments of all tasks of t's job in t's area, by path text. */
    private static Map<String, String> fileComments(Task t) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Task other : t.job.tasks) {
            if (other.area == null || !other.area.equals(t.area)) {
                continue;
            }
            for (Map.Entry<String, List<Comment>> e : other.fileComments.entrySet()) {
                for (Comment c : e.getValue()) {
                    String old = result.get(e.getKey());
                    result.put(e.getKey(), old == null ? c.text : old + "\n" + c.text);
                }
            }
        }
        return result;
    }

    /** Job comments and the comments of all its tasks, oldest first. */
    static List<Comment> allComments(Job job) {
        List<Comment> all = new ArrayList<Comment>(job.comments);
        for (Task t : job.tasks) {
            all.addAll(t.comments);
        }
        Collections.sort(all, new Comparator<Comment>() {
            public int compare(Comment a, Comment b) {
                return a.date.compareTo(b.date);
            }
        });
        return all;
    }

    static CSAreaRelativePath[] paths(List<String> files) {
        CSAreaRelativePath[] paths = new CSAreaRelativePath[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = new CSAreaRelativePath(files.get(i));
        }
        return paths;
    }

    /**
     * Locks the attached files of t in its workarea for its acting user. False when a file is locked by someone else
     * (or a lock fails): the task then waits, trying to lock.
     */
    static boolean acquireLocks(Server server, Task t) throws CSException {
        String user = actingUser(t);
        CSClientImpl agent = agent(server, user);
        CSNode node = t.area == null ? null : FileSysHooks.lookup(agent, new CSVPath(t.area));
        if (!(node instanceof CSWorkarea)) {
            return true;
        }
        CSWorkarea wa = (CSWorkarea) node;
        List<CSPathCommentPair> toLock = new ArrayList<CSPathCommentPair>();
        for (String path : t.files) {
            CSFile f = wa.getFile(new CSAreaRelativePath(path));
            if (f == null || f.getKind() == 2 || f.getKind() == 3) {
                continue;
            }
            if (f.isLocked()) {
                if (!user.equals(f.getLockOwner().getName())) {
                    return false;
                }
            } else {
                toLock.add(new CSPathCommentPair(new CSAreaRelativePath(path), "locked for task " + t.id));
            }
        }
        if (!toLock.isEmpty()) {
            CSPathStatus[] status = wa.lockFiles(toLock.toArray(new CSPathCommentPair[toLock.size()]));
            for (CSPathStatus s : status) {
                if (s.getPrimaryStatusCode() != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Tries again to activate the tasks waiting for locks (their files may have been unlocked since). */
    static void retryWaiting(Server server) throws CSException {
        List<Task> waiting = new ArrayList<Task>();
        for (Task t : server.workflow.tasks.values()) {
            if (t.tryingToLock && t.job.active) {
                waiting.add(t);
            }
        }
        for (Task t : waiting) {
            t.tryingToLock = false;
            activate(agent(server, actingUser(t)), t, null, new ArrayList<Task>(), 0);
        }
    }

    /** Kind code as the task-type word of the queries: usertask, grouptask, ..., wftask, endtask. */
    static String typeName(short kind) {
        switch (kind) {
            case WorkflowModel.USER:
                return "usertask";
            case WorkflowModel.GROUP:
                return "grouptask";
            case WorkflowModel.EXTERNAL:
                return "externaltask";
            case WorkflowModel.CGI:
                return "cgitask";
            case WorkflowModel.SUB_WORKFLOW:
                return "wftask";
            case WorkflowModel.SUBMIT:
                return "submittask";
            case WorkflowModel.UPDATE:
                return "updatetask";
            case WorkflowModel.DUMMY:
                return "dummytask";
            default:
                return "endtask";
        }
    }

    /** Kind code as the upper-case word of CSTask.getKindName(). */
    static String kindName(short kind) {
        switch (kind) {
            case WorkflowModel.USER:
                return "USER";
            case WorkflowModel.GROUP:
                return "GROUP";
            case WorkflowModel.EXTERNAL:
                return "EXTERNAL";
            case WorkflowModel.CGI:
                return "CGI";
            case WorkflowModel.SUB_WORKFLOW:
                return "SUB_WORKFLOW";
            case WorkflowModel.SUBMIT:
                return "SUBMIT";
            case WorkflowModel.UPDATE:
                return "UPDATE";
            case WorkflowModel.DUMMY:
                return "DUMMY";
            default:
                return "END";
        }
    }
}
