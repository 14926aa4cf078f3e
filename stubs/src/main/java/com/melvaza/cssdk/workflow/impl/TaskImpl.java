/*
 * Stand-in for the content server's client SDK (in-process stand-in): handles of workflow tasks, one class per task
 * kind (CSUserTask, CSGroupTask, CSExternalTask, CSCGITask, CSSubWorkflowTask, CSSubmitTask, CSUpdateTask,
 * CSDummyTask, CSEndTask).
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIllegalOpException;
import com.melvaza.cssdk.common.CSNameValuePair;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.common.xml.ElementableUtils;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.impl.FileSysHooks;
import com.melvaza.cssdk.impl.Handle;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.WorkflowModel;
import com.melvaza.cssdk.impl.WorkflowModel.Comment;
import com.melvaza.cssdk.impl.WorkflowModel.Task;
import com.melvaza.cssdk.workflow.CSCGITask;
import com.melvaza.cssdk.workflow.CSComment;
import com.melvaza.cssdk.workflow.CSDummyTask;
import com.melvaza.cssdk.workflow.CSEndTask;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSGroupTask;
import com.melvaza.cssdk.workflow.CSInactiveTaskException;
import com.melvaza.cssdk.workflow.CSSubWorkflowTask;
import com.melvaza.cssdk.workflow.CSSubmitTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSUpdateTask;
import com.melvaza.cssdk.workflow.CSUserTask;
import com.melvaza.cssdk.workflow.CSWorkflow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Handle of a task (key: the task id). Holds the members of CSTask and of every task sub-interface; each kind's class
 * declares the interface of its kind, so callers' instanceof tests see the kind. Reads and writes go to the
 * {@link WorkflowModel} under the server lock; writes are checked with AccessHooks.isPermitted(client, task, op):
 * TransitionTask, AttachToTask, DetachFromTask, AddTaskComment, ModifyTaskProperties, ChangeTaskOwner or
 * TakeGroupTask, ReturnGroupTask, TakeBackTask (undo), RetryTask.
 */
public abstract class TaskImpl extends Handle implements CSTask {
    private final int id;

    /** Handle of task id, seen through client. */
    protected TaskImpl(CSClientImpl client, int id) {
        super(client, String.valueOf(id));
        this.id = id;
    }

    /** All task kinds share one key space. */
    protected String domain() {
        return "task";
    }

    /** The task's model data; CSObjectNotFoundException when gone. Call under the server lock. */
    protected final Task data() throws CSException {
        checkSession();
        return Engine.task(getServer(), id);
    }

    /** The model data of an active task; CSInactiveTaskException when it is not active. */
    private Task activeData() throws CSException {
        Task t = data();
        if (!t.active) {
            throw new CSInactiveTaskException("task " + id + " (" + t.name + ") is not active");
        }
        return t;
    }

    private void check(String operation) throws CSException {
        Engine.checkTask(getClient(), this, operation);
    }

    /** True while the task exists. */
    public boolean isValid() {
        synchronized (getServer()) {
            return getServer().workflow.tasks.containsKey(Integer.valueOf(id));
        }
    }

    /** No cached state: nothing to drop. */
    public void invalidateCache() {
    }

    /** Task id, unique across jobs. */
    public int getId() {
        return id;
    }

    /** Task name from the job definition. */
    public String getName() throws CSException {
        synchronized (getServer()) {
            return data().name;
        }
    }

    /** Renames. */
    public void setName(String name) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            if (name == null || name.length() == 0) {
                throw new CSIllegalOpException("a task needs a name");
            }
            t.name = name;
        }
    }

    /** Description. */
    public String getDescription() throws CSException {
        synchronized (getServer()) {
            return data().description;
        }
    }

    /** Updates description. */
    public void setDescription(String description) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.description = description;
        }
    }

    /** 1 user, 2 group, 3 external, 4 CGI, 5 sub-workflow, 6 submit, 7 update, 9 dummy, 10 end. */
    public short getKind() throws CSException {
        synchronized (getServer()) {
            return data().kind;
        }
    }

    /** Kind as upper-case word, e.g. "EXTERNAL". */
    public String getKindName() throws CSException {
        return Engine.kindName(getKind());
    }

    /** Owning job. */
    public CSWorkflow getWorkflow() throws CSException {
        return new JobImpl(getClient(), getWorkflowId());
    }

    /** Id of the owning job. */
    public int getWorkflowId() throws CSException {
        synchronized (getServer()) {
            return data().job.id;
        }
    }

    /** Current owner; a group task nobody has taken gives the pseudo user "&lt;no user&gt;". */
    public CSUser getOwner() throws CSException {
        synchronized (getServer()) {
            return AccessHooks.user(getClient(), data().ownerName());
        }
    }

    /**
     * Reassigns: a member of a group task's group takes the untaken task for himself (TakeGroupTask); any other
     * change needs ChangeTaskOwner. CSInvalidUserException for an unknown user.
     */
    public void setOwner(CSUser owner) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            String name = owner == null ? null : owner.getName();
            Engine.checkUser(getServer(), name);
            boolean take = t.kind == WorkflowModel.GROUP && t.owner == null
                && name.equals(getClient().getUserName())
                && AccessHooks.isMember(getServer(), name, t.group);
            check(take ? "TakeGroupTask" : "ChangeTaskOwner");
            t.owner = name;
        }
    }

    /** Task is currently active in its job. */
    public boolean isActive() throws CSException {
        synchronized (getServer()) {
            return data().active;
        }
    }

    /** When it last became active (null if never). */
    public Date getActivationDate() throws CSException {
        synchronized (getServer()) {
            Date d = data().activated;
            return d == null ? null : new Date(d.getTime());
        }
    }

    /** Area the task works in (null when it has none or the area is gone). */
    public CSArea getArea() throws CSException {
        String area;
        synchronized (getServer()) {
            area = data().area;
        }
        return area(area);
    }

    /** Changes the area. */
    public void setArea(CSArea area) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.area = area == null ? null : getServer().qualify(area.getVPath()).toString();
        }
    }

    /** Attached files (paths in the task area), in attach order. */
    public CSAreaRelativePath[] getFiles() throws CSException {
        synchronized (getServer()) {
            return Engine.paths(data().files);
        }
    }

    /**
     * Attaches; one status per path: 0/0 attached, 0/17 already attached, 3/3 no such file in the task area.
     */
    public CSPathStatus[] attachFiles(CSAreaRelativePath[] paths) throws CSException {
        String area;
        synchronized (getServer()) {
            area = data().area;
            check("AttachToTask");
        }
        CSPathStatus[] result = new CSPathStatus[paths == null ? 0 : paths.length];
        for (int i = 0; i < result.length; i++) {
            String path = new CSAreaRelativePath(paths[i] == null ? null : paths[i].toString()).toString();
            CSNode node = area == null || path.length() == 0 ? null
                : FileSysHooks.lookup(getClient(), new CSVPath(area).concat(path));
            synchronized (getServer()) {
                Task t = data();
                if (t.files.contains(path)) {
                    result[i] = new PathStatusImpl(paths[i], 0, 17, "already attached");
                } else if (!(node instanceof CSFile)) {
                    result[i] = new PathStatusImpl(paths[i], 3, 3, "no such file in " + area);
                } else {
                    t.files.add(path);
                    result[i] = new PathStatusImpl(paths[i], 0, 0, "attached");
                }
            }
        }
        return result;
    }

    /** Detaches; one status per path: 0 detached, 3 not attached. */
    public CSPathStatus[] detachFiles(CSAreaRelativePath[] paths) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("DetachFromTask");
            CSPathStatus[] result = new CSPathStatus[paths == null ? 0 : paths.length];
            for (int i = 0; i < result.length; i++) {
                String path = new CSAreaRelativePath(paths[i] == null ? null : paths[i].toString()).toString();
                if (t.files.remove(path)) {
                    result[i] = new PathStatusImpl(paths[i], 0, 0, "detached");
                } else {
                    result[i] = new PathStatusImpl(paths[i], 3, 0, "not attached");
                }
            }
            return result;
        }
    }

    /** Task comment by the caller (also shown on the job); the task must be active. */
    public void addComment(String comment) throws CSException {
        synchronized (getServer()) {
            Task t = activeData();
            check("AddTaskComment");
            t.comments.add(new Comment(getClient().getUserName(), new Date(), id, comment));
        }
    }

    /** Task comments, oldest first. */
    public CSComment[] getComments() throws CSException {
        synchronized (getServer()) {
            return CommentImpl.of(data().comments);
        }
    }

    /** Comment on one attached file by the caller; the task must be active and the file attached. */
    public void addFileComment(CSAreaRelativePath path, String comment) throws CSException {
        synchronized (getServer()) {
            Task t = activeData();
            check("AddTaskComment");
            String p = new CSAreaRelativePath(path == null ? null : path.toString()).toString();
            if (!t.files.contains(p)) {
                throw new CSObjectNotFoundException(p + " is not attached to task " + id);
            }
            List<Comment> list = t.fileComments.get(p);
            if (list == null) {
                list = new ArrayList<Comment>();
                t.fileComments.put(p, list);
            }
            list.add(new Comment(getClient().getUserName(), new Date(), id, comment));
        }
    }

    /** Comments on that file (empty when the file is not in the task area or has none). */
    public CSComment[] getFileComments(CSFile file) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            CSVPath vpath = file == null ? null : getServer().qualify(file.getVPath());
            if (vpath == null || t.area == null || vpath.getArea() == null
                || !vpath.getArea().toString().equals(t.area)) {
                return new CSComment[0];
            }
            List<Comment> list = t.fileComments.get(vpath.getAreaRelativePath().toString());
            return CommentImpl.of(list == null ? new ArrayList<Comment>() : list);
        }
    }

    /** Task variable or null. */
    public String getVariable(String name) throws CSException {
        synchronized (getServer()) {
            return data().variables.get(name);
        }
    }

    /** Sets a task variable (null value removes it): ModifyTaskProperties, or the caller owns the active task. */
    public void setVariable(String name, String value) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            if (!t.active || !getClient().getUserName().equals(t.owner)) {
                check("ModifyTaskProperties");
            }
            if (value == null) {
                t.variables.remove(name);
            } else {
                t.variables.put(name, value);
            }
        }
    }

    /** Task variables (null = all; missing names skipped), for external and CGI tasks. */
    public CSNameValuePair[] getVariables(String[] names) throws CSException {
        synchronized (getServer()) {
            Map<String, String> vars = data().variables;
            List<CSNameValuePair> result = new ArrayList<CSNameValuePair>();
            if (names == null) {
                for (Map.Entry<String, String> e : vars.entrySet()) {
                    result.add(new CSNameValuePair(e.getKey(), e.getValue()));
                }
            } else {
                for (String n : names) {
                    if (vars.containsKey(n)) {
                        result.add(new CSNameValuePair(n, vars.get(n)));
                    }
                }
            }
            return result.toArray(new CSNameValuePair[result.size()]);
        }
    }

    /** Null, "submiterror", "updateerror" or "conflicts". */
    public String getNeedsAttention() throws CSException {
        synchronized (getServer()) {
            return data().needsAttention;
        }
    }

    /** 0 none, 1 absolute, 2 relative. */
    public int getTimeoutType() throws CSException {
        synchronized (getServer()) {
            return data().timeoutType;
        }
    }

    /** Absolute timeout (type 1), else null. */
    public Date getAbsoluteTimeout() throws CSException {
        synchronized (getServer()) {
            Task t = data();
            return t.timeoutType == 1 && t.absoluteTimeout != null ? new Date(t.absoluteTimeout.getTime()) : null;
        }
    }

    /** Minutes after activation (type 2), else 0. */
    public int getRelativeTimeout() throws CSException {
        synchronized (getServer()) {
            Task t = data();
            return t.timeoutType == 2 ? t.relativeTimeout : 0;
        }
    }

    /** Absolute timeout (null = none). */
    public void setTimeout(Date when) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.timeoutType = when == null ? 0 : 1;
            t.absoluteTimeout = when == null ? null : new Date(when.getTime());
            t.relativeTimeout = 0;
        }
    }

    /** Relative timeout in minutes (&lt;= 0 = none). */
    public void setTimeout(int minutes) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.timeoutType = minutes > 0 ? 2 : 0;
            t.relativeTimeout = Math.max(minutes, 0);
            t.absoluteTimeout = null;
        }
    }

    /** Caller may perform operation on this task (AccessHooks). */
    public boolean isPermitted(CSOperation operation) throws CSException {
        synchronized (getServer()) {
            data();
            return AccessHooks.isPermitted(getClient(), this, operation);
        }
    }

    /**
     * &lt;elementName id name kind kindName owner description active activationDate areaVPath workflowId&gt;, with
     * OPTIONS_RECURSIVE_ALL (1) also &lt;files&gt;&lt;file path/&gt;, &lt;comments&gt;&lt;comment/&gt; and
     * &lt;variables&gt;&lt;variable name value/&gt;.
     */
    public Element toElement(String elementName, int options) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            Element e = DocumentHelper.createElement(elementName);
            e.addAttribute("id", String.valueOf(t.id));
            e.addAttribute("name", t.name);
            e.addAttribute("kind", String.valueOf(t.kind));
            e.addAttribute("kindName", Engine.kindName(t.kind));
            e.addAttribute("owner", t.ownerName());
            if (t.description != null) {
                e.addAttribute("description", t.description);
            }
            e.addAttribute("active", String.valueOf(t.active));
            if (t.activated != null) {
                e.addAttribute("activationDate", isoDate(t.activated));
            }
            if (t.area != null) {
                e.addAttribute("areaVPath", t.area);
            }
            e.addAttribute("workflowId", String.valueOf(t.job.id));
            if ((options & ElementableUtils.OPTIONS_RECURSIVE_ALL) != 0) {
                Element files = e.addElement("files");
                for (String f : t.files) {
                    files.addElement("file").addAttribute("path", f);
                }
                Element comments = e.addElement("comments");
                for (CSComment c : CommentImpl.of(t.comments)) {
                    comments.add(c.toElement());
                }
                Element vars = e.addElement("variables");
                for (Map.Entry<String, String> v : t.variables.entrySet()) {
                    vars.addElement("variable").addAttribute("name", v.getKey()).addAttribute("value", v.getValue());
                }
            }
            return e;
        }
    }

    /** ISO-8601 text of a date (as ElementableUtils writes dates). */
    static String isoDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date);
    }

    /** Area handle of an area vpath (null for none or when the area is gone). */
    private CSArea area(String vpath) throws CSException {
        if (vpath == null) {
            return null;
        }
        CSNode node = FileSysHooks.lookup(getClient(), new CSVPath(vpath));
        return node instanceof CSArea ? (CSArea) node : null;
    }

    // ---- CSTransitionableTask ----

    /** Names of outgoing transitions in definition order. */
    public String[] getTransitions() throws CSException {
        synchronized (getServer()) {
            Task t = data();
            String[] names = new String[t.transitions.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = t.transitions.get(i).name;
            }
            return names;
        }
    }

    /**
     * Completes the task by the named transition (see Engine.choose); CSInactiveTaskException if not active, CSException
     * for an unknown transition.
     */
    public CSTask chooseTransition(String transition, String comment) throws CSException {
        synchronized (getServer()) {
            Task t = activeData();
            check("TransitionTask");
            int index = t.transitionIndex(transition);
            if (index < 0) {
                throw new CSException(1, "task " + id + " (" + t.name + ") has no transition " + transition);
            }
            Task next = Engine.choose(getClient(), t, index, comment);
            return next == null ? null : Engine.handle(getClient(), next);
        }
    }

    /** Files may not be modified while active. */
    public boolean isReadOnly() throws CSException {
        synchronized (getServer()) {
            return data().readOnly;
        }
    }

    /** Flag. */
    public void setReadOnly(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.readOnly = flag;
        }
    }

    /** Lock attached files on activation (update tasks: lock updated files). */
    public boolean isAcquireLocksSet() throws CSException {
        synchronized (getServer()) {
            return data().acquireLocks;
        }
    }

    /** Flag. */
    public void setAcquireLocks(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.acquireLocks = flag;
        }
    }

    // ---- CSUserTask, CSGroupTask ----

    /** The last transition may still be undone (inactive, every successor it activated still active). */
    public boolean isUndoable() throws CSException {
        synchronized (getServer()) {
            return Engine.isUndoable(data());
        }
    }

    /** Reactivates this task, deactivates the successors of its last choice, records TaskUndoChoice. */
    public void undoTransition() throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("TakeBackTask");
            Engine.undo(getClient(), t);
        }
    }

    /** Un-takes the group task owned by user (owner back to "&lt;no user&gt;"). */
    public void releaseOwnership(CSUser user) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            if (t.owner == null || user == null || !t.owner.equals(user.getName())) {
                throw new CSIllegalOpException("task " + id + " is not owned by " + (user == null ? null
                    : user.getName()));
            }
            check("ReturnGroupTask");
            t.owner = null;
        }
    }

    /** Keep owner on reactivation. */
    public boolean isRetainOwnerSet() throws CSException {
        synchronized (getServer()) {
            return data().retainOwner;
        }
    }

    /** Flag. */
    public void setRetainOwner(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.retainOwner = flag;
        }
    }

    // ---- CSExternalTask, CSCGITask ----

    /** Re-run the external program after failure. */
    public boolean isRetrySet() throws CSException {
        synchronized (getServer()) {
            return data().retry;
        }
    }

    /** Flag. */
    public void setRetry(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.retry = flag;
        }
    }

    /** URL/command of the CGI program. */
    public String getCGICommand() throws CSException {
        synchronized (getServer()) {
            return data().cgiCommand;
        }
    }

    /** Start the CGI as soon as the task becomes active. */
    public boolean isImmediate() throws CSException {
        synchronized (getServer()) {
            return data().immediate;
        }
    }

    /** Flag. */
    public void setImmediate(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.immediate = flag;
        }
    }

    // ---- CSSubWorkflowTask ----

    /** Path of the nested job definition. */
    public String getWorkflowFilePath() throws CSException {
        synchronized (getServer()) {
            return data().workflowFile;
        }
    }

    /** 1 job template file, 2 workflow model. */
    public int getWorkflowFileType() throws CSException {
        synchronized (getServer()) {
            return data().workflowFileType;
        }
    }

    /** Nested job started and not finished. */
    public boolean isWaitingForJob() throws CSException {
        synchronized (getServer()) {
            return Engine.isWaitingForJob(getServer(), data());
        }
    }

    // ---- CSSubmitTask, CSUpdateTask ----

    /**
     * Re-runs the submit (or update) of an active task that failed; on success the task takes its first transition,
     * else the failure is thrown (CSConflictException for conflicts) and needsAttention says why.
     */
    public void retry() throws CSException {
        synchronized (getServer()) {
            Task t = activeData();
            check("RetryTask");
            Server server = getServer();
            if (Engine.runChange(server, t, true)) {
                Engine.complete(getClient(), t, t.transitions.isEmpty() ? -1 : 0, new ArrayList<Task>(), 0);
                Engine.retryWaiting(server);
            }
        }
    }

    /** Submit even if staging is newer. */
    public boolean isOverrideConflictsSet() throws CSException {
        synchronized (getServer()) {
            return data().overrideConflicts;
        }
    }

    /** Flag (ModifyTaskProperties or RetryTask). */
    public void setOverrideConflicts(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            checkModifyOrRetry();
            t.overrideConflicts = flag;
        }
    }

    /** Leave conflicting files out. */
    public boolean isSkipConflictsSet() throws CSException {
        synchronized (getServer()) {
            return data().skipConflicts;
        }
    }

    /** Flag. */
    public void setSkipConflicts(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.skipConflicts = flag;
        }
    }

    /** Leave files locked by others out. */
    public boolean isSkipLockedSet() throws CSException {
        synchronized (getServer()) {
            return data().skipLocked;
        }
    }

    /** Flag. */
    public void setSkipLocked(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.skipLocked = flag;
        }
    }

    /** Unlock files after submit. */
    public boolean isUnlockSet() throws CSException {
        synchronized (getServer()) {
            return data().unlock;
        }
    }

    /** Flag. */
    public void setUnlock(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.unlock = flag;
        }
    }

    /** Copy the job's comments into the submit record. */
    public boolean isSaveCommentsSet() throws CSException {
        synchronized (getServer()) {
            return data().saveComments;
        }
    }

    /** Flag. */
    public void setSaveComments(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            check("ModifyTaskProperties");
            t.saveComments = flag;
        }
    }

    /** Area copied from (the branch's staging when none is named). */
    public CSArea getSourceArea() throws CSException {
        String source;
        synchronized (getServer()) {
            Task t = data();
            source = t.sourceArea;
            if (source == null && t.area != null) {
                CSVPath branch = new CSVPath(t.area).getBranch();
                source = branch == null ? null : branch.concat("STAGING").toString();
            }
        }
        return area(source);
    }

    /** Overwrite modified files. */
    public boolean isOverwriteModSet() throws CSException {
        synchronized (getServer()) {
            return data().overwriteMod;
        }
    }

    /** Flag (ModifyTaskProperties or RetryTask). */
    public void setOverwriteMod(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            checkModifyOrRetry();
            t.overwriteMod = flag;
        }
    }

    /** Propagate deletions. */
    public boolean isUpdateDeletesSet() throws CSException {
        synchronized (getServer()) {
            return data().updateDeletes;
        }
    }

    /** Flag (ModifyTaskProperties or RetryTask). */
    public void setUpdateDeletes(boolean flag) throws CSException {
        synchronized (getServer()) {
            Task t = data();
            checkModifyOrRetry();
            t.updateDeletes = flag;
        }
    }

    /** The retry flags may be set by whoever may modify the task or retry it (workflow/task/RetrySubmitCommand). */
    private void checkModifyOrRetry() throws CSException {
        CSOperation retry = AccessHooks.getOperation(getClient(), "RetryTask", false);
        if (!AccessHooks.isPermitted(getClient(), this, retry)) {
            check("ModifyTaskProperties");
        }
    }

    // ---- the kinds ----

    /** A user task. */
    public static class User extends TaskImpl implements CSUserTask {
        /** Handle of user task id. */
        public User(CSClientImpl client, int id) {
            super(client, id);
        }
    }

    /** A group task. */
    public static class Group extends TaskImpl implements CSGroupTask {
        /** Handle of group task id. */
        public Group(CSClientImpl client, int id) {
            super(client, id);
        }
    }

    /** An external task (run by a program, e.g. a URL task class of the UI). */
    public static class External extends TaskImpl implements CSExternalTask {
        /** Handle of external task id. */
        public External(CSClientImpl client, int id) {
            super(client, id);
        }
    }

    /** A CGI task. */
    public static class Cgi extends TaskImpl implements CSCGITask {
        /** Handle of CGI task id. */
        public Cgi(CSClientImpl client, int id) {
            super(client, id);
        }
    }

    /** A sub-workflow task. */
    public static class SubWorkflow extends TaskImpl implements CSSubWorkflowTask {
        /** Handle of sub-workflow task id. */
        public SubWorkflow(CSClientImpl client, int id) {
            super(client, id);
        }
    }

    /** A submit task. */
    public static class Submit extends TaskImpl implements CSSubmitTask {
        /** Handle of submit task id. */
        public Submit(CSClientImpl client, int id) {
            super(client, id);
        }
    }

    /** An update task. */
    public static class Update extends TaskImpl implements CSUpdateTask {
        /** Handle of update task id. */
        public Update(CSClientImpl client, int id) {
            super(client, id);
        }
    }

    /** A dummy task. */
    public static class Dummy extends TaskImpl implements CSDummyTask {
        /** Handle of dummy task id. */
        public Dummy(CSClientImpl client, int id) {
            super(client, id);
        }
    }

    /** An end task. */
    public static class End extends TaskImpl implements CSEndTask {
        /** Handle of end task id. */
        public End(CSClientImpl client, int id) {
            super(client, id);
        }
    }
}
