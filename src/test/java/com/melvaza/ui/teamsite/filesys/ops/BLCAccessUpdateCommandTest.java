/*
 * Exercises blc_access_update, which takes the branch as cn_vpath.vpath and treats each
 * principal's roles as a set, and branch_permissions_download. Each test starts from a fresh
 * branch and checks the stored entries through TestBranches.entries after every request. Create
 * takes positional principals, types and roles triples, as the single-role command does. Edit and
 * delete instead name one principal with repeated pe_roles values. The edit tests also check that
 * a refused edit leaves every earlier role in place.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Branch permissions with several roles per principal (BLCAccessUpdateCommand, BLCGetPermissionEntriesCommand,
 * BranchPermissionsDownloadCommand): adding, the grouped list, changing the set of roles, the XML download of the
 * branch's own entries, deleting; the selection page, and a user who may not change them.
 */
public class BLCAccessUpdateCommandTest
{
    private static final String OPS = "/command/iw.teamsite.filesys.ops.";

    @Test
    public void theBranchAdministratorGivesAUserSeveralRolesChangesThemAndDeletesThem() throws Exception
    {
        String branch = TestBranches.create("blc");
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        // Two triples for the same principal store two entries, one for each role.
        WebAppServer.Response list = dave.post(OPS + "blc_access_update", "cn_vpath.vpath", branch, "action", "create",
                "principals", "carol", "types", "1", "roles", "author", "principals", "carol", "types", "1", "roles", "editor");
        assertEquals(Arrays.asList("carol:author", "carol:editor"), TestBranches.entries(branch));
        // Splitting on the field name and subtracting one counts its occurrences. Text containing
        // it twice splits into three pieces, giving 2: one hidden orig.pe_roles field for each
        // role the grouped principal holds.
        assertEquals(list.body, 2, list.body.split("name=\"orig.pe_roles\"").length - 1);
        // Each role appears as a checkbox, ticked for roles the principal holds (editor) and
        // unticked for the others (admin).
        assertTrue(list.body, list.body.contains("value=\"editor\" checked/>") && list.body.contains("value=\"admin\"/>"));

        // The edit sends the whole old role set in orig.pe_roles and the whole new set in
        // pe_roles. Here author is dropped, editor is kept and admin is added.
        WebAppServer.Response edit = dave.post(OPS + "blc_access_update", "cn_vpath.vpath", branch, "action", "edit",
                "orig.pe_user", "carol", "orig.pe_kind", "1", "orig.pe_roles", "author", "orig.pe_roles", "editor",
                "pe_user", "carol", "pe_kind", "1", "pe_roles", "editor", "pe_roles", "admin");
        assertTrue(edit.body, edit.body.contains("<h1>Done</h1>"));
        assertEquals(Arrays.asList("carol:admin", "carol:editor"), TestBranches.entries(branch));

        // The download accepts a STAGING path and reports the enclosing branch's vpath. Each
        // stored entry becomes a Permission element holding its principal, role and kind.
        WebAppServer.Response xml = dave.post(OPS + "branch_permissions_download", "cn_vpath.vpath", branch + "/STAGING");
        assertTrue(xml.body, xml.body.contains("<Permissions vpath=\"" + branch + "\"><Permission><Principal>carol</Principal>"
                + "<Role>editor</Role><Kind>1</Kind></Permission>") && xml.body.contains("<Role>admin</Role>"));
        // The text editors must not appear anywhere in the export; only the branch's own two carol
        // entries are listed.
        assertFalse(xml.body, xml.body.contains("editors"));

        // Deleting with both current roles removes the principal entirely, leaving the list empty.
        dave.post(OPS + "blc_access_update", "cn_vpath.vpath", branch, "action", "delete", "pe_user", "carol", "pe_kind", "1",
                "pe_roles", "editor", "pe_roles", "admin");
        assertEquals(Arrays.asList(), TestBranches.entries(branch));
    }

    @Test
    public void theSelectionIsShownBeforeAddingAndOthersMayNotChangeEntries() throws Exception
    {
        String branch = TestBranches.create("blc");
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        // select_users_roles only renders the chosen triples as hidden fields in a table, together
        // with a create action. Posting that form is what adds them, so nothing is stored yet.
        WebAppServer.Response bucket = dave.post(OPS + "blc_access_update", "cn_vpath.vpath", branch, "action", "select_users_roles",
                "principals", "reviewers", "types", "2", "roles", "editor");
        assertTrue(bucket.body, bucket.body.contains("<td><input type=\"hidden\" name=\"principals\" value=\"reviewers\"/>reviewers</td>")
                && bucket.body.contains("value=\"create\""));
        assertEquals(Arrays.asList(), TestBranches.entries(branch));

        // The group now holds a role, so the other user has something to try deleting.
        dave.post(OPS + "blc_access_update", "cn_vpath.vpath", branch, "action", "create", "principals", "reviewers", "types", "2",
                "roles", "editor");
        // This delete names a group through pe_group and is refused; the entry stays.
        WebAppServer.Response carol = WebAppServer.signIn("carol").post(OPS + "blc_access_update", "cn_vpath.vpath", branch,
                "action", "delete", "pe_group", "reviewers", "pe_kind", "1", "pe_roles", "editor");
        assertTrue(carol.body, carol.body.contains("Permission denied."));
        assertEquals(Arrays.asList("reviewers:editor"), TestBranches.entries(branch));
    }

    @Test
    public void anEditToAnotherUserMovesEveryRoleAndARoleThatCannotBeDelegatedChangesNothing() throws Exception
    {
        String branch = TestBranches.create("blc");
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        dave.post(OPS + "blc_access_update", "cn_vpath.vpath", branch, "action", "create",
                "principals", "carol", "types", "1", "roles", "author", "principals", "carol", "types", "1", "roles", "editor");
        // A different pe_user in the new values moves both roles to bob, and carol keeps none.
        WebAppServer.Response edit = dave.post(OPS + "blc_access_update", "cn_vpath.vpath", branch, "action", "edit",
                "orig.pe_user", "carol", "orig.pe_kind", "1", "orig.pe_roles", "author", "orig.pe_roles", "editor",
                "pe_user", "bob", "pe_kind", "1", "pe_roles", "author", "pe_roles", "editor");
        assertTrue(edit.body, edit.body.contains("<h1>Done</h1>"));
        assertEquals(Arrays.asList("bob:author", "bob:editor"), TestBranches.entries(branch));

        // The new set includes a role that cannot be granted. The page shows an error, and the old
        // set stays whole rather than being partly replaced.
        WebAppServer.Response refused = dave.post(OPS + "blc_access_update", "cn_vpath.vpath", branch, "action", "edit",
                "orig.pe_user", "bob", "orig.pe_kind", "1", "orig.pe_roles", "author", "orig.pe_roles", "editor",
                "pe_user", "bob", "pe_kind", "1", "pe_roles", "admin", "pe_roles", "nosuchrole");
        assertTrue(refused.body, refused.body.contains("class=\"error\""));
        assertEquals(Arrays.asList("bob:author", "bob:editor"), TestBranches.entries(branch));
    }
}
