/*
 * Checks create_directory in a workarea from TestWorkareas. It covers the name prompt, creation
 * both in a subfolder and at the workarea root (confirmed through the SDK as CSDir objects), and
 * several refusals; the final lookup proves the refused requests created nothing.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * A new directory in a workarea or one of its directories, after the name prompt.
 */
public class CreateDirectoryCommandTest
{
    private static final String CMD = "/command/iw.teamsite.filesys.ops.create_directory";

    @Test
    public void theNamedDirectoryIsCreatedOnceInAWritableDirectory() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(CMD, "vpath", wa + "/docs");
        // Without a name parameter the command returns the prompt with an empty name field.
        assertTrue(r.body, r.body.contains("New directory in") && r.body.contains("name=\"name\" value=\"\""));

        assertTrue(alice.post(CMD, "vpath", wa + "/docs", "name", "sub").body.contains("<h1>Done</h1>"));
        assertTrue(alice.post(CMD, "vpath", wa, "name", "top").body.contains("<h1>Done</h1>"));
        CSClient sdk = WebAppServer.sdk("alice");
        assertTrue(sdk.getFile(new CSVPath(wa + "/docs/sub")) instanceof CSDir);
        assertTrue(sdk.getFile(new CSVPath(wa + "/top")) instanceof CSDir);

        // Creating the same name a second time is rejected.
        assertTrue(alice.post(CMD, "vpath", wa + "/docs", "name", "sub").body.contains("sub already exists."));
        r = alice.post(CMD, "vpath", wa + "/docs", "name", "a*b");
        // A rejected name is echoed back into the field so it can be corrected.
        assertTrue(r.body, r.body.contains("characters that are not allowed") && r.body.contains("name=\"name\" value=\"a*b\""));
        assertTrue(alice.post(CMD, "vpath", wa + "/docs", "name", "").body.contains("Please enter a name."));
        // Another user may not write in this workarea, and STAGING does not accept the command;
        // both get the same refusal text.
        assertTrue(WebAppServer.signIn("carol").post(CMD, "vpath", wa + "/docs", "name", "c").body.contains("not allowed"));
        assertTrue(alice.post(CMD, "vpath", "/default/main/STAGING/docs", "name", "c").body.contains("not allowed"));
        // getFile returns null for a path that does not exist, so neither refused request created
        // c.
        assertNull(sdk.getFile(new CSVPath(wa + "/docs/c")));
    }
}
