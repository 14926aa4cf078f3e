/*
 * Runs take_task, return_task and transition_task on a single unassigned reviewers group task,
 * checking each answer and the owner admin sees after each step. The steps build on one another: a
 * take by a user with no role, a take by carol, a take by bob, then two returns. Each check
 * therefore depends on the owner the step before left.
 */
package com.melvaza.ui.teamsite.workflow.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * A group task: a member takes it, others may not; the owner returns it; a taken task cannot be taken again and an
 * untaken one cannot be returned or finished.
 */
public class TakeReturnTaskTest
{
    private static final String CMD = "/command/iw.teamsite.workflow.task.";

    @Test
    public void aMemberTakesAndReturnsAGroupTask() throws Exception
    {
        int id = TaskTestJobs.start("<task name=\"Check\" kind=\"group\" group=\"reviewers\" start=\"true\">"
                + "<transition name=\"Done\" to=\"End\"/></task>").get("Check").intValue();
        String task = "taskid=" + id;
        WebAppServer.Client carol = WebAppServer.signIn("carol");

        // An unowned group task cannot be finished, even by a group member.
        WebAppServer.Response unassigned = carol.get(CMD + "transition_task?" + task);
        assertTrue(unassigned.body, unassigned.body.contains("not allowed to run the command iw.teamsite.workflow.task.transition_task"));
        // READER holds no role, so the take is refused and the owner stays the no-owner name.
        WebAppServer.Response refused = WebAppServer.signIn(TaskTestJobs.READER).get(CMD + "take_task?" + task);
        assertTrue(refused.body, refused.body.contains("You are not allowed to take task Check (" + id + ")."));
        assertEquals(TaskContext.NO_USER_TASK_OWNER, TaskTestJobs.task(id).getOwner().getName());

        assertTrue(carol.get(CMD + "take_task?" + task).body.contains("<h1>Done</h1>"));
        assertEquals("carol", TaskTestJobs.task(id).getOwner().getName());
        // Once carol owns the task, bob is refused the take command itself.
        assertTrue(WebAppServer.signIn("bob").get(CMD + "take_task?" + task).body.contains("not allowed to run the command"));

        assertTrue(carol.get(CMD + "return_task?" + task).body.contains("<h1>Done</h1>"));
        assertEquals(TaskContext.NO_USER_TASK_OWNER, TaskTestJobs.task(id).getOwner().getName());
        // A second return finds the task unowned again and is refused.
        assertTrue(carol.get(CMD + "return_task?" + task).body.contains("not allowed to run the command"));
    }
}
