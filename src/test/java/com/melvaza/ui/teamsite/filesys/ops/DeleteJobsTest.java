/*
 * Runs the delete and undelete_file commands on workareas from TestWorkareas and checks their
 * effects through the SDK. A deleted file shows up as a CSHole, and a deleted workarea lookup
 * returns null. The first test follows a multi-item delete, restores, refused restores, an edition
 * and a whole workarea. The others cover how deleted and moved files are labelled in a listing,
 * and the requests that must leave items in place.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * Delete (files, folders, workareas, editions) after the confirmation, and undelete of a deleted file.
 */
public class DeleteJobsTest
{
    private static final String DELETE = "/command/iw.teamsite.filesys.ops.delete";
    private static final String UNDELETE = "/command/iw.teamsite.filesys.ops.undelete_file";

    @Test
    public void itemsAreDeletedAfterTheConfirmationAndADeletedFileIsRestored() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // Repeating vpath makes one request for several items. Without a confirm parameter the
        // command only returns a prompt that lists each item in a hidden vpath field and carries
        // confirm=false.
        WebAppServer.Response r = alice.post(DELETE, "vpath", wa + "/docs/index.html", "vpath", wa + "/images");
        assertTrue(r.body, r.body.contains("Delete these items?") && r.body.contains("name=\"confirm\" value=\"false\"")
                && r.body.contains("name=\"vpath\" value=\"" + wa + "/images\""));
        CSClient sdk = WebAppServer.sdk("alice");
        // The prompt did not delete anything; the file is still a plain file.
        assertTrue(sdk.getFile(new CSVPath(wa + "/docs/index.html")) instanceof CSSimpleFile);

        // Posting the confirm field back, here with its value false as the prompt supplied it,
        // performs the deletion.
        r = alice.post(DELETE, "vpath", wa + "/docs/index.html", "vpath", wa + "/images", "confirm", "false");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        // The deleted file remains in the workarea as a CSHole, while the deleted folder is no
        // longer a CSDir.
        assertTrue(sdk.getFile(new CSVPath(wa + "/docs/index.html")) instanceof CSHole);
        assertFalse(sdk.getFile(new CSVPath(wa + "/images")) instanceof CSDir);

        assertTrue(alice.post(UNDELETE, "vpath", wa + "/docs/index.html").body.contains("<h1>Done</h1>"));
        // The restored file's content matches the STAGING copy.
        assertEquals(TestWorkareas.read("/default/main/STAGING/docs/index.html"), TestWorkareas.read(wa + "/docs/index.html"));
        // Restoring a file that is not deleted is refused.
        assertTrue(alice.post(UNDELETE, "vpath", wa + "/docs/index.html").body.contains("index.html is not deleted."));
        alice.post(DELETE, "vpath", wa + "/docs", "confirm", "false");
        // A deleted folder cannot be restored, unlike a file.
        assertTrue(alice.post(UNDELETE, "vpath", wa + "/docs").body.contains("docs is a folder; folders cannot be restored."));
        // Without any vpath the command asks for a selection.
        assertTrue(alice.post(UNDELETE).body.contains("Select the files to restore."));

        WebAppServer.Client dave = WebAppServer.signIn("dave");
        // The only remaining edition of a branch cannot be deleted.
        assertTrue(dave.post(DELETE, "vpath", "/default/main/EDITION/INITIAL", "confirm", "false").body
                .contains("INITIAL is the last edition of branch main and cannot be deleted."));
        assertTrue(dave.post(DELETE, "vpath", wa, "confirm", "false").body.contains("<h1>Done</h1>"));
        // After the workarea is deleted, the lookup returns null rather than a hole.
        assertNull(sdk.getFile(new CSVPath(wa)));
    }

    @Test
    public void aDeletedFileShowsAsDeletedAndAMovedOneAsMovedAway() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        alice.post(DELETE, "vpath", wa + "/docs/index.html", "confirm", "false");
        alice.post("/command/iw.teamsite.filesys.ops.move_file", "vpath", wa + "/docs/about.html", "dest.vpath", wa + "/images");
        // The listing marks each entry through its icon's alt text. The patterns allow any extra
        // text inside the alt value before the marked phrase.
        WebAppServer.Response docs = alice.post("/command/iw.teamsite.filesys.get_directory_contents", "vpath", wa + "/docs");
        assertTrue(docs.body, Pattern.compile("alt=\"Deleted file[^\"]*\"/>index.html").matcher(docs.body).find());
        assertTrue(docs.body, Pattern.compile("alt=\"File, [^\"]*moved away by you\"/>about.html").matcher(docs.body).find());
    }

    @Test
    public void whatCannotOrMayNotBeDeletedStays() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        String file = wa + "/docs/about.html";
        WebAppServer.Client carol = WebAppServer.signIn("carol");
        // A user without rights is refused, and the message contains the full path.
        assertTrue(carol.post(DELETE, "vpath", file, "confirm", "false").body.contains("You do not have permission to delete: " + file));
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // A branch's STAGING area cannot be deleted.
        assertTrue(alice.post(DELETE, "vpath", "/default/main/STAGING", "confirm", "false").body
                .contains("STAGING of branch main cannot be deleted."));
        // An unknown path is reported as not found.
        assertTrue(alice.post(DELETE, "vpath", wa + "/none.html", "confirm", "false").body.contains(wa + "/none.html was not found."));
        // A confirmed request with no vpath asks for a selection.
        assertTrue(alice.post(DELETE, "confirm", "false").body.contains("Select the items to delete."));
        // The file survives the refused delete.
        assertNotNull(WebAppServer.sdk("alice").getFile(new CSVPath(file)));
    }
}
