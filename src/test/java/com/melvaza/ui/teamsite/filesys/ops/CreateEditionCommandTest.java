/*
 * Runs create_edition on a fresh branch and reads the branch's last edition back through the admin
 * SDK client to check its name and comment. It then checks that a taken name returns the form and
 * that a user without the role is refused.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * New edition (CreateEditionCommand): published from the edition placeholder with its comment; a taken name asks
 * again, a user without CreateEdition is refused.
 */
public class CreateEditionCommandTest
{
    private static final String CMD = "/command/iw.teamsite.filesys.ops.create_edition";

    @Test
    public void anEditorPublishesAnEditionAndATakenNameAsksAgain() throws Exception
    {
        String branch = TestBranches.create("ce");
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        // Posting only the branch path returns the form, which includes a comment field.
        WebAppServer.Response form = bob.post(CMD, "vpath", branch);
        assertTrue(form.body, form.body.contains("name=\"comment\""));

        // The command accepts the branch's EDITION placeholder as well as the branch path itself,
        // which the later posts use.
        WebAppServer.Response r = bob.post(CMD, "vpath", branch + "/EDITION", "name", "E1", "comment", "First");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        CSBranch b = WebAppServer.sdk("admin").getBranch(new CSVPath(branch), true);
        CSEdition last = b.getLastEdition();
        assertEquals("E1", last.getName());
        // The posted comment is stored as the edition's description.
        assertEquals("First", last.getDescription());

        WebAppServer.Response taken = bob.post(CMD, "vpath", branch, "name", "E1");
        assertTrue(taken.body, taken.body.contains("An item named E1 already exists.") && taken.body.contains("name=\"name\""));

        WebAppServer.Response carol = WebAppServer.signIn("carol").post(CMD, "vpath", branch, "name", "E2");
        assertTrue(carol.body, carol.body.contains("carol may not CreateEdition"));
        // After the refusal no E2 exists under the branch's EDITION placeholder.
        assertFalse(WebAppServer.sdk("admin").getEdition(new CSVPath(branch + "/EDITION/E2"), false).isValid());
    }
}
