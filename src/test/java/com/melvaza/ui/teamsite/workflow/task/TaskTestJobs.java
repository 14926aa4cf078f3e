package com.melvaza.ui.teamsite.workflow.task;

import java.util.HashMap;
import java.util.Map;

import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.workflow.TestJobs;

/**
 * Jobs of the workflow task tests, started through the stand-in server's population: each on the workarea
 * {@link #AREA} (branch /default/main/tasks, made once; files docs/a.html and docs/b.html, owner alice), with a name of
 * its own, so tests change no seed job. The user {@link #READER} holds no role anywhere.
 */
public final class TaskTestJobs
{
    /** The workarea of the jobs. */
    public static final String AREA = "/default/main/tasks/WORKAREA/tasks_wa";
    /** A user with no role (password = name). */
    public static final String READER = "reader";

    private static int count;

    private TaskTestJobs()
    {
    }

    /**
     * Starts a job of alice on {@link #AREA}.
     * @param tasks the &lt;task&gt; elements of the job (population format)
     * @return the ids of its tasks by task name
     * @throws Exception when the population fails
     */
    public static synchronized Map<String, Integer> start(String tasks) throws Exception
    {
        String name = "task job " + (++count) + " " + System.nanoTime();
        TestJobs.populate("<user name=\"" + READER + "\" password=\"" + READER + "\" fullName=\"Task Reader\"/>"
                + "<store name=\"default\"><branch name=\"main\"><branch name=\"tasks\" owner=\"dave\" group=\"editors\""
                + " lockModel=\"0\" base=\"INITIAL\"><edition name=\"INITIAL\"/><workarea name=\"tasks_wa\" owner=\"alice\""
                + " group=\"editors\"><file path=\"docs/a.html\">A</file><file path=\"docs/b.html\">B</file></workarea>"
                + "</branch></branch></store><job name=\"" + name + "\" owner=\"alice\" area=\"" + AREA + "\">" + tasks
                + "<task name=\"End\" kind=\"end\"/></job>");
        Map<String, Integer> ids = new HashMap<String, Integer>();
        CSIterator it = WebAppServer.sdk("admin").getWorkflowEngine()
                .getTasksByQuery("<taskquery><wfname v=\"" + name + "\"/></taskquery>", 0, -1, null);
        while (it.hasNext())
        {
            CSTask t = (CSTask) it.next();
            ids.put(t.getName(), Integer.valueOf(t.getId()));
        }
        return ids;
    }

    /**
     * @param id a task id
     * @return the task, seen by admin
     * @throws Exception when it is gone
     */
    public static CSTask task(int id) throws Exception
    {
        return WebAppServer.sdk("admin").getTask(id);
    }
}
