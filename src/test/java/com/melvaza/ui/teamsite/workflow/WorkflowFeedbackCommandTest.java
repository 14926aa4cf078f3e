/*
 * Checks the workflow_feedback command for a job id and for a task id. For a job, the page lists
 * the files in newjob_filelist and warns when newjob_numfiles is larger than the number listed. It
 * then clears both variables, so a second request shows no files, and a terminated job is reported
 * as ended. For a task, the page shows the task heading and its files.
 */
package com.melvaza.ui.teamsite.workflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.WebAppServer.Client;
import com.melvaza.ui.teamsite.WebAppServer.Response;

/**
 * The page after a new job or a transition: the files the new job was started with (job variables
 * newjob_filelist/newjob_numfiles, read once), or the files of a task.
 */
public class WorkflowFeedbackCommandTest
{
    private static final String CMD = "/command/iw.teamsite.workflow.workflow_feedback";

    @Test
    public void aNewJobShowsItsFilesOnce() throws Exception
    {
        // The file list is a URL-encoded query string of vpath entries. It holds one vpath while
        // newjob_numfiles says 2, which produces the warning.
        String list = "vpath=" + java.net.URLEncoder.encode(TestJobs.WA + "/docs/index.html", "UTF-8");
        CSWorkflow job = TestJobs.start(TestJobs.name("feedback"), "alice",
                "<variable name=\"newjob_filelist\" value=\"" + list + "\"/><variable name=\"newjob_numfiles\" value=\"2\"/>"
                + "<task name=\"Work\" kind=\"user\" owner=\"alice\" start=\"true\"><transition name=\"Done\" to=\"End\"/></task>"
                + "<task name=\"End\" kind=\"end\"/>");
        Client alice = WebAppServer.signIn("alice");

        Response r = alice.get(CMD + "?jobid=" + job.getId());
        assertTrue(r.body, r.body.contains("index.html</span></li>"));
        assertTrue(r.body, r.body.contains("The job expected 2 files, but fewer were given."));
        // The variables are read back through the job object after the request, and null shows the
        // command removed them.
        assertNull(job.getVariable("newjob_filelist"));
        assertNull(job.getVariable("newjob_numfiles"));
        r = alice.get(CMD + "?jobid=" + job.getId());
        assertFalse(r.body, r.body.contains("index.html"));

        // The id is kept before terminate so the ended job can still be asked for.
        int id = job.getId();
        job.terminate();
        assertTrue(alice.get(CMD + "?jobid=" + id).body.contains("The job has ended."));
    }

    @Test
    public void aTaskShowsItsFiles() throws Exception
    {
        // The task's file path is relative to the job's workarea.
        CSWorkflow job = TestJobs.start(TestJobs.name("feedback"), "alice",
                "<task name=\"Work\" kind=\"user\" owner=\"alice\" start=\"true\"><file path=\"docs/index.html\"/>"
                + "<transition name=\"Done\" to=\"End\"/></task><task name=\"End\" kind=\"end\"/>");
        Response r = WebAppServer.signIn("alice").get(CMD + "?taskid=" + TestJobs.task(job, "Work").getId());
        assertTrue(r.body, r.body.contains("<h1>Task " + TestJobs.task(job, "Work").getId() + "</h1>"));
        assertTrue(r.body, r.body.contains("index.html</span></li>"));
    }
}
