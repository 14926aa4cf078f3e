package com.melvaza.ui.teamsite.workflow;

import java.io.File;

import org.apache.commons.io.FileUtils;

import com.melvaza.cssdk.population.StorePopulation;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Jobs of the workflow tests, started through the content server's population with unique names, in the
 * workarea dev_wa.
 */
public final class TestJobs
{
    /** The workarea the test jobs work in. */
    public static final String WA = "/default/main/dev/WORKAREA/dev_wa";

    private static int count;

    private TestJobs()
    {
    }

    /**
     * @param stem a word naming the test
     * @return a job name no other test uses
     */
    public static synchronized String name(String stem)
    {
        return "job-" + stem + "-" + (++count) + "-" + Long.toString(System.currentTimeMillis(), 36);
    }

    /**
     * Starts a job in dev_wa.
     * @param name the job name (see {@link #name})
     * @param owner the job owner
     * @param body the job's population content: variables and tasks
     * @return the job, as its owner sees it
     * @throws Exception on failure
     */
    public static CSWorkflow start(String name, String owner, String body) throws Exception
    {
        populate("<job name=\"" + name + "\" owner=\"" + owner + "\" area=\"" + WA + "\" description=\"" + name + " test\">"
                + body + "</job>");
        return job(name, owner);
    }

    /**
     * Adds to the content server's store through its population, as admin.
     * @param content the elements of a &lt;population&gt; (users, stores, jobs)
     * @throws Exception when the population fails
     */
    public static void populate(String content) throws Exception
    {
        File f = File.createTempFile("population", ".xml");
        try
        {
            FileUtils.writeStringToFile(f, "<population>" + content + "</population>", "UTF-8");
            new StorePopulation(WebAppServer.sdk("admin")).populate(f.getPath());
        }
        finally
        {
            f.delete();
        }
    }

    /**
     * @param name a job name
     * @param user who looks
     * @return the running job of that name, or null
     * @throws Exception on failure
     */
    public static CSWorkflow job(String name, String user) throws Exception
    {
        CSWorkflow[] jobs = WebAppServer.sdk(user).getWorkflowEngine()
                .getWorkflowsByQuery("<wfquery><name v=\"" + name + "\"/></wfquery>");
        return jobs.length == 1 ? jobs[0] : null;
    }

    /**
     * Waits for a task to become active: the workflow engine has URL tasks run off its own thread.
     * @param job a job
     * @param name a task name
     * @return the task, active
     * @throws Exception on failure, AssertionError if it is not active after 20 seconds
     */
    public static CSTask awaitActive(CSWorkflow job, String name) throws Exception
    {
        for (int i = 0; i < 200 && !task(job, name).isActive(); i++)
        {
            Thread.sleep(100);
        }
        if (!task(job, name).isActive())
        {
            throw new AssertionError("task " + name + " of job " + job.getName() + " did not become active");
        }
        return task(job, name);
    }

    /**
     * @param job a job
     * @param name a task name
     * @return the job's task of that name
     * @throws Exception if there is none
     */
    public static CSTask task(CSWorkflow job, String name) throws Exception
    {
        CSTask[] tasks = job.getTasks();
        for (int i = 0; i < tasks.length; i++)
        {
            if (name.equals(tasks[i].getName()))
            {
                return tasks[i];
            }
        }
        throw new IllegalArgumentException("no task " + name + " in job " + job.getName());
    }
}
