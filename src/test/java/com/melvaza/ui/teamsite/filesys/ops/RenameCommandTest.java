/*
 * Posts the rename command for files and a workarea and checks the pages and the store. A bare
 * vpath yields a name form prefilled with the current name; a name performs the rename; a name
 * already taken yields an overwrite form carrying that name, completed by sending it again with
 * overwrite=true. The second test covers a user without rights, no selection, a name with a
 * disallowed character and renaming a workarea without permission, then confirms the file was left
 * in place.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * Rename of files and workareas: the name prompt, the overwrite prompt, the same name and the refusals.
 */
public class RenameCommandTest
{
    private static final String CMD = "/command/iw.teamsite.filesys.ops.rename";

    @Test
    public void aFileIsRenamedAfterThePromptAndReplacesAnotherOnlyAfterAsking() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        TestWorkareas.write("alice", wa + "/docs/new.html", "new");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(CMD, "vpath", wa + "/docs/new.html");
        // The form posts back to the same command under the /iw-cc context path.
        assertTrue(r.body, r.body.contains("name=\"name\" value=\"new.html\"") && r.body.contains("action=\"/iw-cc" + CMD + "\""));

        r = alice.post(CMD, "vpath", wa + "/docs/new.html", "name", "renamed.html");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        CSClient sdk = WebAppServer.sdk("alice");
        assertNull(sdk.getFile(new CSVPath(wa + "/docs/new.html")));
        assertEquals("new", TestWorkareas.read(wa + "/docs/renamed.html"));

        // about.html already exists in docs, so the rename stops and asks; the source stays until
        // overwrite=true is sent.
        r = alice.post(CMD, "vpath", wa + "/docs/renamed.html", "name", "about.html");
        assertTrue(r.body, r.body.contains("An item named about.html already exists.")
                && r.body.contains("name=\"overwrite\" value=\"true\"") && r.body.contains("name=\"name\" value=\"about.html\""));
        assertNotNull(sdk.getFile(new CSVPath(wa + "/docs/renamed.html")));
        r = alice.post(CMD, "vpath", wa + "/docs/renamed.html", "name", "about.html", "overwrite", "true");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        assertEquals("new", TestWorkareas.read(wa + "/docs/about.html"));

        // Renaming to the current name is refused and the name field is shown again.
        r = alice.post(CMD, "vpath", wa + "/docs/about.html", "name", "about.html");
        assertTrue(r.body, r.body.contains("The new name is the same as the old one.") && r.body.contains("name=\"name\""));

        // The new name keeps the text after the workarea's last hyphen, e.g. a workarea ending in
        // -7 becomes zz-renamed-7, so each run gets a distinct name; dave's rename of alice's
        // workarea succeeds.
        r = WebAppServer.signIn("dave").post(CMD, "vpath", wa, "name", "zz-renamed-" + wa.substring(wa.lastIndexOf('-') + 1));
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        // The renamed workarea is looked up in the same parent: the vpath up to its last slash,
        // then the new name.
        assertNotNull(sdk.getWorkarea(new CSVPath(wa.substring(0, wa.lastIndexOf('/')) + "/zz-renamed-"
                + wa.substring(wa.lastIndexOf('-') + 1)), true));
    }

    @Test
    public void aRenameIsRefusedOrTheNameAskedForAgain() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        String file = wa + "/docs/index.html";
        // carol's rename of alice's file is refused.
        assertTrue(WebAppServer.signIn("carol").post(CMD, "vpath", file, "name", "x.html").body.contains("not allowed"));
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        assertTrue(alice.post(CMD, "name", "x.html").body.contains("Select the item to rename."));
        // A colon in the name is rejected and the name field is shown again.
        WebAppServer.Response r = alice.post(CMD, "vpath", file, "name", "a:b.html");
        assertTrue(r.body, r.body.contains("The name contains characters that are not allowed") && r.body.contains("name=\"name\""));
        r = alice.post(CMD, "vpath", wa, "name", "mine");
        // alice is refused renaming her own workarea, though dave could in the first test.
        assertTrue(r.body, r.body.contains("You do not have permission to rename " + wa + "."));
        // None of the refused posts renamed the file.
        assertNotNull(WebAppServer.sdk("alice").getFile(new CSVPath(file)));
    }
}
