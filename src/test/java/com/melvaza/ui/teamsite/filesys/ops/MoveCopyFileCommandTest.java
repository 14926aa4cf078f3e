/*
 * Posts the copy and move commands as users and checks both the returned page and the store. A
 * post with only a vpath gets the destination form; adding dest.vpath performs the operation. When
 * a source clashes with an existing file in the destination, the copy returns an overwrite form
 * for just the clashing sources, and a repost with overwrite=true completes it. Results are
 * checked by reading files through the workarea helpers and the SDK.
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
 * Copy and move of files and directories within a workarea: the destination prompt, the overwrite prompt and the
 * refusals.
 */
public class MoveCopyFileCommandTest
{
    private static final String COPY = "/command/iw.teamsite.filesys.ops.copy_file";
    private static final String MOVE = "/command/iw.teamsite.filesys.ops.move_file";

    @Test
    public void filesAreCopiedIntoADirectoryAndReplacedThereOnlyAfterAsking() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        // This file will clash with docs/about.html when both are copied into images.
        TestWorkareas.write("alice", wa + "/images/about.html", "old");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(COPY, "vpath", wa + "/docs/index.html");
        // The destination field is prefilled with the source's directory relative to the workarea,
        // shown after the workarea path.
        assertTrue(r.body, r.body.contains("To a file or directory in <span class=\"area\">" + wa + "</span>/<input type=\"text\" name=\"dest_path\" size=\"60\" value=\"docs\""));
        // A destination naming a new file copies to that name; the contents must then match.
        assertTrue(alice.post(COPY, "vpath", wa + "/docs/index.html", "dest.vpath", wa + "/docs/copy.html").body.contains("<h1>Done</h1>"));
        assertEquals(TestWorkareas.read(wa + "/docs/index.html"), TestWorkareas.read(wa + "/docs/copy.html"));

        r = alice.post(COPY, "vpath", wa + "/docs/index.html", "vpath", wa + "/docs/about.html", "dest.vpath", wa + "/images");
        // With two sources and one clash, the prompt carries only about.html as a vpath;
        // index.html is absent because it was already copied.
        assertTrue(r.body, r.body.contains("about.html already exists in images.") && r.body.contains("name=\"overwrite\" value=\"true\"")
                && r.body.contains("name=\"vpath\" value=\"" + wa + "/docs/about.html\"") && !r.body.contains("value=\"" + wa + "/docs/index.html\""));
        // index.html was copied without asking, while about.html keeps its old text until
        // overwrite is confirmed.
        assertEquals(TestWorkareas.read(wa + "/docs/index.html"), TestWorkareas.read(wa + "/images/index.html"));
        assertEquals("old", TestWorkareas.read(wa + "/images/about.html"));
        r = alice.post(COPY, "vpath", wa + "/docs/about.html", "dest.vpath", wa + "/images", "overwrite", "true");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        assertEquals(TestWorkareas.read(wa + "/docs/about.html"), TestWorkareas.read(wa + "/images/about.html"));

        r = alice.post(COPY, "vpath", wa + "/docs/index.html", "vpath", wa + "/docs/about.html", "dest.vpath", wa + "/docs");
        // With more than one source the prompt asks for an existing directory rather than a file.
        assertTrue(r.body, r.body.contains("To an existing directory"));
        // A missing source is reported by its name.
        assertTrue(alice.post(COPY, "vpath", wa + "/nothing.html", "dest.vpath", wa + "/docs").body.contains("nothing.html was not found"));
    }

    @Test
    public void aMoveTakesOnlyThePermittedSourcesAndDirectoriesAlong() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(MOVE, "vpath", wa + "/docs");
        // A directory source gets a prompt for a directory only.
        assertTrue(r.body, r.body.contains("<h1>Move</h1>") && r.body.contains("To a directory"));
        assertTrue(alice.post(MOVE, "vpath", wa + "/docs", "dest.vpath", wa + "/images").body.contains("<h1>Done</h1>"));
        CSClient sdk = WebAppServer.sdk("alice");
        assertNull(sdk.getFile(new CSVPath(wa + "/docs/index.html")));
        // Moving docs into images places it below as images/docs and removes the old path.
        assertNotNull(sdk.getFile(new CSVPath(wa + "/images/docs/index.html")));

        r = WebAppServer.signIn("carol").post(MOVE, "vpath", wa + "/images/docs/about.html", "dest.vpath", wa + "/templates");
        // carol may not move in alice's workarea; the message lists the refused vpath.
        assertTrue(r.body, r.body.contains("You do not have permission to move: " + wa + "/images/docs/about.html"));
        r = alice.post(MOVE, "vpath", wa + "/images/docs/about.html", "dest.vpath", wa + "/images/docs");
        // Moving into the directory the file is already in is refused, and the next line checks
        // the file is still there.
        assertTrue(r.body, r.body.contains("The destination is the same as the source."));
        assertNotNull(sdk.getFile(new CSVPath(wa + "/images/docs/about.html")));
    }
}
