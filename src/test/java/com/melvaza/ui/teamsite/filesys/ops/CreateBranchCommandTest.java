/*
 * Runs create_branch through signed-in sessions on a parent branch from TestBranches. Results are
 * read back through the admin SDK client, so the stored owner, group, lock model and flags are
 * checked, not only the page. A post without a name returns the form. A post with a name either
 * creates the branch or returns the form again with a message. The last test also checks that the
 * rejected posts leave no branch behind.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * New branch (CreateBranchCommand): the form, the branch with the form's owner, group, lock model and flags, and the
 * name prompt again on a taken name or a base that is no edition.
 */
public class CreateBranchCommandTest
{
    private static final String CMD = "/command/iw.teamsite.filesys.ops.create_branch";

    @Test
    public void theBranchOwnerCreatesASubBranchFromTheForm() throws Exception
    {
        String parent = TestBranches.create("cb");
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        WebAppServer.Response form = dave.post(CMD, "vpath", parent);
        // The form lists the parent's editions as base choices, INITIAL among them.
        assertTrue(form.body, form.body.contains("name=\"name\"") && form.body.contains("/EDITION/INITIAL\">INITIAL</option>"));

        // Flags are posted as branchPrivate.flag and branchInherit.flag; the lock model is posted
        // as a number and read back unchanged.
        WebAppServer.Response r = dave.post(CMD, "vpath", parent, "name", "b1", "userName", "carol", "groupName", "reviewers",
                "lock_model", "2", "branchPrivate.flag", "true", "branchInherit.flag", "false", "description.comment", "For carol");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        // The branch is read through a separate admin SDK client, not the web session that created
        // it.
        CSBranch b = WebAppServer.sdk("admin").getBranch(new CSVPath(parent + "/b1"), true);
        assertEquals("carol", b.getOwner().getName());
        assertEquals("reviewers", b.getGroup().getName());
        assertEquals(2, b.getBranchLockModel());
        assertTrue(b.isPrivate());
        assertFalse(b.isPermissionsInherited());
    }

    @Test
    public void aNewBranchListsItsConfigurationBranch() throws Exception
    {
        String parent = TestBranches.create("cb");
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        assertTrue(dave.post(CMD, "vpath", parent, "name", "b4", "userName", "dave").body.contains("<h1>Done</h1>"));
        // The new branch's listing must link to a configuration branch whose path mirrors the
        // branch under iwconfig, with each slash encoded as %2F. For a parent ending in /cb1 the
        // link holds iwconfig%2Fmain%2Fdev%2Fcb1%2Fb4, and no Missing item marker may appear.
        WebAppServer.Response r = dave.post("/command/iw.teamsite.filesys.get_branches", "vpath", parent + "/b4");
        String config = "iwconfig%2Fmain%2Fdev%2F" + parent.substring(parent.lastIndexOf('/') + 1) + "%2Fb4\" title=\"Configuration\">";
        assertTrue(r.body, r.body.contains(config) && !r.body.contains("Missing item"));
    }

    @Test
    public void aTakenNameOrABadBaseAsksAgainAndAUserWithoutTheRoleIsRefused() throws Exception
    {
        String parent = TestBranches.create("cb");
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        // The first create takes the name b2, so the second one meets a taken name.
        dave.post(CMD, "vpath", parent, "name", "b2", "userName", "dave");
        WebAppServer.Response taken = dave.post(CMD, "vpath", parent, "name", "b2", "userName", "dave");
        assertTrue(taken.body, taken.body.contains("An item named b2 already exists.") && taken.body.contains("name=\"name\""));

        // A workarea path given as edition.vpath is not an edition, so the name form is shown
        // again.
        WebAppServer.Response base = dave.post(CMD, "vpath", parent, "name", "b3", "userName", "dave",
                "edition.vpath", "/default/main/WORKAREA/alice_wa");
        assertTrue(base.body, base.body.contains("is not a valid base edition.") && base.body.contains("name=\"name\""));

        // Without userName the command ends on an error page instead of the form.
        WebAppServer.Response noOwner = dave.post(CMD, "vpath", parent, "name", "b3");
        assertTrue(noOwner.body, noOwner.body.contains("<h1>Error</h1>") && noOwner.body.contains("Please choose an owner."));

        // This user lacks the CreateBranch role; the message names both the user and the
        // operation.
        WebAppServer.Response carol = WebAppServer.signIn("carol").post(CMD, "vpath", parent, "name", "b3", "userName", "carol");
        assertTrue(carol.body, carol.body.contains("carol may not CreateBranch"));
        // With false the lookup returns an object whose isValid is false when no branch exists,
        // which proves none of the rejected posts created b3.
        assertFalse(WebAppServer.sdk("admin").getBranch(new CSVPath(parent + "/b3"), false).isValid());
    }
}
