/*
 * Locks a file through the lock command as alice, then posts unlock as bob, which is refused and
 * keeps the lock, then as alice with the file plus a folder, and finally with no selection. The
 * lock state is read through an admin SDK client.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * Unlocking: only the lock owner (or a master) may; folders are refused.
 */
public class UnlockCommandTest
{
    private static final String UNLOCK = "/command/iw.teamsite.filesys.ops.unlock";

    @Test
    public void theOwnerUnlocksAnotherUserMayNot() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        // Reuses the lock test's file, named after the workarea.
        String file = LockCommandTest.newFile(wa);
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        alice.post("/command/iw.teamsite.filesys.ops.lock", "vpath", file, "comment", "mine");
        assertTrue(locked(file));

        WebAppServer.Response r = WebAppServer.signIn("bob").post(UNLOCK, "vpath", file);
        // The refusal names the file and the user holding the lock.
        assertTrue(r.body, r.body.contains("bob may not unlock " + new CSVPath(file).getName() + " (locked by alice)"));
        assertTrue(locked(file));

        r = alice.post(UNLOCK, "vpath", file, "vpath", wa + "/docs");
        // In a mixed selection the folder is reported and skipped, while the next line shows the
        // file was still unlocked.
        assertTrue(r.body, r.body.contains("docs is not a file and was not unlocked."));
        assertFalse(locked(file));
        r = alice.post(UNLOCK);
        assertTrue(r.body, r.body.contains("<h1>Error</h1>") && r.body.contains("No item was selected."));
    }

    private static boolean locked(String vpath) throws Exception
    {
        return WebAppServer.sdk("admin").getFile(new CSVPath(vpath)).isLocked();
    }
}
