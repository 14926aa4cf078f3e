/*
 * Tests jobs started from templates and the engine's handling of subworkflow and external tasks,
 * using TestJobs to start jobs by population and to poll task state. A new-job form comes either
 * from job.new_job or from a subworkflow task's transition page. fill() copies that form's fields,
 * overriding the named ones, and the result is posted to /iwwft_instantiator, which answers with a
 * redirect. Tasks become active off the request thread, so the tests wait with
 * TestJobs.awaitActive before reading a task's state.
 */
package com.melvaza.ui.teamsite.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Test;

import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.WebAppServer.Client;
import com.melvaza.ui.teamsite.WebAppServer.Response;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * A job started from a workflow template through the instantiator (its form, then the start), and the workflow engine
 * running a job's URL task when the task becomes active.
 */
public class JobTemplateTest
{
    private static final String CMD = "/command/iw.teamsite.workflow.";
    /**
     * Only matches self-closing inputs whose attributes come in the order type, name, value;
     * fill() skips any other field. Group 1 is the name and group 2 the still-escaped value.
     */
    private static final Pattern FIELD = Pattern.compile("<input type=\"(?:hidden|text)\" name=\"([^\"]*)\" value=\"([^\"]*)\"/>");

    @Test
    public void aJobStartsFromItsTemplateOnTwoFiles() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        TestWorkareas.write("alice", wa + "/docs/page-one.html", "one");
        TestWorkareas.write("alice", wa + "/docs/page-two.html", "two");
        Client alice = WebAppServer.signIn("alice");
        // Repeating the vpath parameter gives the new job two files.
        Response form = alice.post(CMD + "job.new_job", "vpath", wa + "/docs/page-one.html", "vpath", wa + "/docs/page-two.html");
        assertTrue(form.body, form.body.contains("<h1>New job: Submit</h1>"));

        // A unique name makes the later name query return exactly one job, which TestJobs.job
        // needs to return anything but null.
        String name = TestJobs.name("template");
        Response started = alice.post("/iwwft_instantiator", fill(form, "job_name", name));
        // Success is a redirect to workflow_feedback. The part from /command/ on is the path the
        // Client takes, like the other calls here.
        assertTrue(started.toString(), started.location.contains("/iw-cc/command/iw.teamsite.workflow.workflow_feedback?"));
        String feedback = alice.get(started.location.substring(started.location.indexOf("/command/"))).body;
        assertTrue(feedback, feedback.contains("page-one.html") && feedback.contains("page-two.html"));

        Response list = alice.post(CMD + "job.get_jobs", "base_query", "my_jobs", "search_column", "name", "search_value", name);
        assertTrue(list.body, list.body.contains(">" + name + "</a>"));
        CSTask approve = TestJobs.awaitActive(TestJobs.job(name, "alice"), "Approve");
        assertEquals("bob", approve.getOwner().getName());
        // The Approve task carries both files as area-relative paths, in the order they were
        // posted.
        assertEquals("[docs/page-one.html, docs/page-two.html]", Arrays.asList(approve.getFiles()).toString());
    }

    @Test
    public void aSubWorkflowTaskStartsItsTemplatesJobAndWaitsForIt() throws Exception
    {
        // Review is a subworkflow task naming review.wft, so finishing it means starting that
        // template's job.
        CSWorkflow job = TestJobs.start(TestJobs.name("nesting"), "alice",
                "<task name=\"Review\" kind=\"subworkflow\" workflowFile=\"review.wft\" start=\"true\"><transition name=\"Reviewed\" to=\"After\"/></task>"
                + "<task name=\"After\" kind=\"user\" owner=\"alice\"><transition name=\"Done\" to=\"End\"/></task><task name=\"End\" kind=\"end\"/>");
        Client alice = WebAppServer.signIn("alice");
        // Review's transition page serves the review.wft new-job form instead of transitions.
        String finish = CMD + "task.transition_task?taskid=" + TestJobs.task(job, "Review").getId();
        Response form = alice.get(finish);
        assertTrue(form.body, form.body.contains("<h1>New job: review.wft</h1>"));
        String name = TestJobs.name("nested");
        // Both reviewers are set to alice so she can finish each review task herself.
        Response started = alice.post("/iwwft_instantiator", fill(form, "job_name", name, "reviewer", "alice", "second_reviewer", "alice"));
        assertTrue(started.toString(), started.location.contains("jobid="));
        CSWorkflow nested = TestJobs.job(name, "alice");
        // The nested job's parent task id links it to Review.
        assertEquals(TestJobs.task(job, "Review").getId(), nested.getParentTaskId());
        // Once the nested job runs, Review's page is refused and a second start from the same form
        // gets status 400.
        assertTrue(alice.get(finish).body.contains("You are not allowed to run the command"));
        assertEquals(400, alice.post("/iwwft_instantiator", fill(form, "job_name", name + "2")).status);

        // Each review task is awaited in turn, then accepted, so the nested job can run to its
        // end.
        for (String review : new String[] {"Review", "Second Review"})
        {
            alice.post(CMD + "task.transition_task", "taskid", String.valueOf(TestJobs.awaitActive(nested, review).getId()),
                    "do_transition", "true", "transition", "Accept");
        }
        // After becomes active only once the nested job has finished, and by then Review is no
        // longer active.
        TestJobs.awaitActive(job, "After");
        assertFalse(TestJobs.task(job, "Review").isActive());
    }

    /** The fields of the instantiator's form, with the given name-value pairs, to start the job. */
    private static String[] fill(Response form, String... values)
    {
        // The list starts with the iw_start pair, so the posted fields include the form's start
        // button.
        List<String> fields = new ArrayList<String>(Arrays.asList("iw_start", "Start job"));
        List<String> given = Arrays.asList(values);
        for (Matcher m = FIELD.matcher(form.body); m.find();)
        {
            // An even index means the field name is one of the given names, so the following value
            // replaces the form's value. For fill(form, "job_name", "x"), job_name is at index 0
            // and gets "x". Any other field gets -1, and -1 % 2 is -1, so its form value is kept.
            // A given value that happens to equal a field name sits at an odd index and is
            // ignored.
            int i = given.indexOf(m.group(1));
            fields.add(m.group(1));
            // Values in the page are HTML-escaped, so they are unescaped to post the text itself
            // rather than its entities.
            fields.add(i % 2 == 0 ? values[i + 1] : StringEscapeUtils.unescapeHtml(m.group(2)));
        }
        return fields.toArray(new String[fields.size()]);
    }

    @Test
    public void theEngineRunsAURLTaskThatBecomesActive() throws Exception
    {
        // Count is an external task whose ClassName variable names SetVariableTask. In the params,
        // &amp; is the population XML's escape for &, giving two settings: iw.cycle=iw.increment
        // and job.stage=counted.
        CSWorkflow job = TestJobs.start(TestJobs.name("engine"), "alice",
                "<task name=\"Edit\" kind=\"user\" owner=\"alice\" start=\"true\"><transition name=\"Done\" to=\"Count\"/></task>"
                + "<task name=\"Count\" kind=\"external\" params=\"iw.cycle=iw.increment&amp;job.stage=counted\">"
                + "<variable name=\"ClassName\" value=\"com.melvaza.ui.teamsite.workflow.task.urltask.SetVariableTask\"/>"
                + "<transition name=\"Counted\" to=\"Check\"/></task>"
                + "<task name=\"Check\" kind=\"user\" owner=\"alice\"><transition name=\"Done\" to=\"End\"/></task>"
                + "<task name=\"End\" kind=\"end\"/>");
        // Finishing Edit makes Count active, and the engine runs it and goes on to Check.
        Response done = WebAppServer.signIn("alice").post(CMD + "task.transition_task", "taskid",
                String.valueOf(TestJobs.task(job, "Edit").getId()), "do_transition", "true", "transition", "Done");
        assertTrue(done.body, done.body.contains("<h1>Done</h1>"));
        TestJobs.awaitActive(job, "Check");
        // The assertions show that iw.increment takes the unset iw.cycle to "1" and that job.stage
        // is stored as the variable stage.
        assertEquals("1", job.getVariable("iw.cycle"));
        assertEquals("counted", job.getVariable("stage"));
    }
}
