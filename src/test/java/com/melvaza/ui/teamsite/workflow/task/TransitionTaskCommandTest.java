/*
 * Drives transition_task and undo_finish_task as alice and checks each step against the tasks as
 * admin sees them. The plain flow is a GET that offers the transitions, then a POST with
 * do_transition=true and the chosen name. For a CGI task, the GET answers the task's CGI page
 * instead, and its form posts back with cgi_transition=true. The first post-back only shows the
 * transition choice with the comment carried over, and a second post with do_transition finishes
 * the task.
 */
package com.melvaza.ui.teamsite.workflow.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Finishing a task: the transition is asked for, checked and taken with its comment; the owner takes the choice
 * back while the next task has not moved on; a CGI task runs its CGI first, which posts back to finish it.
 */
public class TransitionTaskCommandTest
{
    private static final String CMD = "/command/iw.teamsite.workflow.task.";

    @Test
    public void aUserTaskIsFinishedAndTakenBack() throws Exception
    {
        // Write has two transitions, so the form must offer both; Ready leads to Check, owned by
        // bob.
        Map<String, Integer> ids = TaskTestJobs.start("<task name=\"Write\" kind=\"user\" owner=\"alice\" start=\"true\">"
                + "<transition name=\"Ready\" to=\"Check\"/><transition name=\"Drop\" to=\"End\"/></task>"
                + "<task name=\"Check\" kind=\"user\" owner=\"bob\"><transition name=\"Done\" to=\"End\"/></task>");
        String id = String.valueOf(ids.get("Write"));
        WebAppServer.Client alice = WebAppServer.signIn("alice");

        WebAppServer.Response ask = alice.get(CMD + "transition_task?taskid=" + id);
        assertTrue(ask.body, ask.body.contains("name=\"transition\" value=\"Ready\"") && ask.body.contains("value=\"Drop\""));
        // A transition name the task lacks is refused, and the task stays active.
        WebAppServer.Response wrong = alice.post(CMD + "transition_task", "taskid", id, "do_transition", "true", "transition", "Nope");
        assertTrue(wrong.body, wrong.body.contains("has no transition Nope."));
        assertTrue(TaskTestJobs.task(ids.get("Write")).isActive());

        // The comment given with the transition becomes the task's first comment.
        WebAppServer.Response done = alice.post(CMD + "transition_task", "taskid", id, "do_transition", "true",
                "transition", "Ready", "comment", "ready for review");
        assertTrue(done.body, done.body.contains("<h1>Done</h1>"));
        CSTask write = TaskTestJobs.task(ids.get("Write"));
        assertFalse(write.isActive());
        assertTrue(TaskTestJobs.task(ids.get("Check")).isActive());
        assertEquals("ready for review", write.getComments()[0].getComment());

        // Undo reactivates Write and deactivates Check, which had not moved on yet.
        assertTrue(alice.get(CMD + "undo_finish_task?taskid=" + id).body.contains("<h1>Done</h1>"));
        assertTrue(TaskTestJobs.task(ids.get("Write")).isActive());
        assertFalse(TaskTestJobs.task(ids.get("Check")).isActive());
        // A second undo is refused because Write is active again.
        assertTrue(alice.get(CMD + "undo_finish_task?taskid=" + id).body.contains("not allowed to run the command"));
    }

    @Test
    public void aCgiTaskRunsItsCgiWhichPostsBackTheTransition() throws Exception
    {
        // The report_type variable reaches the CGI, whose page shows it as Report (detail).
        int id = TaskTestJobs.start("<task name=\"Report\" kind=\"cgi\" owner=\"alice\" start=\"true\" cgi=\"iwtask_report.cgi\">"
                + "<variable name=\"report_type\" value=\"detail\"/><transition name=\"Done\" to=\"End\"/></task>")
                .get("Report").intValue();
        WebAppServer.Client alice = WebAppServer.signIn("alice");

        WebAppServer.Response cgi = alice.get(CMD + "transition_task?taskid=" + id);
        assertTrue(cgi.body, cgi.body.contains("Report (detail) for task " + id));
        assertTrue(cgi.body, cgi.body.contains("action=\"iw.teamsite.workflow.task.transition_task\"")
                && cgi.body.contains("name=\"cgi_transition\" value=\"true\""));
        // Showing the CGI page does not finish the task.
        assertTrue(TaskTestJobs.task(id).isActive());

        // Posting back with cgi_transition but without do_transition only answers the transition
        // form, with the only transition checked and the CGI's comment filled in.
        WebAppServer.Response back = alice.post(CMD + "transition_task", "taskid", "" + id, "cgi_transition", "true",
                "comment", "Detail report: all fine");
        assertTrue(back.body, back.body.contains("value=\"Done\" checked=\"checked\"") && back.body.contains("Detail report: all fine"));
        // Adding do_transition and the transition name finishes the task and stores the comment.
        WebAppServer.Response done = alice.post(CMD + "transition_task", "taskid", "" + id, "cgi_transition", "true",
                "do_transition", "true", "transition", "Done", "comment", "Detail report: all fine");
        assertTrue(done.body, done.body.contains("<h1>Done</h1>"));
        assertFalse(TaskTestJobs.task(id).isActive());
        assertEquals("Detail report: all fine", TaskTestJobs.task(id).getComments()[0].getComment());
    }
}
