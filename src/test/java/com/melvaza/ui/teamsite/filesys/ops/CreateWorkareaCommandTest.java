/*
 * Runs create_workarea on a fresh branch and reads the result through the admin SDK client. The
 * checks cover the owner, group, private flag, description and copied content after a successful
 * create. The second test covers the name prompt, an unknown group, and a user without the role,
 * and finally shows that w2 was never created.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * New workarea (CreateWorkareaCommand): from the workarea placeholder, with owner, group and private flag; the name
 * prompt, an unknown group and a user without CreateWorkarea.
 */
public class CreateWorkareaCommandTest
{
    private static final String CMD = "/command/iw.teamsite.filesys.ops.create_workarea";

    @Test
    public void anEditorCreatesASharedPrivateWorkarea() throws Exception
    {
        String branch = TestBranches.create("cw");
        // group.flag=true makes groupName the workarea's group; private.flag and
        // description.comment are stored as posted.
        WebAppServer.Response r = WebAppServer.signIn("bob").post(CMD, "vpath", branch + "/WORKAREA", "name", "w1",
                "userName", "bob", "group.flag", "true", "groupName", "editors", "private.flag", "true",
                "description.comment", "Shared");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        CSWorkarea wa = WebAppServer.sdk("admin").getWorkarea(new CSVPath(branch + "/WORKAREA/w1"), true);
        assertEquals("bob", wa.getOwner().getName());
        assertEquals("editors", wa.getGroup().getName());
        assertTrue(wa.isPrivate());
        assertEquals("Shared", wa.getDescription());
        // The new workarea already contains docs/index.html, so it is filled with content when it
        // is created.
        assertTrue(WebAppServer.sdk("admin").getFile(new CSVPath(branch + "/WORKAREA/w1/docs/index.html")) != null);
    }

    @Test
    public void noNameAsksForItAndAnUnknownGroupOrAMissingRoleIsAnError() throws Exception
    {
        String branch = TestBranches.create("cw");
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        // A post with an empty name and the branch path returns the prompt, including the
        // group.flag field.
        WebAppServer.Response prompt = bob.post(CMD, "vpath", branch, "name", "");
        assertTrue(prompt.body, prompt.body.contains("Please enter a name.") && prompt.body.contains("name=\"group.flag\""));

        // A group name that does not exist stops the create with a message naming the group.
        WebAppServer.Response group = bob.post(CMD, "vpath", branch, "name", "w2", "userName", "bob", "group.flag", "true",
                "groupName", "nosuch");
        assertTrue(group.body, group.body.contains("The group nosuch does not exist."));

        WebAppServer.Response carol = WebAppServer.signIn("carol").post(CMD, "vpath", branch, "name", "w2", "userName", "carol");
        assertTrue(carol.body, carol.body.contains("carol may not CreateWorkarea"));
        // No w2 exists, so neither the unknown group nor the refused user left a workarea behind.
        assertFalse(WebAppServer.sdk("admin").getWorkarea(new CSVPath(branch + "/WORKAREA/w2"), false).isValid());
    }
}
