/*
 * Drives the lock command over HTTP as signed-in users and checks the outcome through an admin SDK
 * view of the store. The first test posts without a comment to get the comment form, then posts
 * again with a comment to lock the file. The second test locks a file, then shows that a
 * same-named file in another user's workarea is reported as already locked, and that a folder, a
 * staging path and an empty selection are refused. newFile is shared with the unlock tests.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * Locking files with a comment, and the locks it refuses.
 */
public class LockCommandTest
{
    /**
     * Single command URL for both steps; the parameters sent decide whether it prompts or acts.
     */
    private static final String LOCK = "/command/iw.teamsite.filesys.ops.lock";

    @Test
    public void lockAsksForTheCommentThenLocksTheFile() throws Exception
    {
        String file = newFile(TestWorkareas.create("alice"));
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(LOCK, "vpath", file);
        // Without a comment the command only answers with a form: a comment field plus the vpath
        // as a value, so the second post can send it again; the file is still unlocked afterwards.
        assertTrue(r.body, r.body.contains("name=\"comment\"") && r.body.contains("value=\"" + file + "\""));
        assertFalse(file(file).isLocked());

        r = alice.post(LOCK, "vpath", file, "comment", "editing the page");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        // Fetched again after the post, so the owner and comment are read from the store as they
        // are now.
        CSFile f = file(file);
        assertEquals("alice", f.getLockOwner().getName());
        assertEquals("editing the page", f.getLockComment());
    }

    @Test
    public void aFileLockedByAnotherUserAFolderAndANonWorkareaAreNotLocked() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        // Only the file name is kept, so the same name can be written into bob's workarea below.
        String name = new CSVPath(newFile(wa)).getName();
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        assertTrue(alice.post(LOCK, "vpath", wa + "/" + name, "comment", "mine").body.contains("<h1>Done</h1>"));

        // locks hold for the whole branch: bob's copy of the file is locked by alice too
        String other = TestWorkareas.create("bob");
        TestWorkareas.write("bob", other + "/" + name, "bob's");
        // bob's attempt is refused with a message naming alice and the name of her workarea, and
        // the lock owner on bob's path stays alice.
        WebAppServer.Response r = WebAppServer.signIn("bob").post(LOCK, "vpath", other + "/" + name, "comment", "x");
        assertTrue(r.body, r.body.contains(name + " is locked by alice in " + new CSVPath(wa).getName()));
        assertEquals("alice", file(other + "/" + name).getLockOwner().getName());

        r = alice.post(LOCK, "vpath", wa + "/docs", "comment", "x");
        // A directory of the workarea gets the folder error instead of a lock.
        assertTrue(r.body, r.body.contains("<h1>Error</h1>") && r.body.contains("docs is a folder; folders cannot be locked."));
        r = alice.post(LOCK, "vpath", "/default/main/STAGING/docs/index.html", "comment", "x");
        // A staging path is not in a workarea; the count is 1 because one vpath was sent.
        assertTrue(r.body, r.body.contains("is not a workarea; 1 file(s) were not locked."));
        r = alice.post(LOCK, "comment", "x");
        // With no vpath at all the command asks for a selection.
        assertTrue(r.body, r.body.contains("Select the files to lock."));
    }

    /** A new file of the workarea, named after it (locks are per branch and path). */
    static String newFile(String wa) throws Exception
    {
        // Example: a workarea named w1 gives w1/w1.html, so files from different workareas never
        // share a path.
        String file = wa + "/" + new CSVPath(wa).getName() + ".html";
        // Written as admin, so the file exists before any user posts.
        TestWorkareas.write("admin", file, "text");
        return file;
    }

    private static CSFile file(String vpath) throws Exception
    {
        // Looked up as admin, so the lock state of any user's file can be read.
        return WebAppServer.sdk("admin").getFile(new CSVPath(vpath));
    }
}
