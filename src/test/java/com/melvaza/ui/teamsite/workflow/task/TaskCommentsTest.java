/*
 * Adds task comments and file comments through the task commands as alice. It then reads them back
 * both through the workflow API as admin and through the list commands. Task comments and file
 * comments are kept apart, so neither list shows the other kind. The second test finishes the task
 * first and checks that the comment command is then refused and nothing is stored.
 */
package com.melvaza.ui.teamsite.workflow.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSComment;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Comments on a task and on its files: added while the task is active, listed for the task or one attached file.
 */
public class TaskCommentsTest
{
    private static final String CMD = "/command/iw.teamsite.workflow.task.";
    private static final String A = TaskTestJobs.AREA + "/docs/a.html";
    private static final String B = TaskTestJobs.AREA + "/docs/b.html";

    @Test
    public void commentsOnTheTaskAndOnItsFiles() throws Exception
    {
        int id = TaskTestJobs.start("<task name=\"Write\" kind=\"user\" owner=\"alice\" start=\"true\"><file path=\"docs/a.html\"/>"
                + "<transition name=\"Done\" to=\"End\"/></task>").get("Write").intValue();
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        String task = "taskid=" + id;

        assertTrue(alice.post(CMD + "add_task_comment", "taskid", "" + id, "comment", "first draft").body.contains("<h1>Done</h1>"));
        assertTrue(alice.post(CMD + "add_task_file_comment", "taskid", "" + id, "comment", "see a", "vpath", A).body.contains("<h1>Done</h1>"));
        CSTask t = TaskTestJobs.task(id);
        CSComment[] comments = t.getComments();
        // Only one comment, because the file comment added just before is not counted among the
        // task's own comments.
        assertEquals(1, comments.length);
        assertEquals("first draft", comments[0].getComment());
        assertEquals("alice", comments[0].getCreator());
        // The file is looked up as admin because getFileComments takes the file object, not a
        // path.
        CSFile a = (CSFile) WebAppServer.sdk("admin").getRoot().lookupByVPath(new CSVPath(A));
        assertEquals("see a", t.getFileComments(a)[0].getComment());

        assertTrue(alice.get(CMD + "get_task_comments?" + task).body.contains("<td>first draft</td>"));
        WebAppServer.Response fileComments = alice.get(CMD + "get_task_file_comments?" + task + "&vpath=" + A);
        // The file's list shows only its own comment, not the task comment "first draft".
        assertTrue(fileComments.body, fileComments.body.contains("<td>see a</td>") && !fileComments.body.contains("first draft"));

        // a file not attached to the task: no comment on it, no list
        WebAppServer.Response notAttached = alice.post(CMD + "add_task_file_comment", "taskid", "" + id, "comment", "x", "vpath", B);
        // B is in the area but not attached to this task, so both adding and listing its comments
        // are refused.
        assertTrue(notAttached.body, notAttached.body.contains("The comment on docs/b.html could not be added"));
        assertTrue(alice.get(CMD + "get_task_file_comments?" + task + "&vpath=" + B).body.contains("b.html is not attached to the task."));
        // Without taskid, the list command answers that no task was selected.
        assertTrue(alice.get(CMD + "get_task_comments").body.contains("No task was selected."));
    }

    @Test
    public void aFinishedTaskTakesNoComment() throws Exception
    {
        int id = TaskTestJobs.start("<task name=\"Write\" kind=\"user\" owner=\"alice\" start=\"true\">"
                + "<transition name=\"Done\" to=\"End\"/></task>").get("Write").intValue();
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // Finishes the task through its only transition before trying to comment.
        alice.post(CMD + "transition_task", "taskid", "" + id, "do_transition", "true", "transition", "Done");
        WebAppServer.Response r = alice.post(CMD + "add_task_comment", "taskid", "" + id, "comment", "too late");
        // Once the task is finished, adding a comment is refused as a command, and the next line
        // checks that no comment was stored.
        assertTrue(r.body, r.body.contains("You are not allowed to run the command iw.teamsite.workflow.task.add_task_comment."));
        assertEquals(0, TaskTestJobs.task(id).getComments().length);
    }
}
