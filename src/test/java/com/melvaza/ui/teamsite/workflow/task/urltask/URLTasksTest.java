package com.melvaza.ui.teamsite.workflow.task.urltask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSTransitionableTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.WebAppServer.Client;
import com.melvaza.ui.teamsite.WebAppServer.Response;
import com.melvaza.ui.teamsite.workflow.TestJobs;

/**
 * The automated (URL) tasks, run the way the workflow engine calls them: an HTTP request to URLExternalTaskCommand
 * for the active external task whose ClassName variable names the task class; the request parameters reach it.
 */
public class URLTasksTest
{
    private static final String RUN = "/command/iw.teamsite.workflow.task.url_external_task?taskid=";
    private static final String PACKAGE = "com.melvaza.ui.teamsite.workflow.task.urltask.";

    /** A job whose external task "Auto" (owner alice, variables vars) leads to user tasks "First" and "Second". */
    private static CSWorkflow autoJob(String stem, String className, String vars, String files) throws Exception
    {
        return TestJobs.start(TestJobs.name(stem), "alice", "<task name=\"Auto\" kind=\"external\" owner=\"alice\" start=\"true\">"
                + "<variable name=\"ClassName\" value=\"" + className + "\"/>" + vars + files
                + "<transition name=\"One\" to=\"First\"/><transition name=\"Two\" to=\"Second\"/></task>"
                + "<task name=\"First\" kind=\"user\" owner=\"alice\"><transition name=\"Done\" to=\"End\"/></task>"
                + "<task name=\"Second\" kind=\"user\" owner=\"alice\"><transition name=\"Done\" to=\"End\"/></task>"
                + "<task name=\"End\" kind=\"end\"/>");
    }

    private static Response run(Client user, CSWorkflow job, String params) throws Exception
    {
        return user.get(RUN + TestJobs.task(job, "Auto").getId() + params);
    }

    @Test
    public void setVariableTaskSetsAndIncrementsVariablesThenMovesOn() throws Exception
    {
        CSWorkflow job = autoJob("setvar", PACKAGE + "SetVariableTask", "<variable name=\"count\" value=\"4\"/>", "");
        job.setVariable("iw.cycle", "2");
        Response r = run(WebAppServer.signIn("alice"), job, "&iw.cycle=iw.increment&job.stage=review&task.count=iw.increment&note=a8");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        assertEquals("3", job.getVariable("iw.cycle"));
        assertEquals("review", job.getVariable("stage"));
        CSTask auto = TestJobs.task(job, "Auto");
        assertEquals("5", auto.getVariable("count"));
        assertEquals("a8", auto.getVariable("note"));
        assertFalse(auto.isActive());
        assertTrue(TestJobs.task(job, "First").isActive());
    }

    @Test
    public void onlyAnActiveExternalTaskWithAURLTaskClassRuns() throws Exception
    {
        Client alice = WebAppServer.signIn("alice");
        CSWorkflow notATask = autoJob("noclass", "java.lang.String", "", "");
        assertTrue(run(alice, notATask, "").body.contains("<h1>Error</h1>"));
        CSWorkflow job = autoJob("once", PACKAGE + "SetVariableTask", "", "");
        assertTrue(alice.get(RUN + TestJobs.task(job, "First").getId()).body.contains("<h1>Error</h1>"));
        assertTrue(run(alice, job, "").body.contains("<h1>Done</h1>"));
        assertTrue("not active any more", run(alice, job, "").body.contains("<h1>Error</h1>"));
        assertTrue(TestJobs.task(notATask, "Auto").isActive());
        assertTrue(TestJobs.task(job, "First").isActive());
    }

    @Test
    public void endReviewCycleTakesRejectWhenAReviewerRejectedElseAccept() throws Exception
    {
        Client alice = WebAppServer.signIn("alice");
        String[] choices = { "Reject", "Accept" };
        for (int i = 0; i < choices.length; i++)
        {
            CSWorkflow job = TestJobs.start(TestJobs.name("review"), "alice",
                    "<task name=\"Review\" kind=\"user\" owner=\"carol\" start=\"true\"><transition name=\"Accept\" to=\"Auto\"/>"
                    + "<transition name=\"Reject\" to=\"Auto\"/></task>"
                    + "<task name=\"Auto\" kind=\"external\" owner=\"alice\"><variable name=\"ClassName\" value=\"" + PACKAGE
                    + "EndReviewCycleTask\"/><variable name=\"review_task_names\" value=\"Review\"/>"
                    + "<variable name=\"accept_transition\" value=\"Accept\"/><variable name=\"reject_transition\" value=\"Reject\"/>"
                    + "<transition name=\"Accept\" to=\"Publish\"/><transition name=\"Reject\" to=\"Rework\"/></task>"
                    + "<task name=\"Publish\" kind=\"user\" owner=\"alice\"><transition name=\"Done\" to=\"End\"/></task>"
                    + "<task name=\"Rework\" kind=\"user\" owner=\"alice\"><transition name=\"Done\" to=\"End\"/></task>"
                    + "<task name=\"End\" kind=\"end\"/>");
            CSTask review = WebAppServer.sdk("carol").getTask(TestJobs.task(job, "Review").getId());
            ((CSTransitionableTask) review).chooseTransition(choices[i], "a8 review");
            assertTrue(run(alice, job, "").body.contains("<h1>Done</h1>"));
            assertEquals(choices[i], i == 0, TestJobs.task(job, "Rework").isActive());
            assertEquals(choices[i], i == 1, TestJobs.task(job, "Publish").isActive());
        }
    }

    @Test
    public void lockUnlockFileTaskLocksTheTaskFilesAndRefusesOtherActions() throws Exception
    {
        String path = "docs/" + TestJobs.name("lock") + ".html";
        CSWorkarea wa = WebAppServer.sdk("alice").getWorkarea(new CSVPath(TestJobs.WA), true);
        CSFile file = wa.createSimpleFile(new CSAreaRelativePath(path));
        String files = "<file path=\"" + path + "\"/>";
        Client alice = WebAppServer.signIn("alice");

        CSWorkflow bogus = autoJob("lock", PACKAGE + "LockUnlockFileTask", "<variable name=\"action\" value=\"a8\"/>", files);
        assertTrue(run(alice, bogus, "").body.contains("<h1>Done</h1>"));
        assertTrue("an unknown action leaves the task", TestJobs.task(bogus, "Auto").isActive());
        assertFalse(file.isLocked());

        CSWorkflow lock = autoJob("lock", PACKAGE + "LockUnlockFileTask",
                "<variable name=\"action\" value=\" LOCK \"/><variable name=\"lock_comment\" value=\"a8 locked\"/>", files);
        run(alice, lock, "");
        assertTrue(file.isLocked());
        assertEquals("alice", file.getLockOwner().getName());
        assertEquals("a8 locked", file.getLockComment());
        assertTrue(TestJobs.task(lock, "First").isActive());

        run(alice, autoJob("unlock", PACKAGE + "LockUnlockFileTask", "", files), "");
        assertFalse("no action means unlock", file.isLocked());
    }

    @Test
    public void deployTaskTakesTheSuccessOrTheFailureTransition() throws Exception
    {
        Client alice = WebAppServer.signIn("alice");
        CSWorkflow deployed = autoJob("deploy", PACKAGE + "DeployURLExternalTask",
                "<variable name=\"odDeploymentName\" value=\"a8site\"/><variable name=\"odSubst_target\" value=\"www\"/>", "");
        assertTrue(run(alice, deployed, "").body.contains("<h1>Done</h1>"));
        CSTask auto = TestJobs.task(deployed, "Auto");
        assertNotNull(auto.getVariable("odUuid"));
        assertTrue(TestJobs.task(deployed, "First").isActive());

        CSWorkflow chosen = autoJob("deploy", PACKAGE + "DeployURLExternalTask",
                "<variable name=\"odDeploymentName\" value=\"a8site\"/>", "");
        run(alice, chosen, "&successTransition=Two");
        assertTrue(TestJobs.task(chosen, "Second").isActive());

        CSWorkflow failed = autoJob("deploy", PACKAGE + "DeployURLExternalTask", "", "");
        run(alice, failed, "");
        assertTrue("no deployment name: failure", TestJobs.task(failed, "Second").isActive());
        assertEquals("Started", TestJobs.task(failed, "Auto").getVariable("odDeploymentStatus"));
    }
}
