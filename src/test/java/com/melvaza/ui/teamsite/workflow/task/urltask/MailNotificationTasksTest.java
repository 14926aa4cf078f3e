/*
 * Checks the mail that external URL tasks send when the engine runs them, catching it with a local
 * SMTP sink. The class setup reads the mailserver port from the test home's iw.cfg and opens the
 * sink there, and it skips the class on any other home. Each test starts a job whose Notify task
 * names a notification class and waits until the next task is active. It then filters the sink's
 * mails by the job's name, so mails of other jobs are not counted.
 */
package com.melvaza.ui.teamsite.workflow.task.urltask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.workflow.TestJobs;

/**
 * The mail notification URL tasks send their mail through the SMTP server of iw.cfg: here a sink on the free port the
 * test harness wrote into the test home's iw.cfg.
 */
public class MailNotificationTasksTest
{
    /**
     * The class name given to the task is this package plus the simple class name.
     */
    private static final String PACKAGE = "com.melvaza.ui.teamsite.workflow.task.urltask.";
    /**
     * The mail_template variable; without it no mail goes out, as the reviewer test shows.
     */
    private static final String TEMPLATE = "<variable name=\"mail_template\" value=\"/default/main/STAGING/templates/mail.xsl\"/>";
    /**
     * Opened once for the class in the setup and shared by all tests.
     */
    private static SmtpSink sink;

    @BeforeClass
    public static void listenWhereTheMailServerIs() throws Exception
    {
        // Called before iw.home is read; its return value is not kept.
        WebAppServer.baseUrl();
        File config = new File(System.getProperty("iw.home"), "iw.cfg");
        // Assume rather than assert: outside a directory named test-home, the tests are skipped,
        // not failed.
        Assume.assumeTrue("runs on the test home copy only", config.getParentFile().getName().equals("test-home"));
        // (?m) lets ^ match at each line start, so the mailserver=localhost:PORT line is found
        // anywhere in the file; a line mailserver=localhost:2525 gives group 1 = "2525".
        Matcher server = Pattern.compile("(?m)^mailserver=localhost:(\\d+)").matcher(FileUtils.readFileToString(config, "UTF-8"));
        assertTrue(server.find());
        sink = new SmtpSink(Integer.parseInt(server.group(1)));
    }

    /** Starts a job whose external task "Notify" (owner alice) the engine runs; its next task "Next" is next. */
    private static CSWorkflow notify(String className, String vars, String next) throws Exception
    {
        // Notify is external with ClassName set; vars adds its variables and next supplies the
        // attributes of the Next task.
        CSWorkflow job = TestJobs.start(TestJobs.name("mail"), "alice", "<task name=\"Notify\" kind=\"external\" owner=\"alice\""
                + " start=\"true\"><variable name=\"ClassName\" value=\"" + PACKAGE + className + "\"/>" + vars
                + "<transition name=\"Done\" to=\"Next\"/></task><task name=\"Next\" " + next + ">"
                + "<transition name=\"Done\" to=\"End\"/></task><task name=\"End\" kind=\"end\"/>");
        TestJobs.awaitActive(job, "Next"); // the engine runs the task, which moves on, mail or not
        return job;
    }

    /**
     * Asserts that exactly one mail mentions the job and checks its recipient, subject and sender,
     * then returns it for content checks. The recorded text starts with the RCPT line, so the
     * recipient is checked with startsWith.
     */
    private static String theMail(CSWorkflow job, String to, String subject)
    {
        List<String> mails = sink.mailsWith(job.getName());
        assertEquals(mails.toString(), 1, mails.size());
        String mail = mails.get(0);
        assertTrue(mail, mail.startsWith("RCPT:<" + to + ">"));
        assertTrue(mail, mail.contains("Subject: " + subject));
        assertTrue(mail, mail.contains("From: alice@localhost"));
        return mail;
    }

    @Test
    public void authorMailGoesToTheOwnerOfTheTargetTask() throws Exception
    {
        // target_task_name points at Next, so the mail goes to Next's owner bob rather than to the
        // job owner.
        CSWorkflow job = notify("AuthorMailNotificationTask", TEMPLATE + "<variable name=\"target_task_name\" value=\"Next\"/>",
                "kind=\"user\" owner=\"bob\"");
        String mail = theMail(job, "bob@localhost", "TeamSite Task Notification");
        // The body comes from the mail.xsl template.
        assertTrue(mail, mail.contains("<p>Task: dev_wa on dev</p>"));
    }

    @Test
    public void reviewerMailGoesToTheReviewerAndNowhereWithoutTemplateOrOwner() throws Exception
    {
        CSWorkflow job = notify("ReviewerMailNotificationTask", TEMPLATE + "<variable name=\"reviewer\" value=\"carol\"/>",
                "kind=\"user\" owner=\"bob\"");
        String mail = theMail(job, "carol@localhost", "TeamSite Review Task Notification");
        assertTrue(mail, mail.contains("<p>Job: " + job.getName() + " - " + job.getName() + " test</p>"));

        // Without mail_template no mail is sent, although the task still moves on.
        job = notify("ReviewerMailNotificationTask", "<variable name=\"reviewer\" value=\"carol\"/>", "kind=\"user\" owner=\"bob\"");
        assertEquals(0, sink.mailsWith(job.getName()).size());
        // Here target_task_name points at an unowned group task, so there is no recipient and no
        // mail.
        job = notify("ReviewerMailNotificationTask", TEMPLATE + "<variable name=\"target_task_name\" value=\"Next\"/>",
                "kind=\"group\" group=\"reviewers\"");
        assertEquals("a group task nobody took has no one to mail", 0, sink.mailsWith(job.getName()).size());
    }

    @Test
    public void deployFailedMailGoesToTheOwnerOfTheDeployTask() throws Exception
    {
        // deploy_task names Next, owned by dave, who gets the mail.
        CSWorkflow job = notify("DeployFailedNotificationTask", TEMPLATE + "<variable name=\"deploy_task\" value=\"Next\"/>",
                "kind=\"user\" owner=\"dave\"");
        theMail(job, "dave@localhost", "Resolve Deployment Problem");
    }
}
