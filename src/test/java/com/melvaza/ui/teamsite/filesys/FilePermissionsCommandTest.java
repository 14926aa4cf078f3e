/*
 * Checks mode-bit display and setting through the filesys permission commands, each test on a
 * workarea of a new branch. workarea builds that area as admin, owned by dave in group editors.
 * The commands are then posted as the owner or as another user. mode reads the resulting bits back
 * from the store as admin, so each page message is checked against the stored value.
 */
package com.melvaza.ui.teamsite.filesys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.ops.TestBranches;

/**
 * File permissions on this program's unix-type server (CSFactoryConfig cssdk.os.type=1): the mode bits of a file, a
 * directory and a workarea (FilePermissionsCommand) and setting them (SetUnixFilePermissionsCommand: directories keep x
 * where readable); a user who may not write, and the ACL editor of windows-type servers
 * (EditWindowsFilePermissionsCommand), which this server type refuses. The windows pages were tried by hand with
 * cssdk.os.type=2.
 */
public class FilePermissionsCommandTest
{
    /**
     * Prefix to which each test appends the command name.
     */
    private static final String CMD = "/command/iw.teamsite.filesys.";

    /**
     * Creates a new branch and a workarea "w" on it from the branch's last edition, owned by dave
     * with group editors, and returns its vpath.
     */
    private static String workarea() throws Exception
    {
        CSClient admin = WebAppServer.sdk("admin");
        CSBranch b = admin.getBranch(new CSVPath(TestBranches.create("perm")), true);
        return b.createWorkarea("w", admin.getUser("dave", true), admin.getGroup("editors", true), "", b.getLastEdition())
                .getVPath().toString();
    }

    /**
     * The permission mode as an int, read as admin; the tests compare it with octal literals such
     * as 0600.
     */
    private static int mode(String vpath) throws Exception
    {
        return WebAppServer.sdk("admin").getFile(new CSVPath(vpath)).getUnixPermissionMode();
    }

    @Test
    public void theOwnerSeesAndSetsTheModeOfAFileAndADirectory() throws Exception
    {
        String wa = workarea();
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        WebAppServer.Response file = dave.post(CMD + "file_permissions", "vpath", wa + "/docs/index.html");
        // A file starts at 644, and the page offers a new.permission field to change it.
        assertTrue(file.body, file.body.contains("Mode <span class=\"mode\">644</span>") && file.body.contains("name=\"new.permission\""));
        WebAppServer.Response area = dave.post(CMD + "file_permissions", "vpath", wa);
        // The workarea root itself is shown with mode 755.
        assertTrue(area.body, area.body.contains("Mode <span class=\"mode\">755</span>"));

        // permission carries the mode the page showed, and new.permission carries the requested
        // one.
        WebAppServer.Response set = dave.post(CMD + "set_unix_file_permissions", "vpath", wa + "/docs/index.html",
                "permission", "644", "new.permission", "600");
        assertTrue(set.body, set.body.contains("The permissions of index.html were set."));
        assertEquals(0600, mode(wa + "/docs/index.html"));
        // a mode with no owner digit
        dave.post(CMD + "set_unix_file_permissions", "vpath", wa + "/docs/index.html", "permission", "600", "new.permission", "044");
        // The stored result is octal 044, with the owner's bits cleared.
        assertEquals(044, mode(wa + "/docs/index.html"));
        // The current mode is given as "44", without a leading zero digit, and the change still
        // goes through.
        set = dave.post(CMD + "set_unix_file_permissions", "vpath", wa + "/docs/index.html", "permission", "44", "new.permission", "600");
        assertTrue(set.body, set.body.contains("The permissions of index.html were set."));
        assertEquals(0600, mode(wa + "/docs/index.html"));
        // For a directory, x is added where a read bit is set. In 640 the owner's 6 becomes 7, the
        // group's 4 becomes 5 and the others' 0 stays 0, giving 0750.
        dave.post(CMD + "set_unix_file_permissions", "vpath", wa + "/docs", "permission", "755", "new.permission", "640");
        assertEquals(0750, mode(wa + "/docs"));
    }

    @Test
    public void aReviewerAndTheWindowsEditorAreRefused() throws Exception
    {
        String wa = workarea();
        // A user who is not the owner is refused before any change is made.
        WebAppServer.Response carol = WebAppServer.signIn("carol").post(CMD + "set_unix_file_permissions",
                "vpath", wa + "/docs/index.html", "permission", "644", "new.permission", "666");
        assertTrue(carol.body, carol.body.contains("You are not allowed to run the command iw.teamsite.filesys.set_unix_file_permissions."));
        // The refused request left the mode at 644.
        assertEquals(0644, mode(wa + "/docs/index.html"));

        // The ACL editor is asked to add an entry for a user principal.
        WebAppServer.Response acl = WebAppServer.signIn("dave").post(CMD + "edit_windows_file_permissions",
                "vpath", wa + "/docs/index.html", "action", "add", "new.pe_prin", "carol", "new.pe_prin_type", "user",
                "new.pe_perm", "131241");
        // This server type has no ACL editing, so the command stops with this message.
        assertTrue(acl.body, acl.body.contains("The operating system of the content server could not be determined."));
        // No access entry was written to the file.
        assertEquals(0, WebAppServer.sdk("admin").getFile(new CSVPath(wa + "/docs/index.html")).getWindowsACL().getACEs().length);
    }
}
