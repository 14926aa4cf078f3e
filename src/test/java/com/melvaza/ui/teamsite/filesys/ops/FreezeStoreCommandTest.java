/*
 * Creates a store of its own with TestJobs.populate and removes it from the server's stores map in
 * a finally block, so a failing assertion does not leave it behind. freeze_store is walked through
 * its stages: the duration prompt, the confirmation, a refusal for a user without the role, and
 * the freeze itself. The test then checks that the frozen store refuses an edition and a second
 * freeze. thaw_store follows the same pattern. The state helper reads the store's state after each
 * step, expecting 0 before freezing and after thawing, and 1 while frozen.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.workflow.TestJobs;

/**
 * Freezing and thawing a store (FreezeStoreCommand, ThawStoreCommand) on a store of this test's own, made through
 * the population API and dropped again at the end (the other tests see the seed's stores only): the duration and
 * confirmation prompts, a frozen store refusing changes, and the refusals of a user who is no master.
 */
public class FreezeStoreCommandTest
{
    private static final String OPS = "/command/iw.teamsite.filesys.ops.";

    @Test
    public void theMasterFreezesAStoreAfterConfirmingAndThawsIt() throws Exception
    {
        TestJobs.populate("<store name=\"frozen\"><branch name=\"main\" owner=\"admin\"/></store>");
        String store = "/frozen";
        try
        {
            WebAppServer.Client admin = WebAppServer.signIn("admin");
            // With neither duration nor forever posted, the command asks for the duration.
            WebAppServer.Response duration = admin.post(OPS + "freeze_store", "vpath", store);
            assertTrue(duration.body, duration.body.contains("name=\"duration\"") && duration.body.contains("name=\"forever\""));
            // forever=true moves on to the confirmation page, and the state is still 0.
            WebAppServer.Response confirm = admin.post(OPS + "freeze_store", "vpath", store, "forever", "true");
            assertTrue(confirm.body, confirm.body.contains("until it is thawed") && confirm.body.contains("name=\"confirm\" value=\"false\""));
            assertEquals(0, state(store));

            // Even with every parameter supplied, a user without FreezeStore is refused and the
            // state stays 0.
            WebAppServer.Response dave = WebAppServer.signIn("dave").post(OPS + "freeze_store", "vpath", store, "forever", "true", "confirm", "false");
            assertTrue(dave.body, dave.body.contains("dave may not FreezeStore"));
            assertEquals(0, state(store));

            WebAppServer.Response done = admin.post(OPS + "freeze_store", "vpath", store, "forever", "true", "confirm", "false");
            assertTrue(done.body, done.body.contains("<h1>Done</h1>"));
            assertEquals(1, state(store));
            // The frozen store refuses publishing an edition on its main branch.
            WebAppServer.Response publish = admin.post(OPS + "create_edition", "vpath", store + "/main", "name", "E1");
            assertTrue(publish.body, publish.body.contains("is frozen"));
            // Once frozen, the store is no longer offered freeze_store at all, so the command
            // itself is not allowed.
            WebAppServer.Response again = admin.post(OPS + "freeze_store", "vpath", store, "duration", "60", "confirm", "false");
            assertTrue(again.body, again.body.contains("You are not allowed to run the command iw.teamsite.filesys.ops.freeze_store."));

            WebAppServer.Response daveThaw = WebAppServer.signIn("dave").post(OPS + "thaw_store", "vpath", store);
            assertTrue(daveThaw.body, daveThaw.body.contains("dave may not ThawStore"));
            assertEquals(1, state(store));
            WebAppServer.Response thaw = admin.post(OPS + "thaw_store", "vpath", store);
            assertTrue(thaw.body, thaw.body.contains("<h1>Done</h1>"));
            assertEquals(0, state(store));
            // A store that is not frozen is likewise not offered thaw_store.
            WebAppServer.Response running = admin.post(OPS + "thaw_store", "vpath", store);
            assertTrue(running.body, running.body.contains("You are not allowed to run the command iw.teamsite.filesys.ops.thaw_store."));
        }
        finally
        {
            // Removes the test store while holding the server object's monitor.
            Server server = Server.get("localhost");
            synchronized (server)
            {
                server.stores.remove("frozen");
            }
        }
    }

    /**
     * Returns the store's state as the admin SDK client sees it: 0 when not frozen and 1 when
     * frozen, as the test observes.
     */
    private static int state(String store) throws Exception
    {
        CSStore s = WebAppServer.sdk("admin").getStore(new CSVPath(store), true);
        return s.getState();
    }
}
