/*
 * Drives the access_update and get_permission_entries commands over HTTP against a fresh branch
 * from TestBranches. After each request it checks both the rendered page and the branch's stored
 * entries, which TestBranches.entries returns as "principal:role" strings. Each list assertion
 * therefore proves the exact state the previous post left behind. Entries are posted as repeated
 * parameters: the i-th principals, types and roles values together describe one entry.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Role entries of a branch (AccessUpdateCommand, GetPermissionEntriesCommand): the list of local and inherited
 * entries, adding (back to the list), changing and deleting after confirmation; a user who may not change them, a
 * node that is no branch, and parameter lists of different lengths.
 */
public class AccessUpdateCommandTest
{
    /**
     * Prefix shared by every command path; each request appends the command name.
     */
    private static final String OPS = "/command/iw.teamsite.filesys.ops.";

    @Test
    public void theBranchAdministratorAddsChangesAndDeletesEntries() throws Exception
    {
        String branch = TestBranches.create("acl");
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        // The three lists line up by position, so this single request adds two entries: carol with
        // type 1 and role editor, and reviewers with type 2 and role author.
        WebAppServer.Response list = dave.post(OPS + "access_update", "vpath", branch, "action", "create",
                "principals", "carol", "types", "1", "roles", "editor", "principals", "reviewers", "types", "2", "roles", "author");
        assertEquals(Arrays.asList("carol:editor", "reviewers:author"), TestBranches.entries(branch));
        // The create request answers with the list page. Its heading counts only the two entries
        // held by this branch itself.
        assertTrue(list.body, list.body.contains("<h2>Local entries (2)</h2>"));
        // The page also shows a row for the main branch path and a form with a principals field
        // for adding more entries.
        assertTrue(list.body, list.body.contains("<td>//localhost/default/main</td>") && list.body.contains("name=\"principals\""));

        // An edit names the entry to replace through the orig.* fields and its new values through
        // the pe_* fields. Only the role changes here, from editor to admin, and the other entry
        // is left alone.
        WebAppServer.Response edit = dave.post(OPS + "access_update", "vpath", branch, "action", "edit", "orig.pe_user", "carol",
                "orig.pe_role", "editor", "orig.pe_kind", "1", "pe_user", "carol", "pe_role", "admin", "pe_kind", "1");
        assertTrue(edit.body, edit.body.contains("<h1>Done</h1>"));
        assertEquals(Arrays.asList("carol:admin", "reviewers:author"), TestBranches.entries(branch));

        // With confirm=false the delete only returns a prompt. The prompt repeats the entry in
        // hidden fields and carries confirm=true, and the next check shows nothing was removed
        // yet.
        WebAppServer.Response prompt = dave.post(OPS + "access_update", "vpath", branch, "action", "delete", "confirm", "false",
                "pe_group", "reviewers", "pe_role", "author", "pe_kind", "1");
        assertTrue(prompt.body, prompt.body.contains("name=\"confirm\" value=\"true\"") && prompt.body.contains("value=\"reviewers\""));
        assertEquals(2, TestBranches.entries(branch).size());
        // Sending the same fields again with confirm=true performs the deletion.
        dave.post(OPS + "access_update", "vpath", branch, "action", "delete", "confirm", "true",
                "pe_group", "reviewers", "pe_role", "author", "pe_kind", "1");
        assertEquals(Arrays.asList("carol:admin"), TestBranches.entries(branch));
    }

    @Test
    public void otherUsersNodesThatAreNoBranchAndUnevenListsAreRefused() throws Exception
    {
        String branch = TestBranches.create("acl");
        WebAppServer.Client carol = WebAppServer.signIn("carol");
        // This user may not change the branch's entries, so adding fails with a message naming the
        // principal.
        WebAppServer.Response add = carol.post(OPS + "access_update", "vpath", branch, "action", "create",
                "principals", "carol", "types", "1", "roles", "admin");
        assertTrue(add.body, add.body.contains("The permission for carol could not be added."));
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        // An entry is added so that the other user has something to try deleting.
        dave.post(OPS + "access_update", "vpath", branch, "action", "create", "principals", "bob", "types", "1", "roles", "author");
        WebAppServer.Response delete = carol.post(OPS + "access_update", "vpath", branch, "action", "delete",
                "pe_user", "bob", "pe_role", "author", "pe_kind", "1");
        assertTrue(delete.body, delete.body.contains("Permission denied."));

        // A STAGING path is not a branch, so the command itself is refused there.
        WebAppServer.Response area = dave.post(OPS + "access_update", "vpath", branch + "/STAGING", "action", "create",
                "principals", "carol", "types", "1", "roles", "admin");
        assertTrue(area.body, area.body.contains("You are not allowed to run the command iw.teamsite.filesys.ops.access_update."));
        // Two principals against one type and one role: because the lists are paired by position,
        // lengths that differ reject the whole request.
        WebAppServer.Response uneven = dave.post(OPS + "access_update", "vpath", branch, "action", "create",
                "principals", "carol", "principals", "alice", "types", "1", "roles", "admin");
        assertTrue(uneven.body, uneven.body.contains("number of principals, types and roles do not match."));
        // Only the one entry added earlier remains, so none of the refused requests wrote
        // anything.
        assertEquals(Arrays.asList("bob:author"), TestBranches.entries(branch));

        // Reading the entries through a STAGING path shows the enclosing branch's page, even to a
        // user who may not change them.
        WebAppServer.Response staging = carol.post(OPS + "get_permission_entries", "vpath", branch + "/STAGING");
        // Last path segment of the branch, for example acl1 for a path ending in /acl1; the page
        // heading uses it as the branch name.
        String name = branch.substring(branch.lastIndexOf('/') + 1);
        assertTrue(staging.body, staging.body.contains("alt=\"Branch\"/>" + name + "</a></h1>") && staging.body.contains("<h2>Local entries (1)</h2>"));
    }
}
