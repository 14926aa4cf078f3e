/*
 * Drives the submit wizard and the task transition command over HTTP as signed-in users. The
 * wizard step is chosen by iw_wizard_bean.navigation: 0 lists tasks for the file, 1 attaches the
 * vpath files to the given taskid, and 2 offers the task's transitions. Those transitions are then
 * posted to the transition command. TaskTestJobs.start returns a map from task name to task id,
 * which each test unboxes to pick its task.
 */
package com.melvaza.ui.teamsite.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;
import com.melvaza.ui.teamsite.workflow.task.TaskTestJobs;

/**
 * The submit wizard: select one of my tasks of the files' area, attach the files to it, finish it; a file another
 * user holds locked is refused; a CGI task's CGI starts when the user asks for it.
 */
public class SubmitWizardTest
{
    /**
     * One command URL serves every wizard step; only the navigation parameter changes between
     * requests.
     */
    private static final String WIZARD = "/command/iw.teamsite.wizard.team_site_wizard";
    private static final String TRANSITION = "/command/iw.teamsite.workflow.task.wizard_transition_task";
    /**
     * The page shows this file as //localhost plus this path, while the task stores it relative to
     * the area, as docs/a.html.
     */
    private static final String A = TaskTestJobs.AREA + "/docs/a.html";

    @Test
    public void theFilesAreAttachedToTheChosenTaskWhichIsFinished() throws Exception
    {
        int id = TaskTestJobs.start("<task name=\"Write\" kind=\"user\" owner=\"alice\" start=\"true\">"
                + "<transition name=\"Done\" to=\"End\"/><transition name=\"Again\" to=\"Write\"/></task>").get("Write").intValue();
        WebAppServer.Client alice = WebAppServer.signIn("alice");

        WebAppServer.Response select = alice.post(WIZARD, "vpath", A, "iw_wizard_bean.navigation", "0");
        assertTrue(select.body, select.body.contains("name=\"taskid\" value=\"" + id + "\""));
        // Step 1 without a taskid is refused as the attach command not being allowed, so nothing
        // can be attached before a task is chosen.
        WebAppServer.Response noTask = alice.post(WIZARD, "vpath", A, "iw_wizard_bean.navigation", "1");
        assertTrue(noTask.body, noTask.body.contains("not allowed to run the command iw.teamsite.wizard.wizard_attach_files_to_task"));

        // With the taskid the files are attached and the page moves on to step 2, listing each
        // file as //localhost followed by its vpath.
        WebAppServer.Response attached = alice.post(WIZARD, "vpath", A, "iw_wizard_bean.navigation", "1", "taskid", "" + id);
        assertTrue(attached.body, attached.body.contains("name=\"iw_wizard_bean.navigation\" value=\"2\"")
                && attached.body.contains("<li>//localhost" + A + "</li>"));
        assertEquals("[docs/a.html]", Arrays.toString(TaskTestJobs.task(id).getFiles()));

        // Step 2 needs no vpath. Its form posts to the transition command under /iw-cc and offers
        // Again as well as Done.
        WebAppServer.Response ask = alice.post(WIZARD, "iw_wizard_bean.navigation", "2", "taskid", "" + id);
        assertTrue(ask.body, ask.body.contains("action=\"/iw-cc" + TRANSITION + "\"") && ask.body.contains("value=\"Again\""));
        // Done leads to End, so the task ends inactive, and the comment is stored as the task's
        // first comment.
        WebAppServer.Response done = alice.post(TRANSITION, "taskid", "" + id, "do_transition", "true", "transition", "Done",
                "comment", "submitted");
        assertTrue(done.body, done.body.contains("finished") && done.body.contains("workflow_feedback?taskid=" + id));
        assertFalse(TaskTestJobs.task(id).isActive());
        assertEquals("submitted", TaskTestJobs.task(id).getComments()[0].getComment());
    }

    @Test
    public void aFileAnotherUserHoldsLockedIsRefused() throws Exception
    {
        // A new workarea of alice's keeps the file and its lock separate from other tests.
        String file = TestWorkareas.create("alice") + "/docs/wz_lock.html";
        TestWorkareas.write("alice", file, "text");
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        WebAppServer.Response free = bob.post(WIZARD, "vpath", file, "iw_wizard_bean.navigation", "0");
        assertTrue(free.body, free.body.contains("<h1>Select the task for the files</h1>"));
        // The lock is taken in alice's SDK session, so alice, not bob, holds it.
        WebAppServer.sdk("alice").getFile(new CSVPath(file)).lock("wizard test");
        WebAppServer.Response locked = bob.post(WIZARD, "vpath", file, "iw_wizard_bean.navigation", "0");
        // Once the file is locked, bob is refused the whole wizard command, not just the attach
        // step, and no task selection appears.
        assertTrue(locked.body, locked.body.contains("You are not allowed to run the command iw.teamsite.wizard.team_site_wizard.")
                && !locked.body.contains("Select the task"));
    }

    @Test
    public void theCgiOfACgiTaskStartsOnRequest() throws Exception
    {
        // A cgi-kind task names the CGI it runs in its cgi attribute.
        int id = TaskTestJobs.start("<task name=\"Report\" kind=\"cgi\" owner=\"alice\" start=\"true\" cgi=\"iwtask_report.cgi\">"
                + "<transition name=\"Done\" to=\"End\"/></task>").get("Report").intValue();
        WebAppServer.Client alice = WebAppServer.signIn("alice");

        // Posting only the taskid offers a start_cgi button instead of running the CGI.
        WebAppServer.Response offer = alice.post(TRANSITION, "taskid", "" + id);
        assertTrue(offer.body, offer.body.contains("name=\"start_cgi\" value=\"true\""));
        WebAppServer.Response cgi = alice.post(TRANSITION, "taskid", "" + id, "start_cgi", "true");
        assertTrue(cgi.body, cgi.body.contains("Report (summary) for task " + id));
        // Running the CGI takes no transition, so the task stays active.
        assertTrue(TaskTestJobs.task(id).isActive());
    }
}
