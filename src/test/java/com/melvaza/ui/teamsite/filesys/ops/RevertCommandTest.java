/*
 * Posts the revert command, which takes the workarea file as current.vpath and the revision to
 * restore as vpath. Without vpath it answers with a confirmation naming the current and the
 * previous revision and carrying that revision's full vpath; posting that vpath back with
 * confirm=false performs the revert. The second test checks the refusals: a file with no history,
 * an absent revision, two revisions at once and no file at all.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * Reverting a file to its previous revision (or a given one) after confirmation.
 */
public class RevertCommandTest
{
    private static final String REVERT = "/command/iw.teamsite.filesys.ops.revert";

    @Test
    public void revertAsksToConfirmThenPutsTheEarlierRevisionInTheWorkarea() throws Exception
    {
        String file = TestWorkareas.create("alice") + "/docs/index.html";
        String before = TestWorkareas.read(file);
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(REVERT, "current.vpath", file);
        // The file's current revision is /main/2, so the one offered is its predecessor /main/1.
        assertTrue(r.body, r.body.contains("(revision /main/2)") && r.body.contains("to revision <span class=\"revision\">/main/1</span>"));
        // The offered revision is written fully, with the host and the ;1 suffix.
        assertTrue(r.body, r.body.contains("name=\"vpath\" value=\"//localhost/default/main/STAGING/docs/index.html;1\""));
        // The prompt alone leaves the content unchanged.
        assertEquals(before, TestWorkareas.read(file));

        r = alice.post(REVERT, "current.vpath", file, "vpath", "//localhost/default/main/STAGING/docs/index.html;1", "confirm", "false");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        // After the revert the file holds revision 1's content, differs from before and counts as
        // modified in the workarea.
        assertEquals(TestWorkareas.read("//localhost/default/main/STAGING/docs/index.html;1"), TestWorkareas.read(file));
        assertFalse(before.equals(TestWorkareas.read(file)));
        assertTrue(WebAppServer.sdk("alice").getFile(new CSVPath(file)).isModified());
    }

    @Test
    public void revertReportsAMissingFileRevisionOrPredecessor() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        TestWorkareas.write("alice", wa + "/new.html", "new");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(REVERT, "current.vpath", wa + "/new.html");
        // A file created only in the workarea has no earlier revision to go back to.
        assertTrue(r.body, r.body.contains("/new.html has no earlier version."));
        r = alice.post(REVERT, "current.vpath", wa + "/docs/index.html", "vpath", "/default/main/STAGING/docs/index.html;9",
                "confirm", "false");
        // A short vpath is reported back fully qualified with //localhost.
        assertTrue(r.body, r.body.contains("The version //localhost/default/main/STAGING/docs/index.html;9 was not found."));
        r = alice.post(REVERT, "current.vpath", wa + "/docs/index.html", "vpath", "/default/main/STAGING/docs/index.html;1",
                "vpath", "/default/main/STAGING/docs/index.html;2");
        // Two vpaths are refused; exactly one revision may be given.
        assertTrue(r.body, r.body.contains("Select one version to revert to."));
        r = alice.post(REVERT);
        assertTrue(r.body, r.body.contains("No file was selected."));
        // None of these posts changed the new file.
        assertEquals("new", TestWorkareas.read(wa + "/new.html"));
    }
}
