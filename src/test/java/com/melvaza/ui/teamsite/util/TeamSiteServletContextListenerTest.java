/*
 * Checks the state the servlet context listener leaves after start. A sign-in as admin through the
 * start command succeeds, the content server reports running, and the workarea created by the
 * population exists. Its owner is the operating-system user running the tests, read from the
 * user.name system property.
 */
package com.melvaza.ui.teamsite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.serverutils100.util.TeamSiteServerStatus;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * At start the listener populates the store from store/populate.xml and the program keeps running.
 */
public class TeamSiteServletContextListenerTest
{
    @Test
    public void theStoreHoldsThePopulationAndTheProgramRuns() throws Exception
    {
        WebAppServer.Response r = new WebAppServer.Client().post("/command/iw.teamsite.util.parameterized_forward",
            "iw_user", "admin", "iw_password", "admin");
        assertTrue(r.body, r.body.contains("Signed in as"));
        assertTrue(TeamSiteServerStatus.isTSServerRunning());

        // The lookup runs in an admin SDK session, so the workarea is found whatever its
        // permissions are.
        CSClient admin = WebAppServer.sdk("admin");
        CSNode workarea = admin.getRoot().lookupByVPath(new CSVPath("/default/iwconfig/main/dev/WORKAREA/iw-wa"));
        assertNotNull(workarea);
        assertEquals(System.getProperty("user.name"), workarea.getOwner().getName());
    }
}
