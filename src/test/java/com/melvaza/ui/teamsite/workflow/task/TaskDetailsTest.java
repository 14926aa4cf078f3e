/*
 * Reads a user task's details and changes them through set_task_attributes and
 * save_changes_task_details, checking the stored task as admin after each step. Requests pass
 * repeated key and value parameters, paired by their order. The owner change is tried twice,
 * refused for alice and done for admin. The comments of both requests end up on the task in that
 * order.
 */
package com.melvaza.ui.teamsite.workflow.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * The details of a task and their changes: attributes set in a batch (a bad value fails alone), the owner changed
 * only by those allowed to, with the comment of the change.
 */
public class TaskDetailsTest
{
    private static final String CMD = "/command/iw.teamsite.workflow.task.";

    @Test
    public void theDetailsAreShownAndChanged() throws Exception
    {
        String id = String.valueOf(TaskTestJobs.start("<task name=\"Write\" kind=\"user\" owner=\"alice\" start=\"true\""
                + " description=\"Write the page\"><file path=\"docs/a.html\"/><transition name=\"Done\" to=\"End\"/></task>")
                .get("Write"));
        WebAppServer.Client alice = WebAppServer.signIn("alice");

        WebAppServer.Response details = alice.get(CMD + "get_task_details?taskid=" + id);
        assertTrue(details.body, details.body.contains("<td class=\"type\">USER</td>")
                && details.body.contains("<td class=\"description\">Write the page</td>") && details.body.contains("<li>a.html (modified)\n"));
        // An unknown id answers a message naming that id.
        assertTrue(alice.get(CMD + "get_task_details?taskid=99999").body.contains("no such task: 99999"));

        // Three pairs in one request: the bad readonly value fails on its own, while description
        // and custom-priority are still set.
        WebAppServer.Response set = alice.post(CMD + "set_task_attributes", "taskid", id, "key", "description", "value", "Rewrite it",
                "key", "custom-priority", "value", "3", "key", "readonly", "value", "maybe");
        assertTrue(set.body, set.body.contains("The value of readonly must be t or f."));
        CSTask t = TaskTestJobs.task(Integer.parseInt(id));
        assertEquals("Rewrite it", t.getDescription());
        // The custom- prefix is dropped, so custom-priority is stored as the task variable
        // priority.
        assertEquals("3", t.getVariable("priority"));
        // An owner name that is not a user is rejected by name.
        assertTrue(alice.post(CMD + "set_task_attributes", "taskid", id, "key", "owner", "value", "nobody")
                .body.contains("The user nobody does not exist."));
        // READER holds no role, so the command itself is refused.
        assertTrue(WebAppServer.signIn(TaskTestJobs.READER).post(CMD + "set_task_attributes", "taskid", id, "key", "description", "value", "x")
                .body.contains("not allowed to run the command iw.teamsite.workflow.task.set_task_attributes"));

        WebAppServer.Response refused = alice.post(CMD + "save_changes_task_details", "taskid", id, "key", "owner", "value", "bob",
                "comment", "over to bob");
        // alice may set the description but not the owner, so the owner stays alice.
        assertTrue(refused.body, refused.body.contains("You are not allowed to set task attribute owner to bob."));
        assertEquals("alice", TaskTestJobs.task(Integer.parseInt(id)).getOwner().getName());
        assertTrue(WebAppServer.signIn("admin").post(CMD + "save_changes_task_details", "taskid", id, "key", "owner", "value", "bob",
                "comment", "bob takes over").body.contains("<h1>Done</h1>"));
        t = TaskTestJobs.task(Integer.parseInt(id));
        assertEquals("bob", t.getOwner().getName());
        // The comment of the refused request is kept too, ahead of admin's.
        assertEquals("over to bob", t.getComments()[0].getComment());
        assertEquals("bob takes over", t.getComments()[1].getComment());
    }
}
