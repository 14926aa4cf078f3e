/*
 * Tests compare_file, the view_differences views and undo_changes_compare followed by ops.revert,
 * each by posting to the command for a file in a fresh workarea rewritten through TestWorkareas.
 * By default the other area is STAGING; the other.vpath field picks another workarea instead. The
 * view test shows that the chosen diff view is remembered for the signed-in client. The undo test
 * posts the revert form the compare page offers, then checks the file's content and its modified
 * flag through the SDK.
 */
package com.melvaza.ui.teamsite.filesys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Comparing one file with the other area's copy: compare, the diff views, and undo changes.
 */
public class CompareFileCommandTest
{
    /**
     * Command name prefix; each request appends the command's own name.
     */
    private static final String CMD = "/command/iw.teamsite.filesys.";

    @Test
    public void compareFileShowsHowTheFileDiffersFromStagingOrTheGivenArea() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        TestWorkareas.write("alice", wa + "/docs/about.html", "changed");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(CMD + "compare_file", "vpath", wa + "/docs/about.html");
        assertTrue(r.body, r.body.contains("other area: <span class=\"other\">//localhost/default/main/STAGING</span>"));
        // Rewriting the file in the workarea makes it newer than STAGING and marks it modified.
        assertTrue(r.body, r.body.contains("<td class=\"difference\">newer in this</td>") && r.body.contains("(modified)"));

        String other = TestWorkareas.create("bob");
        TestWorkareas.write("bob", other + "/docs/about.html", "changed too");
        // The other workarea's copy was changed too, so both sides are newer and the row also says
        // conflict.
        r = alice.post(CMD + "compare_file", "vpath", wa + "/docs/about.html", "other.vpath", other);
        assertTrue(r.body, r.body.contains("<td class=\"difference\">newer in this, newer in other, conflict</td>"));
        // Comparing must leave the workarea file unchanged.
        assertEquals("changed", TestWorkareas.read(wa + "/docs/about.html"));

        r = alice.post(CMD + "compare_file", "vpath", wa + "/docs");
        // A directory cannot be compared; the message names the full vpath.
        assertTrue(r.body, r.body.contains("Differences cannot be shown for " + wa + "/docs."));
        r = alice.post(CMD + "compare_file", "vpath", "/default/main/STAGING/docs/about.html");
        // A file in STAGING has STAGING as its default other area, which is refused as the same
        // area.
        assertTrue(r.body, r.body.contains("Cannot compare STAGING with STAGING: they are the same area."));
        r = alice.post(CMD + "compare_file");
        assertTrue(r.body, r.body.contains("<h1>Error</h1>") && r.body.contains("No file was selected."));
    }

    @Test
    public void viewDifferencesRemembersTheChosenView() throws Exception
    {
        String wa = TestWorkareas.create("dave");
        String file = wa + "/docs/about.html";
        // Two lines give two marked lines in the source view.
        TestWorkareas.write("dave", file, "line one\nline two");
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        WebAppServer.Response r = dave.post(CMD + "view_differences.source", "vpath", file);
        assertTrue(r.body, r.body.contains("<pre class=\"this\">* line one\n* line two\n</pre>"));
        // The source view links to the compare view, and the compare view back to the source view.
        assertTrue(r.body, r.body.contains("view_differences.compare?vpath="));

        r = dave.post(CMD + "view_differences", "vpath", file);
        // Before any view is chosen, the plain command shows the Differences view.
        assertTrue(r.body, r.body.contains("<h1>Differences</h1>"));
        r = dave.post(CMD + "view_differences.compare", "vpath", file);
        assertTrue(r.body, r.body.contains("<h1>Compare</h1>") && r.body.contains("view_differences.source?vpath="));
        r = dave.post(CMD + "view_differences", "vpath", file);
        // After the compare view was chosen, the plain command opens it again for this client.
        assertTrue(r.body, r.body.contains("<h1>Compare</h1>"));
    }

    @Test
    public void undoChangesComparesThenRevertsTheFileToTheStagingVersion() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        String file = wa + "/docs/about.html";
        TestWorkareas.write("alice", file, "changed");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(CMD + "undo_changes_compare", "vpath", file);
        assertTrue(r.body, r.body.contains("newer in this") && r.body.contains("action=\"/iw-cc/command/iw.teamsite.filesys.ops.revert\""));
        // The revert form carries the STAGING copy's vpath as the version to restore.
        assertTrue(r.body, r.body.contains("name=\"vpath\" value=\"//localhost/default/main/STAGING/docs/about.html\""));

        // current.vpath is the workarea file to change, vpath the STAGING version to copy from.
        r = alice.post(CMD + "ops.revert", "current.vpath", file, "vpath", "//localhost/default/main/STAGING/docs/about.html",
                "confirm", "false");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        // After the revert the workarea content equals STAGING and the SDK no longer reports the
        // file modified.
        assertEquals(TestWorkareas.read("/default/main/STAGING/docs/about.html"), TestWorkareas.read(file));
        assertFalse(WebAppServer.sdk("alice").getFile(new CSVPath(file)).isModified());

        // now unmodified: nothing to undo; another user's workarea is not his to change; folders neither
        assertTrue(alice.post(CMD + "undo_changes_compare", "vpath", file).body.contains("not allowed"));
        // The file is modified again so that only ownership, not the missing change, refuses the
        // next user.
        TestWorkareas.write("alice", file, "changed again");
        assertTrue(WebAppServer.signIn("carol").post(CMD + "undo_changes_compare", "vpath", file).body.contains("not allowed"));
        // Undo is refused for a directory.
        assertTrue(alice.post(CMD + "undo_changes_compare", "vpath", wa + "/docs").body.contains("not allowed"));
        // Two vpath values are rejected before any comparison.
        assertTrue(alice.post(CMD + "undo_changes_compare", "vpath", file, "vpath", wa + "/docs/index.html").body
                .contains("Select one file only."));
    }
}
