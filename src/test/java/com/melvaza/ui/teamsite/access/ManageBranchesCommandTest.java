/*
 * Checks the "Manage branches" page over HTTP for three seed users. Each assertion matches exact
 * HTML fragments, so a change to the page's markup means changing these strings. The last test
 * also calls the claiming command directly to confirm it refuses.
 */
package com.melvaza.ui.teamsite.access;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * "Manage branches" (ManageBranchesCommand): the branches a user administers with their permission and new-branch
 * links (a user who administers none is refused, and the start page shows him the link disabled); on configuration branches the new-branch item is claimed by BranchConfigNotAllowedCommand (forward group
 * iw.teamsite.filesys.ops.create_branch) and shown disabled.
 */
public class ManageBranchesCommandTest
{
    /**
     * One command is used throughout; the tests differ only in which user signs in.
     */
    private static final String CMD = "/command/iw.teamsite.access.manage_branches";

    @Test
    public void aBranchOwnerSeesHisBranches() throws Exception
    {
        WebAppServer.Response dave = WebAppServer.signIn("dave").get(CMD);
        assertTrue(dave.body, dave.body.contains(">/default/main</a>") && dave.body.contains(">/default/main/dev</a>"));
        // The permission link carries the branch vpath "//localhost/default/main" URL-encoded in
        // its query.
        assertTrue(dave.body, dave.body.contains("blc_get_permission_entries?cn_vpath.vpath=%2F%2Flocalhost%2Fdefault%2Fmain\">Permissions"));
        // dave does not administer the configuration branch, so no iwconfig path appears for him.
        assertTrue(dave.body, !dave.body.contains("iwconfig"));
    }

    @Test
    public void aUserWhoAdministersNoBranchSeesTheLinkDisabledAndIsRefused() throws Exception
    {
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        // The start page is reached through the same forward command that signIn posts to.
        WebAppServer.Response home = bob.get("/command/iw.teamsite.util.parameterized_forward");
        assertTrue(home.body, home.body.contains("<li><span class=\"disabled\">Manage branches</span></li>"));
        WebAppServer.Response page = bob.get(CMD);
        assertTrue(page.body, page.body.contains("You are not allowed to run the command iw.teamsite.access.manage_branches."));
    }

    @Test
    public void onAConfigurationBranchTheNewBranchItemIsClaimedAndRefused() throws Exception
    {
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        WebAppServer.Response page = admin.get(CMD);
        // A regular branch gets a working "New branch" link.
        assertTrue(page.body, page.body.contains("create_branch?vpath=%2F%2Flocalhost%2Fdefault%2Fmain\">New branch</a>"));
        assertTrue(page.body, page.body.contains(">/default/iwconfig/main</a></td>\n<td><a href=\"/iw-cc/command/"
                + "iw.teamsite.filesys.ops.blc_get_permission_entries?cn_vpath.vpath=%2F%2Flocalhost%2Fdefault%2Fiwconfig%2Fmain\">"
                + "Permissions</a></td>\n<td><span class=\"disabled\">New branch</span>"));
        // Calling the claiming command directly is refused, matching the disabled item on the
        // page.
        WebAppServer.Response direct = admin.post("/command/iw.teamsite.filesys.blc.branch_config_not_allowed",
                "vpath", "/default/iwconfig/main");
        assertTrue(direct.body, direct.body.contains("You are not allowed to run the command iw.teamsite.filesys.blc.branch_config_not_allowed."));
    }
}
