/*
 * Walks a submit task through failure and retry. The job's start task submits a file that is not
 * in the workarea, so the task is left flagged with a submit error. retry_submit is called before
 * and after the file is created through the SDK as alice. Success is checked through admin's view:
 * the submit task ends, the following user task Check becomes active, and the file shows up in the
 * branch's STAGING.
 */
package com.melvaza.ui.teamsite.workflow.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * A submit task that failed waits with its files for the user: the conflicts page lists them, a retry that fails
 * again says why, a retry after the cause is gone submits and moves the job on.
 */
public class RetrySubmitCommandTest
{
    private static final String CMD = "/command/iw.teamsite.workflow.task.";

    @Test
    public void aFailedSubmitIsRetried() throws Exception
    {
        // The nanoTime suffix gives each run a file name not yet in the shared workarea, so the
        // first submit has to fail.
        String file = "docs/retry_" + System.nanoTime() + ".html";
        Map<String, Integer> ids = TaskTestJobs.start("<task name=\"Submit\" kind=\"submit\" start=\"true\"><file path=\"" + file
                + "\"/><transition name=\"Done\" to=\"Check\"/></task>"
                + "<task name=\"Check\" kind=\"user\" owner=\"alice\"><transition name=\"Done\" to=\"End\"/></task>");
        String id = String.valueOf(ids.get("Submit"));
        assertEquals(TaskContext.NEEDSATTENTION_SUBMITERROR, TaskTestJobs.task(ids.get("Submit")).getNeedsAttention());
        WebAppServer.Client alice = WebAppServer.signIn("alice");

        // The conflicts page lists the task's file with the //localhost host prefix and the full
        // area path.
        WebAppServer.Response conflicts = alice.get(CMD + "resolve_task_conflicts?taskid=" + id);
        assertTrue(conflicts.body, conflicts.body.contains("<li>//localhost" + TaskTestJobs.AREA + "/" + file + "</li>"));
        // Retrying before the file exists fails for the same cause and leaves the task active.
        WebAppServer.Response again = alice.get(CMD + "retry_submit?taskid=" + id);
        assertTrue(again.body, again.body.contains("Task Submit (" + id + ") failed again: no such file"));
        assertTrue(TaskTestJobs.task(ids.get("Submit")).isActive());
        // Retry is refused on a task that is not a failed submit, here the user task Check.
        assertTrue(alice.get(CMD + "retry_submit?taskid=" + ids.get("Check")).body.contains("not allowed to run the command"));

        ((CSWorkarea) WebAppServer.sdk("alice").getRoot().lookupByVPath(new CSVPath(TaskTestJobs.AREA)))
                .createSimpleFile(new CSAreaRelativePath(file));
        // Once the file exists, the retry succeeds and the job moves on to Check.
        assertTrue(alice.get(CMD + "retry_submit?taskid=" + id).body.contains("<h1>Done</h1>"));
        assertFalse(TaskTestJobs.task(ids.get("Submit")).isActive());
        assertTrue(TaskTestJobs.task(ids.get("Check")).isActive());
        // Finding the file in the branch's STAGING shows that the submit went through.
        assertNotNull(WebAppServer.sdk("admin").getRoot().lookupByVPath(new CSVPath("/default/main/tasks/STAGING/" + file)));
    }
}
