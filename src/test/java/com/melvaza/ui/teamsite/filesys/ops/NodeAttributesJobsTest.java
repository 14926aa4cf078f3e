/*
 * Posts the node attribute commands, each named by a suffix on one prefix, and checks the result
 * through an admin SDK client. Each command answers a bare vpath with a form, refuses unknown
 * users or groups and users without the right, and applies the change when its parameters are
 * present. set_node_attributes applies several changes in one post: description, group and privacy
 * on a workarea, rename and privateToWorkarea on a file.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * Owner, group, private-to-workarea and the properties form of a node.
 */
public class NodeAttributesJobsTest
{
    /**
     * Prefix of every command here; each test appends the command's own name.
     */
    private static final String CMD = "/command/iw.teamsite.filesys.ops.";

    @Test
    public void theOwnerIsAskedForAndSetOnTheNodeAlone() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        String file = wa + "/docs/mine.html";
        TestWorkareas.write("alice", file, "mine");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(CMD + "set_owner", "vpath", file);
        // Without userName the command shows the current owner and asks for a new one.
        assertTrue(r.body, r.body.contains("Now: <span") && r.body.contains("name=\"userName\""));
        // An unknown user name is reported as such; the following post then sets bob.
        assertTrue(alice.post(CMD + "set_owner", "vpath", file, "userName", "nobody").body.contains("no such user: nobody"));
        assertTrue(alice.post(CMD + "set_owner", "vpath", file, "userName", "bob").body.contains("<h1>Done</h1>"));
        CSClient sdk = WebAppServer.sdk("admin");
        assertEquals("bob", sdk.getFile(new CSVPath(file)).getOwner().getName());
        // An unrelated branch keeps its admin owner, showing the change reached the selected node
        // only.
        assertEquals("admin", sdk.getBranch(new CSVPath("/default/iwconfig/main"), true).getOwner().getName());
        // carol is refused on alice's workarea, with her name and the vpath in the message.
        assertTrue(WebAppServer.signIn("carol").post(CMD + "set_owner", "vpath", wa, "userName", "carol").body
                .contains("carol may not change " + wa));
    }

    @Test
    public void theGroupOfAWorkareaIsSetOrRefused() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        assertTrue(alice.post(CMD + "set_group", "vpath", wa, "groupName", "reviewers").body.contains("<h1>Done</h1>"));
        CSClient sdk = WebAppServer.sdk("admin");
        assertEquals("reviewers", sdk.getWorkarea(new CSVPath(wa), true).getGroup().getName());
        // A flag without a group name is answered with an error.
        assertTrue(alice.post(CMD + "set_group", "vpath", wa, "shared_area.flag", "true").body.contains("class=\"error\""));
        assertTrue(alice.post(CMD + "set_group", "vpath", wa, "groupName", "nogroup").body.contains("no such group: nogroup"));
        assertTrue(WebAppServer.signIn("carol").post(CMD + "set_group", "vpath", wa, "groupName", "staff").body
                .contains("carol may not change " + wa));
        // The refused posts left the group set earlier in place.
        assertEquals("reviewers", sdk.getWorkarea(new CSVPath(wa), true).getGroup().getName());
    }

    @Test
    public void thePropertiesOfAWorkareaAndAFileAreSavedTogether() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // Description, group and the private flag are sent in one post and must all be stored.
        WebAppServer.Response r = alice.post(CMD + "set_node_attributes", "vpath", wa, "description.comment", "Renewed",
                "groupName", "staff", "private.flag", "true");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        CSClient sdk = WebAppServer.sdk("admin");
        CSWorkarea area = sdk.getWorkarea(new CSVPath(wa), true);
        assertEquals("Renewed", area.getDescription());
        assertEquals("staff", area.getGroup().getName());
        assertTrue(area.isPrivate());

        TestWorkareas.write("alice", wa + "/docs/a.html", "a");
        // On a file, name renames it and privateToWorkarea marks it; both apply in one post, so
        // the mark is found on the new path.
        r = alice.post(CMD + "set_node_attributes", "vpath", wa + "/docs/a.html", "name", "b.html", "privateToWorkarea", "true");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        assertNull(sdk.getFile(new CSVPath(wa + "/docs/a.html")));
        assertTrue(sdk.getFile(new CSVPath(wa + "/docs/b.html")).isPrivateToWorkarea());
    }

    @Test
    public void filesAreMarkedPrivateToTheirWorkareaOnlyWithTheFlag() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        String cmd = CMD + "set_private_to_workarea";
        // The flag is required; a post without it is reported as missing.
        assertTrue(alice.post(cmd, "vpath", wa + "/docs/index.html").body.contains("The parameter privateToWorkarea is missing."));
        // Two vpaths in one post are both marked.
        WebAppServer.Response r = alice.post(cmd, "vpath", wa + "/docs/index.html", "vpath", wa + "/docs/about.html", "privateToWorkarea", "true");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        CSClient sdk = WebAppServer.sdk("admin");
        assertTrue(sdk.getFile(new CSVPath(wa + "/docs/about.html")).isPrivateToWorkarea());
        // Unmarking by carol is refused, and the message names the operation as UnmarkPrivate.
        assertTrue(WebAppServer.signIn("carol").post(cmd, "vpath", wa + "/docs/about.html", "privateToWorkarea", "false").body
                .contains("carol may not UnmarkPrivate on " + wa + "/docs/about.html"));
        assertTrue(alice.post(cmd, "vpath", wa + "/docs/about.html", "privateToWorkarea", "false").body.contains("<h1>Done</h1>"));
        assertFalse(sdk.getFile(new CSVPath(wa + "/docs/about.html")).isPrivateToWorkarea());
        // index.html stays marked, as only about.html was unmarked.
        assertTrue(sdk.getFile(new CSVPath(wa + "/docs/index.html")).isPrivateToWorkarea());
    }
}
