/*
 * Runs the update-workarea commands, each a suffix on one prefix, between a workarea of bob's and
 * one of alice's or a staging area. Each command fills in what it can derive: copy from area asks
 * for a source, copy to workarea asks for a destination, get latest takes the staging area. Once
 * source and destination are set it asks about overwriting, then copies and shows an update log
 * page. Files in conflict are left as they were and listed with the update record id, and
 * resolve_update_conflict copies them from the source and adds a second record.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * Copy from area, copy to workarea, get latest and the conflict resolution, as a user runs them.
 */
public class UpdateWorkareaCommandTest
{
    private static final String CMD = "/command/iw.teamsite.filesys.ops.update_workarea";

    @Test
    public void copyFromAreaPromptsForSourceAndOverwriteThenCopiesAndShowsTheUpdateLog() throws Exception
    {
        String mine = TestWorkareas.create("bob");
        String theirs = TestWorkareas.create("alice");
        TestWorkareas.write("alice", theirs + "/docs/about.html", "about, by alice");
        WebAppServer.Client bob = WebAppServer.signIn("bob");

        WebAppServer.Response r = bob.post(CMD + "_copy_from_area", "vpath", mine + "/docs/about.html");
        // The source is left empty for the user, while the destination defaults to the workarea
        // containing the selection, not the file itself.
        assertTrue(r.body, r.body.contains("name=\"source.vpath\" value=\"\""));
        assertTrue(r.body, r.body.contains("name=\"dest.vpath\" value=\"" + mine + "\""));
        r = bob.post(CMD + "_copy_from_area", "vpath", mine + "/docs/about.html", "source.vpath", theirs);
        // With a source but no overwrite choice the command asks for one and copies nothing yet.
        assertTrue(r.body, r.body.contains("name=\"overwrite\""));
        assertFalse(TestWorkareas.read(mine + "/docs/about.html").equals("about, by alice"));

        // bob has not edited about.html, and with overwrite=false it still takes alice's version;
        // compare the conflict in the next test.
        r = bob.post(CMD + "_copy_from_area", "vpath", mine + "/docs/about.html", "source.vpath", theirs, "overwrite", "false");
        assertTrue(r.body, r.body.contains("<h1>Update log</h1>") && r.body.contains("about.html</a>"));
        assertTrue(r.body, r.body.contains("<td>Modified</td>"));
        assertEquals("about, by alice", TestWorkareas.read(mine + "/docs/about.html"));
        CSWorkarea wa = WebAppServer.sdk("bob").getWorkarea(new CSVPath(mine), true);
        // One copy adds one update log record.
        assertEquals(1, wa.getUpdateLog().length);
    }

    @Test
    public void aConflictIsLeftForTheUserWhoOverwritesItWithTheSourcesVersion() throws Exception
    {
        String mine = TestWorkareas.create("bob");
        String theirs = TestWorkareas.create("alice");
        TestWorkareas.write("alice", theirs + "/docs/about.html", "about, by alice");
        TestWorkareas.write("alice", theirs + "/new.html", "new, by alice");
        // bob's own edit to about.html is what makes it conflict.
        TestWorkareas.write("bob", mine + "/docs/about.html", "about, by bob");
        WebAppServer.Client bob = WebAppServer.signIn("bob");

        // With overwrite=false the new file is copied but bob's edited file is kept and offered
        // for overwrite.
        WebAppServer.Response r = bob.post(CMD + "_copy_from_area", "vpath", mine, "source.vpath", theirs, "overwrite", "false");
        assertTrue(r.body, r.body.contains("<h1>Resolve conflicts</h1>"));
        assertTrue(r.body, r.body.contains("name=\"overwrite.vpath\" value=\"" + mine + "/docs/about.html\""));
        assertEquals("new, by alice", TestWorkareas.read(mine + "/new.html"));
        assertEquals("about, by bob", TestWorkareas.read(mine + "/docs/about.html"));
        // The conflict form carries the id of the first log record so the resolution can refer to
        // it.
        String first = WebAppServer.sdk("bob").getWorkarea(new CSVPath(mine), true).getUpdateLog()[0].getId();
        assertTrue(r.body, r.body.contains("name=\"record_id\" value=\"" + first + "\""));

        // The resolution names the source, the destination, the record and the vpaths to
        // overwrite.
        r = bob.post("/command/iw.teamsite.filesys.ops.resolve_update_conflict", "source.vpath", theirs, "dest.vpath", mine,
                "record_id", first, "overwrite.vpath", mine + "/docs/about.html");
        // The result shows the first record's id, lists new.html and a forced entry, and the log
        // grows to two records.
        assertTrue(r.body, r.body.contains("<h1>Update log</h1>") && r.body.contains("<td>" + first + "</td>"));
        assertTrue(r.body, r.body.contains("new.html</a>") && r.body.contains("forced"));
        assertEquals("about, by alice", TestWorkareas.read(mine + "/docs/about.html"));
        assertEquals(2, WebAppServer.sdk("bob").getWorkarea(new CSVPath(mine), true).getUpdateLog().length);
    }

    @Test
    public void getLatestAndCopyToWorkareaDeriveTheirAreasAndReportWhatIsMissing() throws Exception
    {
        String mine = TestWorkareas.create("alice");
        WebAppServer.Client alice = WebAppServer.signIn("alice");

        // get latest: the source is the staging area of the workarea of the selection; nothing changed there
        WebAppServer.Response r = alice.post(CMD + "_get_latest", "vpath", mine + "/docs", "overwrite", "false");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>") && r.body.contains("is already up to date"));
        // An up-to-date workarea gets no log record.
        assertEquals(0, WebAppServer.sdk("alice").getWorkarea(new CSVPath(mine), true).getUpdateLog().length);

        // copy to workarea: the source is the selection's area; the destination is asked for, and must differ
        r = alice.post(CMD + "_copy_to_workarea", "vpath", "/default/main/STAGING/docs/index.html");
        // Selecting in staging makes the source the area itself, fully qualified, and leaves the
        // destination empty.
        assertTrue(r.body, r.body.contains("name=\"dest.vpath\" value=\"\"")
                && r.body.contains("name=\"source.vpath\" value=\"//localhost/default/main/STAGING\""));
        r = alice.post(CMD + "_copy_to_workarea", "vpath", mine + "/docs/index.html", "dest.vpath", mine);
        // The same area as source and destination is refused and the destination field is cleared.
        assertTrue(r.body, r.body.contains("they are the same area") && r.body.contains("name=\"dest.vpath\" value=\"\""));
        r = alice.post(CMD + "_copy_to_workarea", "vpath", mine + "/docs/index.html", "dest.vpath", "/default/main/STAGING");
        // A staging destination is refused, as only workareas can be updated.
        assertTrue(r.body, r.body.contains("is not a workarea"));
        String theirs = TestWorkareas.create("bob");
        TestWorkareas.write("bob", theirs + "/from-bob.html", "bob's");
        r = alice.post(CMD + "_copy_to_workarea", "vpath", theirs + "/from-bob.html", "dest.vpath", mine, "overwrite", "true");
        // The log row gives the file link followed by its Added status cell.
        assertTrue(r.body, r.body.contains("<h1>Update log</h1>") && r.body.contains("from-bob.html</a></td>\n<td>Added</td>"));
        assertEquals("bob's", TestWorkareas.read(mine + "/from-bob.html"));

        r = alice.post(CMD);
        // A bare post names neither area.
        assertTrue(r.body, r.body.contains("Choose both the source and the workarea to update."));
    }
}
