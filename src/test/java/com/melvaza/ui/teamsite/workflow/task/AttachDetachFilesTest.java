/*
 * Exercises attach_files_to_task and detach_file_from_task over HTTP, then reads each task's file
 * list back through the workflow API as admin. Each test starts a fresh job from TASKS, so both
 * tasks begin with docs/a.html attached and no test sees another's changes. Both commands work in
 * steps. A request lacking the task (or, for detach, the confirm field) answers a form that
 * carries the selection, and repeating the request with that field completes it.
 */
package com.melvaza.ui.teamsite.workflow.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Attaching files to a task (asking for the task, browsing its area, files attached before) and detaching them
 * from one task or from the tasks the user picks.
 */
public class AttachDetachFilesTest
{
    private static final String CMD = "/command/iw.teamsite.workflow.task.";
    private static final String A = TaskTestJobs.AREA + "/docs/a.html";
    private static final String B = TaskTestJobs.AREA + "/docs/b.html";
    /**
     * Two start tasks owned by alice, both holding docs/a.html, so a detach without a task id has
     * two tasks to offer.
     */
    private static final String TASKS = "<task name=\"Write\" kind=\"user\" owner=\"alice\" start=\"true\"><file path=\"docs/a.html\"/>"
            + "<transition name=\"Done\" to=\"End\"/></task>"
            + "<task name=\"Review\" kind=\"user\" owner=\"alice\" start=\"true\"><file path=\"docs/a.html\"/>"
            + "<transition name=\"Done\" to=\"End\"/></task>";

    /**
     * Renders the task's attached paths as one string, e.g. "[docs/a.html, docs/b.html]", so
     * expected lists are compared in order.
     */
    private static String files(int id) throws Exception
    {
        return Arrays.toString(TaskTestJobs.task(id).getFiles());
    }

    @Test
    public void filesAreAttachedToTheTaskTheUserNames() throws Exception
    {
        String id = String.valueOf(TaskTestJobs.start(TASKS).get("Write"));
        WebAppServer.Client alice = WebAppServer.signIn("alice");

        // Browsing without ceiling or vpath lists the top of the task's area, which shows the
        // docs/ folder link.
        WebAppServer.Response browse = alice.get(CMD + "browse_files_for_task?taskid=" + id);
        assertTrue(browse.body, browse.body.contains(">docs/</a>"));
        // With the area as ceiling and docs as vpath, each file comes back as a vpath value with
        // the //localhost host prefix.
        browse = alice.get(CMD + "browse_files_for_task?taskid=" + id + "&ceiling=" + TaskTestJobs.AREA + "&vpath=" + TaskTestJobs.AREA + "/docs");
        assertTrue(browse.body, browse.body.contains("name=\"vpath\" value=\"//localhost" + B + "\""));

        // Without a taskid, the command asks for one and keeps the selected path in the form.
        WebAppServer.Response prompt = alice.post(CMD + "attach_files_to_task", "vpath", B);
        assertTrue(prompt.body, prompt.body.contains("name=\"taskid\"") && prompt.body.contains("name=\"vpath\" value=\"//localhost" + B + "\""));
        assertTrue(alice.post(CMD + "attach_files_to_task", "vpath", B, "taskid", id).body.contains("<h1>Done</h1>"));
        // b.html is listed after the a.html attached at start.
        assertEquals("[docs/a.html, docs/b.html]", files(Integer.parseInt(id)));

        // Attaching the same file again is refused with a message, and so is a request with a task
        // but no files; the list stays as it was.
        WebAppServer.Response again = alice.post(CMD + "attach_files_to_task", "vpath", B, "taskid", id);
        assertTrue(again.body, again.body.contains("The files are already attached to task " + id + "."));
        assertTrue(alice.post(CMD + "attach_files_to_task", "taskid", id).body.contains("Select the files to attach."));
        assertEquals("[docs/a.html, docs/b.html]", files(Integer.parseInt(id)));
    }

    @Test
    public void filesAreDetachedAfterConfirmation() throws Exception
    {
        Map<String, Integer> ids = TaskTestJobs.start(TASKS);
        int write = ids.get("Write").intValue();
        int review = ids.get("Review").intValue();
        WebAppServer.Client alice = WebAppServer.signIn("alice");

        // This first detach request only shows a confirmation form and changes nothing, as the
        // next assertion on files(write) shows.
        WebAppServer.Response confirm = alice.post(CMD + "detach_file_from_task", "taskid", "" + write, "vpath", A);
        assertTrue(confirm.body, confirm.body.contains("name=\"confirm\" value=\"false\""));
        assertEquals("[docs/a.html]", files(write));
        assertTrue(alice.post(CMD + "detach_file_from_task", "taskid", "" + write, "vpath", A, "confirm", "false")
                .body.contains("<h1>Done</h1>"));
        assertEquals("[]", files(write));

        // Reattaches a.html to Write, so both tasks hold it again before the detach without a task
        // id.
        alice.post(CMD + "attach_files_to_task", "vpath", A, "taskid", "" + write);
        // Without a task id, the command offers every task holding the file as tasklist.taskid
        // choices.
        WebAppServer.Response pick = alice.post(CMD + "detach_file_from_task", "vpath", A);
        assertTrue(pick.body, pick.body.contains("name=\"tasklist.taskid\" value=\"" + write + "\"")
                && pick.body.contains("name=\"tasklist.taskid\" value=\"" + review + "\""));
        // Detaching with only Review picked leaves Write's copy in place.
        assertTrue(alice.post(CMD + "detach_file_from_task", "vpath", A, "tasklist.taskid", "" + review, "confirm", "false")
                .body.contains("<h1>Done</h1>"));
        assertEquals("[docs/a.html]", files(write));
        assertEquals("[]", files(review));

        // about.html is attached to no task, so the detach answers a message instead of a list.
        WebAppServer.Response none = alice.post(CMD + "detach_file_from_task", "vpath", TaskTestJobs.AREA + "/docs/about.html",
                "confirm", "false");
        assertTrue(none.body, none.body.contains("about.html is not attached to any task."));
    }
}
