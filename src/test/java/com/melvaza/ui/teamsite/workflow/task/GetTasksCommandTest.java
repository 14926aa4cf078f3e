/*
 * Checks the get_tasks lists by base_query for users with different roles. One job supplies a user
 * task for alice and an unassigned group task for reviewers. Each list is probed for the link text
 * taskid=N followed by a closing quote, so one id cannot match inside a longer one.
 */
package com.melvaza.ui.teamsite.workflow.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * The task lists: my open tasks, the unassigned tasks of my groups, all tasks (only for those who may change task
 * owners; others get their own tasks).
 */
public class GetTasksCommandTest
{
    private static final String LIST = "/command/iw.teamsite.workflow.task.get_tasks?base_query=";

    @Test
    public void eachUserSeesTheTasksOfHisQuery() throws Exception
    {
        Map<String, Integer> ids = TaskTestJobs.start(
                "<task name=\"Write\" kind=\"user\" owner=\"alice\" start=\"true\"><transition name=\"Done\" to=\"End\"/></task>"
                + "<task name=\"Check\" kind=\"group\" group=\"reviewers\" start=\"true\"><transition name=\"Done\" to=\"End\"/></task>");
        // The closing quote keeps taskid=12 from matching inside taskid=123.
        String write = "taskid=" + ids.get("Write") + "\"";
        String check = "taskid=" + ids.get("Check") + "\"";

        WebAppServer.Response mine = WebAppServer.signIn("alice").get(LIST + "my_open_tasks");
        assertTrue(mine.body, mine.body.contains(write));
        assertFalse(mine.body, mine.body.contains(check));
        assertEquals("alice", TaskTestJobs.task(ids.get("Write")).getOwner().getName());
        // A page far past the end still answers the Tasks page, just without the task.
        WebAppServer.Response pastTheEnd = WebAppServer.signIn("alice").get(LIST + "my_open_tasks&page=50");
        assertTrue(pastTheEnd.body, pastTheEnd.body.contains("<title>Tasks</title>") && !pastTheEnd.body.contains(write));

        WebAppServer.Client carol = WebAppServer.signIn("carol");
        // The group task has no owner yet, shown as (nobody), and appears in carol's list of
        // unassigned tasks of her groups.
        WebAppServer.Response shared = carol.get(LIST + "unassigned_my_group_tasks");
        assertTrue(shared.body, shared.body.contains(check));
        assertTrue(shared.body, shared.body.contains("(nobody)"));
        assertFalse(shared.body, shared.body.contains(write));

        // READER asking for all_tasks gets only his own tasks, so Write is missing.
        WebAppServer.Response narrowed = WebAppServer.signIn(TaskTestJobs.READER).get(LIST + "all_tasks");
        assertFalse(narrowed.body, narrowed.body.contains(write));
        // admin reaches every task through a different command path with the same base query.
        WebAppServer.Response all = WebAppServer.signIn("admin").get("/command/iw.ccpro.view_all_tasks?base_query=all_tasks");
        assertTrue(all.body, all.body.contains(write) && all.body.contains(check));
    }
}
