/*
 * Reads submit and update records through the log commands and checks the pages against the
 * records that the SDK reports. The first test starts from the submit record of a staging file and
 * follows it through the log, the record page and the not-found cases. The other tests make update
 * records themselves. They create two workareas, write files into one and update the other from it
 * through the SDK. The log, record, merge and compare-entry pages are then checked against the
 * returned record ids.
 */
package com.melvaza.ui.teamsite.filesys.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * Submit and update logs, their records, the merged update log and the record's files for comparison.
 */
public class RecordJobsTest
{
    /**
     * Prefix to which each test appends the log command name.
     */
    private static final String CMD = "/command/iw.teamsite.filesys.log.";

    @Test
    public void theStagingLogListsTheSubmitsAndEachRecordShowsItsFiles() throws Exception
    {
        // Submit record of the staging file, taken from the store.
        CSSubmitRecord record = WebAppServer.sdk("alice").getFile(new CSVPath("/default/main/STAGING/docs/index.html")).getSubmitRecord();
        // Vpath of the record's first entry; the log links to the record by this path.
        String revision = record.getRecordEntries()[0].getFile().getVPath().toString();
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(CMD + "get_log", "vpath", "/default/main/STAGING");
        assertTrue(r.body, r.body.contains("Log of <span class=\"area\">//localhost/default/main/STAGING</span>"));
        // In the HTML the "&" between the query parameters is escaped as "&amp;", and the vpath is
        // URL-encoded.
        assertTrue(r.body, r.body.contains("get_submit_record?record_id=" + record.getId() + "&amp;vpath="
                + URLEncoder.encode(revision, "UTF-8") + "\">" + record.getId() + "</a>"));

        r = alice.post(CMD + "get_submit_record", "record_id", record.getId(), "vpath", revision);
        assertTrue(r.body, r.body.contains("Submit record <span class=\"record\">" + record.getId() + "</span>"));
        assertTrue(r.body, r.body.contains("index.html;") && r.body.contains("<td>Modified</td>"));
        // Without record_id, the record is found from the file's own submit record.
        r = alice.post(CMD + "get_submit_record", "vpath", "/default/main/STAGING/docs/index.html");
        assertTrue(r.body, r.body.contains("Submit record <span class=\"record\">" + record.getId() + "</span>"));

        r = alice.post(CMD + "get_submit_record", "record_id", "S999", "vpath", revision);
        // The message names the store, not the area.
        assertTrue(r.body, r.body.contains("Submit record S999 was not found in //localhost/default."));
        String wa = TestWorkareas.create("alice");
        TestWorkareas.write("alice", wa + "/docs/index.html", "changed");
        // A modified workarea file is refused with a "not allowed" message.
        assertTrue(alice.post(CMD + "get_submit_record", "vpath", wa + "/docs/index.html").body.contains("not allowed"));
        assertTrue(alice.post(CMD + "get_submit_record").body.contains("No item was given."));
    }

    @Test
    public void theUpdateLogOfAWorkareaAndItsRecordsMergedOrOneByOne() throws Exception
    {
        String wa = TestWorkareas.create("bob");
        String source = TestWorkareas.create("alice");
        TestWorkareas.write("alice", source + "/a.html", "a");
        CSClient bob = WebAppServer.sdk("bob");
        CSWorkarea target = bob.getWorkarea(new CSVPath(wa), true);
        // A null path array updates from the whole source area, bringing in a.html.
        String first = target.update(null, bob.getWorkarea(new CSVPath(source), true), 0).getUpdateRecord().getId();
        // b.html is written only after the first update, so it arrives with the second one alone.
        TestWorkareas.write("alice", source + "/b.html", "b");
        String second = target.update(new CSAreaRelativePath[] {new CSAreaRelativePath("b.html")},
                bob.getWorkarea(new CSVPath(source), true), 0).getUpdateRecord().getId();

        WebAppServer.Client browser = WebAppServer.signIn("bob");
        WebAppServer.Response r = browser.post(CMD + "get_log.update", "vpath", wa);
        // The newer record is listed first: the second id appears before the first.
        assertTrue(r.body, r.body.indexOf(">" + second + "</a>") > 0 && r.body.indexOf(">" + second + "</a>") < r.body.indexOf(">" + first + "</a>"));
        r = browser.post(CMD + "get_update_record", "record_id", first, "vpath", wa);
        // The first record lists only a.html, as added.
        assertTrue(r.body, r.body.contains("a.html</a></td>\n<td>Added</td>") && !r.body.contains("b.html"));
        // Repeating record_id merges both records into one listing of files and ids.
        r = browser.post(CMD + "merge_log", "record_id", first, "record_id", second, "vpath", wa);
        assertTrue(r.body, r.body.contains("<td>" + first + "</td>") && r.body.contains("<td>" + second + "</td>"));
        assertTrue(r.body, r.body.contains("a.html</a>") && r.body.contains("b.html</a>"));

        // The update log is refused for staging.
        assertTrue(browser.post(CMD + "get_log.update", "vpath", "/default/main/STAGING").body.contains("not allowed"));
        // Without record_id no update record is found.
        assertTrue(browser.post(CMD + "get_update_record", "vpath", wa).body.contains("No update record was found."));
        assertTrue(browser.post(CMD + "merge_log", "record_id", first, "vpath", "/default/main/STAGING").body
                .contains("//localhost/default/main/STAGING is not a workarea"));
        // The two updates made exactly two records in the workarea's update log.
        assertEquals(2, target.getUpdateLog().length);
    }

    @Test
    public void compareRecordEntriesOffersTheRecordsFilesForComparison() throws Exception
    {
        String wa = TestWorkareas.create("bob");
        String source = TestWorkareas.create("alice");
        TestWorkareas.write("alice", source + "/c.html", "c");
        CSClient bob = WebAppServer.sdk("bob");
        // The update copies c.html from the source into the workarea and returns its record id.
        String id = bob.getWorkarea(new CSVPath(wa), true).update(null, bob.getWorkarea(new CSVPath(source), true), 0)
                .getUpdateRecord().getId();
        WebAppServer.Client browser = WebAppServer.signIn("bob");
        WebAppServer.Response r = browser.post(CMD + "compare_record_entries", "record_id", id, "vpath", wa);
        // The page is a form that posts the record's files, with the area as cwd.vpath, to
        // compare_files.
        assertTrue(r.body, r.body.contains("name=\"vpath\" value=\"" + wa + "/c.html\"")
                && r.body.contains("name=\"cwd.vpath\" value=\"" + wa + "\"")
                && r.body.contains("action=\"/iw-cc/command/iw.teamsite.filesys.compare_files\""));
        // Posts that form as the page would, so c.html is compared with staging.
        r = browser.post("/command/iw.teamsite.filesys.compare_files", "vpath", wa + "/c.html", "cwd.vpath", wa);
        assertTrue(r.body, r.body.contains("<td>c.html</td>\n<td class=\"difference\">only in this</td>"));

        // An unknown record id is reported along with the area.
        r = browser.post(CMD + "compare_record_entries", "record_id", "U999", "vpath", wa);
        assertTrue(r.body, r.body.contains("Record U999 was not found in " + wa + "."));
        // Missing record_id and missing vpath each get their own message.
        assertTrue(browser.post(CMD + "compare_record_entries", "vpath", wa).body.contains("No record was given."));
        assertTrue(browser.post(CMD + "compare_record_entries", "record_id", id).body.contains("No area was given."));
    }
}
