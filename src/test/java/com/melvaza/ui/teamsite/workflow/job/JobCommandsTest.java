/*
 * Exercises the job commands over HTTP: get_jobs lists and searches, get_job_details shows
 * attributes with editable fields, set_job_attributes takes repeated key/value pairs, and
 * remove_job deletes a job. The jobs come from userJob, each with one user task, Work, and an end
 * task, named uniquely so that a name search matches one job. Results are checked in the returned
 * HTML and by reading the job again as admin through the SDK.
 */
package com.melvaza.ui.teamsite.workflow.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.WebAppServer.Client;
import com.melvaza.ui.teamsite.WebAppServer.Response;
import com.melvaza.ui.teamsite.workflow.TestJobs;

/**
 * The job list, the job details with the configured attributes (AttributeConfig), setting job attributes and
 * removing a job, through HTTP.
 */
public class JobCommandsTest
{
    private static final String CMD = "/command/iw.teamsite.workflow.job.";

    /**
     * extra is population content placed before the tasks, such as variables; an empty string
     * gives a plain job.
     */
    private static CSWorkflow userJob(String stem, String owner, String extra) throws Exception
    {
        return TestJobs.start(TestJobs.name(stem), owner, extra + "<task name=\"Work\" kind=\"user\" owner=\"" + owner
                + "\" start=\"true\"><transition name=\"Done\" to=\"End\"/></task><task name=\"End\" kind=\"end\"/>");
    }

    @Test
    public void theListShowsTheUsersJobsOrTheOneSearchedFor() throws Exception
    {
        CSWorkflow mine = userJob("list", "alice", "");
        CSWorkflow bobs = userJob("list", "bob", "");
        Client alice = WebAppServer.signIn("alice");

        // my_jobs limits the list to the signed-in user's jobs, so searching for bob's job name
        // finds nothing for alice.
        Response r = alice.post(CMD + "get_jobs", "base_query", "my_jobs", "search_column", "name", "search_value", mine.getName());
        assertTrue(r.body, r.body.contains("jobid=" + mine.getId() + "\">" + mine.getName() + "</a>"));
        r = alice.post(CMD + "get_jobs", "base_query", "my_jobs", "search_column", "name", "search_value", bobs.getName());
        assertFalse(r.body, r.body.contains(bobs.getName() + "</a>"));

        // base_query all lets alice find bob's job, and the count line confirms a single match.
        r = alice.post(CMD + "get_jobs", "base_query", "all", "search_column", "name", "search_value", bobs.getName());
        assertTrue(r.body, r.body.contains("jobid=" + bobs.getId() + "\">" + bobs.getName() + "</a>"));
        assertTrue(r.body, r.body.contains("1 job(s)"));
        // Page 50 of all jobs with no search still renders the list page, and the assertion shows
        // alice's new job is not on it.
        r = alice.post(CMD + "get_jobs", "base_query", "all", "page", "50");
        assertTrue(r.body, r.body.contains("<title>Jobs</title>") && !r.body.contains(mine.getName() + "</a>"));
    }

    @Test
    public void theDetailsOfferTheEditableAttributesAndSavingSetsThem() throws Exception
    {
        CSWorkflow job = userJob("details", "alice", "<variable name=\"priority\" value=\"2\"/>");
        Client alice = WebAppServer.signIn("alice");

        Response r = alice.get(CMD + "get_job_details?jobid=" + job.getId());
        // The job variable priority appears as the editable key custom-priority with its value 2.
        assertTrue(r.body, r.body.contains("name=\"key\" value=\"custom-priority\"/><input type=\"text\" name=\"value\" value=\"2\"/>"));
        assertTrue(r.body, r.body.contains("name=\"value\" value=\"" + job.getName() + "\""));
        // The owner is shown as plain cell text, not as an input field.
        assertTrue("the owner is shown, not editable: " + r.body, r.body.contains("<th>Owner</th>\n<td>alice</td>"));
        assertTrue(r.body, r.body.contains("taskid=" + TestJobs.task(job, "Work").getId() + "\">Work</a>"));

        // Keys and values pair up in order. custom-priority set to 5 ends up as the variable
        // priority, as the check below shows.
        r = alice.post(CMD + "set_job_attributes", "jobid", String.valueOf(job.getId()),
                "key", "description", "value", "New description", "key", "custom-priority", "value", "5");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        CSWorkflow stored = TestJobs.job(job.getName(), "admin");
        assertEquals("New description", stored.getDescription());
        assertEquals("5", stored.getVariable("priority"));

        int id = job.getId();
        // Posting confirm=false performs the removal, the same as posting the confirmation form
        // that the GET returns.
        alice.post(CMD + "remove_job", "jobid", String.valueOf(id), "confirm", "false");
        r = alice.get(CMD + "get_job_details?jobid=" + id);
        assertTrue(r.body, r.body.contains("The job was not found."));
    }

    @Test
    public void attributesAreRefusedToOthersAndTheOwnerMustBeAUser() throws Exception
    {
        CSWorkflow job = userJob("attributes", "alice", "");
        String id = String.valueOf(job.getId());

        // bob does not own the job, so his name change is refused.
        Response r = WebAppServer.signIn("bob").post(CMD + "set_job_attributes", "jobid", id, "key", "name", "value", "taken");
        assertTrue(r.body, r.body.contains("Job attribute name could not be set to taken"));
        Client alice = WebAppServer.signIn("alice");
        // An owner that is no existing user is refused, and the stored owner stays alice.
        r = alice.post(CMD + "set_job_attributes", "jobid", id, "key", "owner", "value", "nobody");
        assertTrue(r.body, r.body.contains("The user nobody does not exist."));
        CSWorkflow stored = TestJobs.job(job.getName(), "admin");
        assertEquals("alice", stored.getOwner().getName());

        // Handing the job to bob succeeds, and the stored object fetched earlier now reports bob
        // as owner.
        r = alice.post(CMD + "set_job_attributes", "jobid", id, "key", "owner", "value", "bob");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        assertEquals("bob", stored.getOwner().getName());
    }

    @Test
    public void removingAsksFirstAndIsRefusedToOthersAndForNestedJobs() throws Exception
    {
        String name = TestJobs.name("remove");
        // The subworkflow task carries an inline job named after the outer one with " nested"
        // added, which the lookup below relies on.
        CSWorkflow job = TestJobs.start(name, "alice", "<task name=\"Nested\" kind=\"subworkflow\" start=\"true\">"
                + "<job name=\"" + name + " nested\"><task name=\"Inner\" kind=\"user\" owner=\"alice\" start=\"true\">"
                + "<transition name=\"Done\" to=\"Stop\"/></task><task name=\"Stop\" kind=\"end\"/></job>"
                + "<transition name=\"Done\" to=\"End\"/></task><task name=\"End\" kind=\"end\"/>");
        CSWorkflow nested = TestJobs.job(name + " nested", "alice");
        String id = String.valueOf(job.getId());
        Client alice = WebAppServer.signIn("alice");

        // A GET returns the confirmation form, with confirm=false as a field, instead of removing
        // the job.
        Response r = alice.get(CMD + "remove_job?jobid=" + id);
        assertTrue(r.body, r.body.contains("name=\"confirm\" value=\"false\""));
        // Removing the nested job directly is refused, even for its owner.
        r = alice.post(CMD + "remove_job", "jobid", String.valueOf(nested.getId()), "confirm", "false");
        assertTrue(r.body, r.body.contains("You are not allowed to run the command iw.teamsite.workflow.job.remove_job."));
        r = WebAppServer.signIn("bob").post(CMD + "remove_job", "jobid", id, "confirm", "false");
        assertTrue(r.body, r.body.contains("Job " + id + " could not be removed"));
        // After the refusals, both the outer job and the nested job still exist.
        assertTrue(job.isValid() && nested.isValid());

        // The owner's confirmed removal of the outer job succeeds.
        r = alice.post(CMD + "remove_job", "jobid", id, "confirm", "false");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        assertFalse(job.isValid());
    }
}
