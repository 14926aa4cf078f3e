/*
 * Starts jobs whose external Auto task names a task class, lets the workflow engine run it, and
 * checks the effect: the variables written, the file locks, and which follow-on task became
 * active. Most tests wait with TestJobs.awaitActive on First or Second, since the engine runs the
 * task by itself. The others call the command directly through run to see it refused. Second is
 * reached through the Two transition, which the deploy test uses both as the failure path and as a
 * chosen success path.
 */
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
 * The automated (URL) tasks, run by the workflow engine: when an external task whose ClassName variable names the task
 * class becomes active, the engine requests URLExternalTaskCommand for it with the task's params, as the job's owner.
 */
public class URLTasksTest
{
    /**
     * The task id is appended, so each request names exactly one task.
     */
    private static final String RUN = "/command/iw.teamsite.workflow.task.url_external_task?taskid=";
    private static final String PACKAGE = "com.melvaza.ui.teamsite.workflow.task.urltask.";

    /** A job (variables jobVars) whose external task "Auto" (owner alice, params, vars) leads to "First" and "Second". */
    private static CSWorkflow autoJob(String stem, String jobVars, String params, String className, String vars) throws Exception
    {
        // The strings are pasted into the XML as they are, so params must already be escaped
        // (&amp; between pairs) and vars must be whole elements. jobVars go before the tasks as
        // job variables; vars go inside Auto after ClassName.
        return TestJobs.start(TestJobs.name(stem), "alice", jobVars + "<task name=\"Auto\" kind=\"external\" owner=\"alice\""
                + " start=\"true\" params=\"" + params + "\"><variable name=\"ClassName\" value=\"" + className + "\"/>" + vars
                + "<transition name=\"One\" to=\"First\"/><transition name=\"Two\" to=\"Second\"/></task>"
                + "<task name=\"First\" kind=\"user\" owner=\"alice\"><transition name=\"Done\" to=\"End\"/></task>"
                + "<task name=\"Second\" kind=\"user\" owner=\"alice\"><transition name=\"Done\" to=\"End\"/></task>"
                + "<task name=\"End\" kind=\"end\"/>");
    }

    private static Response run(Client user, CSWorkflow job) throws Exception
    {
        // Requests the command for the Auto task as the given user, outside the engine, so a test
        // can see how a task that may not run is refused.
        return user.get(RUN + TestJobs.task(job, "Auto").getId());
    }

    @Test
    public void setVariableTaskSetsAndIncrementsVariablesThenMovesOn() throws Exception
    {
        // Traced: iw.cycle 2 with iw.increment becomes 3; job.stage=review lands on the job as
        // stage; task.count with iw.increment turns Auto's count 4 into 5; the unprefixed note is
        // set on the task as checked.
        CSWorkflow job = autoJob("setvar", "<variable name=\"iw.cycle\" value=\"2\"/>",
                "iw.cycle=iw.increment&amp;job.stage=review&amp;task.count=iw.increment&amp;note=checked", PACKAGE + "SetVariableTask",
                "<variable name=\"count\" value=\"4\"/>");
        TestJobs.awaitActive(job, "First");
        assertEquals("3", job.getVariable("iw.cycle"));
        assertEquals("review", job.getVariable("stage"));
        CSTask auto = TestJobs.task(job, "Auto");
        assertEquals("5", auto.getVariable("count"));
        assertEquals("checked", auto.getVariable("note"));
        // After moving the job on to First, the task has left its active state.
        assertFalse(auto.isActive());
    }

    @Test
    public void onlyAnActiveExternalTaskWithAURLTaskClassRuns() throws Exception
    {
        Client alice = WebAppServer.signIn("alice");
        // java.lang.String is not a task class, so the engine leaves Auto waiting; this job is
        // only driven by hand below.
        CSWorkflow notATask = autoJob("noclass", "", "", "java.lang.String", "");
        CSWorkflow job = autoJob("once", "", "", PACKAGE + "SetVariableTask", "");
        TestJobs.awaitActive(job, "First");
        // Auto already ran and left, so running it again gives the error page.
        assertTrue("not active any more", run(alice, job).body.contains("<h1>Error</h1>"));
        // First is a user task, so the command refuses its id too.
        assertTrue(alice.get(RUN + TestJobs.task(job, "First").getId()).body.contains("<h1>Error</h1>"));
        assertTrue(run(alice, notATask).body.contains("<h1>Error</h1>"));
        // The refused requests change nothing: both jobs stay where they were.
        assertTrue(TestJobs.task(notATask, "Auto").isActive());
        assertTrue(TestJobs.task(job, "First").isActive());
    }

    @Test
    public void endReviewCycleTakesRejectWhenAReviewerRejectedElseAccept() throws Exception
    {
        String[] choices = { "Reject", "Accept" };
        // In round 0 carol rejects and the job must reach Rework; in round 1 she accepts and it
        // must reach Publish.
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
            // Fetched through carol's own session because she owns Review; choosing the transition
            // activates Auto, which then picks its own transition from the review outcome.
            CSTask review = WebAppServer.sdk("carol").getTask(TestJobs.task(job, "Review").getId());
            ((CSTransitionableTask) review).chooseTransition(choices[i], "reviewed");
            TestJobs.awaitActive(job, i == 0 ? "Rework" : "Publish");
            assertFalse(choices[i], TestJobs.task(job, i == 0 ? "Publish" : "Rework").isActive());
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

        // An unrecognised action gives the error page, keeps Auto active and locks nothing.
        CSWorkflow bogus = autoJob("lock", "", "", PACKAGE + "LockUnlockFileTask", "<variable name=\"action\" value=\"bogus\"/>" + files);
        assertTrue(run(alice, bogus).body.contains("<h1>Error</h1>"));
        assertTrue("an unknown action leaves the task", TestJobs.task(bogus, "Auto").isActive());
        assertFalse(file.isLocked());

        // The spaces and upper case in the action still mean lock. The lock is taken as alice, the
        // job owner, with lock_comment as its comment.
        CSWorkflow lock = autoJob("lock", "", "", PACKAGE + "LockUnlockFileTask",
                "<variable name=\"action\" value=\" LOCK \"/><variable name=\"lock_comment\" value=\"locked by the job\"/>" + files);
        TestJobs.awaitActive(lock, "First");
        assertTrue(file.isLocked());
        assertEquals("alice", file.getLockOwner().getName());
        assertEquals("locked by the job", file.getLockComment());

        // The same file, still locked by the previous job, is unlocked by a task with no action
        // variable.
        TestJobs.awaitActive(autoJob("unlock", "", "", PACKAGE + "LockUnlockFileTask", files), "First");
        assertFalse("no action means unlock", file.isLocked());
    }

    @Test
    public void deployTaskTakesTheSuccessOrTheFailureTransition() throws Exception
    {
        // With a deployment name the task records odUuid and takes the default One transition to
        // First.
        CSWorkflow deployed = autoJob("deploy", "", "", PACKAGE + "DeployURLExternalTask",
                "<variable name=\"odDeploymentName\" value=\"site\"/><variable name=\"odSubst_target\" value=\"www\"/>");
        TestJobs.awaitActive(deployed, "First");
        assertNotNull(TestJobs.task(deployed, "Auto").getVariable("odUuid"));

        // successTransition in params sends a successful deployment through Two instead.
        CSWorkflow chosen = autoJob("deploy", "", "successTransition=Two", PACKAGE + "DeployURLExternalTask",
                "<variable name=\"odDeploymentName\" value=\"site\"/>");
        TestJobs.awaitActive(chosen, "Second");

        // Without a deployment name the job goes through Two to Second, and Auto's
        // odDeploymentStatus reads Started.
        CSWorkflow failed = autoJob("deploy", "", "", PACKAGE + "DeployURLExternalTask", "");
        TestJobs.awaitActive(failed, "Second");
        assertEquals("no deployment name: failure", "Started", TestJobs.task(failed, "Auto").getVariable("odDeploymentStatus"));
    }
}
