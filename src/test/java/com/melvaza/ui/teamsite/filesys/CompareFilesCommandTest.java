/*
 * Drives the compare_files command over HTTP as a signed-in user and checks the rendered page. The
 * first test changes one file and adds another in a fresh workarea, then expects exactly those two
 * rows against staging. It then compares a single unchanged file and expects no differences, and
 * checks that the workarea file was left as written. The second test covers the prompts for the
 * other area and the errors for a mixed or empty selection.
 */
package com.melvaza.ui.teamsite.filesys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Comparing a selection or a whole area with another area (staging by default).
 */
public class CompareFilesCommandTest
{
    /**
     * Command URL; the vpath, other.vpath and cwd.vpath parameters are posted to it as name/value
     * pairs.
     */
    private static final String CMD = "/command/iw.teamsite.filesys.compare_files";

    @Test
    public void anAreaIsComparedWithStagingAndEachDifferenceIsListed() throws Exception
    {
        // A new workarea starts as a copy of the last edition of /default/main, so only the two
        // writes below differ from staging.
        String wa = TestWorkareas.create("bob");
        TestWorkareas.write("bob", wa + "/docs/about.html", "changed");
        TestWorkareas.write("bob", wa + "/only-here.html", "new");
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        // No other.vpath is given, so the workarea is compared with staging.
        WebAppServer.Response r = bob.post(CMD, "vpath", wa);
        assertTrue(r.body, r.body.contains("<p class=\"summary\">newer-in-this </p>"));
        assertTrue(r.body, r.body.contains("<td>docs/about.html</td>\n<td class=\"difference\">newer in this</td>"));
        assertTrue(r.body, r.body.contains("<td>only-here.html</td>\n<td class=\"difference\">only in this</td>"));
        // Splitting on the row marker yields one piece more than there are rows, so two markers
        // give three pieces and a count of exactly 2.
        assertEquals(2, r.body.split("<td class=\"difference\">").length - 1);

        // A selected file that was never written compares equal to its staging copy.
        r = bob.post(CMD, "vpath", wa + "/docs/index.html");
        assertTrue(r.body, r.body.contains("No differences were found."));
        // The compare only reads: the changed content is still in the workarea.
        assertEquals("changed", TestWorkareas.read(wa + "/docs/about.html"));
    }

    @Test
    public void theOtherAreaIsAskedForWhenItIsMissingTheSameOrNotAnArea() throws Exception
    {
        String wa = TestWorkareas.create("bob");
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        // The selection and the current directory both lie in STAGING, so the default other area
        // is the same area. The page asks for other.vpath and carries cwd.vpath forward in its
        // server-qualified //localhost form.
        WebAppServer.Response r = bob.post(CMD, "vpath", "/default/main/STAGING/docs", "cwd.vpath", "/default/main/STAGING");
        assertTrue(r.body, r.body.contains("Cannot compare STAGING with STAGING: they are the same area.")
                && r.body.contains("name=\"other.vpath\"") && r.body.contains("name=\"cwd.vpath\" value=\"//localhost/default/main/STAGING\""));
        // The other path names a file, not an area, so the prompt is shown again.
        r = bob.post(CMD, "vpath", wa + "/docs", "other.vpath", "/default/main/STAGING/docs/index.html");
        assertTrue(r.body, r.body.contains("is not a valid area to compare with.") && r.body.contains("name=\"other.vpath\""));
        // The other area does not exist; the message shows the path in its //localhost form.
        r = bob.post(CMD, "vpath", wa + "/docs", "other.vpath", "/default/main/WORKAREA/none");
        assertTrue(r.body, r.body.contains("//localhost/default/main/WORKAREA/none was not found.") && r.body.contains("name=\"other.vpath\""));

        // Two vpath values from a workarea and from staging make a selection that spans two areas.
        r = bob.post(CMD, "vpath", wa + "/docs/index.html", "vpath", "/default/main/STAGING/docs/about.html");
        assertTrue(r.body, r.body.contains("The files to compare must be in the same area."));
        // A post with no parameters gives the error page rather than a prompt.
        r = bob.post(CMD);
        assertTrue(r.body, r.body.contains("<h1>Error</h1>") && r.body.contains("No file was selected."));
    }
}
