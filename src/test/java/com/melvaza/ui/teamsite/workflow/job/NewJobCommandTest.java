/*
 * Drives the new-job commands over HTTP as the signed-in user alice and checks the HTML they
 * answer. Each test posts one or more vpath values to a command under CMD. The answer is one of
 * three things: the instantiator form with the workarea, branch and area-relative file filled in;
 * a template choice form that reposts the same selection; or a message about a bad selection. The
 * tests share only the server's data, and each begins with its own sign-in.
 */
package com.melvaza.ui.teamsite.workflow.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.WebAppServer.Client;
import com.melvaza.ui.teamsite.WebAppServer.Response;

/**
 * Starting a new job: the command picks the template (available_templates.cfg of the test home) and hands the
 * selection to the workflow instantiator CGI stand-in, which answers the template's form with the selection in it.
 */
public class NewJobCommandTest
{
    /**
     * Prefix of every command path; the command name is appended, e.g. CMD + "new_job".
     */
    private static final String CMD = "/command/iw.teamsite.workflow.job.";
    /**
     * Files under this prefix are split into workarea and relative path: draft.html becomes
     * iw_workarea /default/main/WORKAREA/alice_wa and iw_file docs/draft.html.
     */
    private static final String MAIN_WA = "/default/main/WORKAREA/alice_wa/docs/";
    private static final String DEV_WA = "/default/main/dev/WORKAREA/dev_wa/docs/";

    @Test
    public void submitHandsTheFilesToTheInstantiatorOfTheOnlyTemplate() throws Exception
    {
        // On a main workarea file, new_job leads straight to the Submit form, with no template
        // choice page in between.
        Response r = WebAppServer.signIn("alice").post(CMD + "new_job", "vpath", MAIN_WA + "draft.html");
        assertTrue(r.body, r.body.contains("<h1>New job: Submit</h1>"));
        assertTrue(r.body, r.body.contains("name=\"iw_workarea\" value=\"/default/main/WORKAREA/alice_wa\""));
        assertTrue(r.body, r.body.contains("name=\"iw_file\" value=\"docs/draft.html\""));
        assertTrue(r.body, r.body.contains("/iw-cc/command/iw.teamsite.workflow.workflow_feedback?workflow_command=submit"));
        // Only the wizard variant adds the popup behaviour field, so the plain command must not
        // show it.
        assertFalse("no wizard behaviour: " + r.body, r.body.contains("iw_onsuccess_cgi_behavior"));
    }

    @Test
    public void severalTemplatesAreOfferedAndTheChosenOneGoesOn() throws Exception
    {
        Client alice = WebAppServer.signIn("alice");
        // On a dev workarea file, new_job.assign first answers a choice form that posts back to
        // itself. The form has one entry per template and keeps the selection in hidden vpath
        // fields.
        Response r = alice.post(CMD + "new_job.assign", "vpath", DEV_WA + "index.html");
        assertTrue(r.body, r.body.contains("action=\"/iw-cc/command/iw.teamsite.workflow.job.new_job.assign\""));
        assertTrue(r.body, r.body.contains("name=\"iw_template_file\" value=\"assign.wft\""));
        assertTrue(r.body, r.body.contains("name=\"iw_template_file\" value=\"review.wft\""));
        assertTrue(r.body, r.body.contains("name=\"vpath\" value=\"" + DEV_WA + "index.html\""));

        // Reposting with the chosen template file and name moves on to that template's form, and
        // the branch is the workarea's branch, here /default/main/dev.
        r = alice.post(CMD + "new_job.assign", "vpath", DEV_WA + "index.html", "iw_template_file", "review.wft",
                "iw_template_name", "Review");
        assertTrue(r.body, r.body.contains("<h1>New job: Review</h1>"));
        assertTrue(r.body, r.body.contains("name=\"iw_branch\" value=\"/default/main/dev\""));
    }

    @Test
    public void theSelectionMustBeFilesOfOneWorkareaWithSomethingToSubmit() throws Exception
    {
        Client alice = WebAppServer.signIn("alice");
        // Each check is a separate bad selection: none at all, a path that does not exist, two
        // paths in different workareas, and a STAGING path for plain new_job.
        assertTrue(alice.post(CMD + "new_job.assign").body.contains("No file or workarea was selected."));
        assertTrue(alice.post(CMD + "new_job.assign", "vpath", MAIN_WA + "missing.html").body
                .contains("The selected files were not found."));
        assertTrue(alice.post(CMD + "new_job.assign", "vpath", MAIN_WA + "draft.html", "vpath", DEV_WA + "index.html").body
                .contains("The selected files are in more than one workarea."));
        // The wizard_new_job command in the last test accepts this same STAGING path.
        assertTrue(alice.post(CMD + "new_job", "vpath", "/default/main/STAGING/docs/index.html").body
                .contains("There is nothing to submit."));
    }

    @Test
    public void theWizardVariantKeepsTheSelectionAndAsksForThePopup() throws Exception
    {
        // wizard_new_job accepts a STAGING path and still yields the Submit form, with the file
        // made relative to its area (docs/index.html).
        Response r = WebAppServer.signIn("alice").post(CMD + "wizard_new_job", "vpath", "/default/main/STAGING/docs/index.html");
        assertTrue(r.body, r.body.contains("<h1>New job: Submit</h1>"));
        assertTrue(r.body, r.body.contains("name=\"iw_file\" value=\"docs/index.html\""));
        assertTrue(r.body, r.body.contains("name=\"iw_onsuccess_cgi_behavior\" value=\"popup\""));
    }
}
