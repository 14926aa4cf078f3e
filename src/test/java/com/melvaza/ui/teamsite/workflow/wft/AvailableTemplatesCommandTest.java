/*
 * Posts the available templates command as alice and reads the radio inputs it renders. The tests
 * check which templates are listed for a branch and workflow command, and which one is preselected
 * with checked.
 */
package com.melvaza.ui.teamsite.workflow.wft;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.WebAppServer.Client;
import com.melvaza.ui.teamsite.WebAppServer.Response;

/**
 * The templates of available_templates.cfg (test home) a user may start on a branch for a workflow command.
 */
public class AvailableTemplatesCommandTest
{
    private static final String CMD = "/command/iw.teamsite.workflow.wft.available_templates";

    @Test
    public void theBranchAndTheCommandChooseTheTemplates() throws Exception
    {
        Client alice = WebAppServer.signIn("alice");
        // On main/dev the assign command lists both assign.wft and review.wft, and
        // iw_template_name Review makes review.wft the checked one.
        Response r = alice.post(CMD, "iw_branch_vpath", "/default/main/dev", "workflow_command", "assign",
                "iw_template_name", "Review");
        assertTrue(r.body, r.body.contains("value=\"assign.wft\"/> Assign"));
        assertTrue("the named template is the default: " + r.body, r.body.contains("value=\"review.wft\" checked/> Review"));

        // On main with no template name, the only match, assign.wft, is checked.
        r = alice.post(CMD, "iw_branch_vpath", "/default/main", "workflow_command", "assign");
        assertTrue(r.body, r.body.contains("value=\"assign.wft\" checked/> Assign"));
        assertFalse("Review is for main/dev only: " + r.body, r.body.contains("review.wft"));
    }

    @Test
    public void aBannerRequestAsksForThePortalCommand() throws Exception
    {
        Client alice = WebAppServer.signIn("alice");
        // With banner.flag set, assign still lists assign.wft, while submit finds no template and
        // shows the message naming the user.
        Response r = alice.post(CMD, "iw_branch_vpath", "/default/main", "workflow_command", "assign", "banner.flag", "true");
        assertTrue(r.body, r.body.contains("value=\"assign.wft\" checked/> Assign"));

        r = alice.post(CMD, "iw_branch_vpath", "/default/main", "workflow_command", "submit", "banner.flag", "true");
        assertTrue(r.body, r.body.contains("No workflow templates are available to alice."));
    }
}
