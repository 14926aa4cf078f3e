/*
 * Checks that browsing pages carry the expected menu links and buttons. One test walks from the
 * start page to a workarea by following links by their labels. It then checks the form actions
 * offered for the selection and the commands offered for the area itself. The other tests compare
 * what the owner and another user see on a file's versions page, and what an admin sees for a
 * configuration branch and for main. Links are compared as exact strings, built from CMD, the
 * command name and the URL-encoded vpath from q.
 */
package com.melvaza.ui.teamsite.filesys;

import static com.melvaza.ui.teamsite.filesys.BrowseJobsTest.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * The menus of the browsing pages: a listing sends its selection to the file operations and links to those of the
 * listed area; a file's and a branch's entries are enabled, disabled or left out as the command allows for the object.
 */
public class MenusTest
{
    /**
     * Command prefix without the "/iw-cc" context path that form actions carry.
     */
    private static final String CMD = "/command/iw.teamsite.";

    /**
     * URL-encodes the whole vpath, so the "/" characters become %2F, exactly as the expected links
     * are written.
     */
    private static String q(String vpath) throws Exception
    {
        return "?vpath=" + URLEncoder.encode(vpath, "UTF-8");
    }

    @Test
    public void aWorkareaReachedFromTheStartPageOffersTheOperationsOnItsSelectionAndOnItself() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // The start page, from which the loop follows each label in turn down to the workarea
        // listing.
        WebAppServer.Response page = alice.get("/command/iw.teamsite.util.parameterized_forward");
        for (String label : new String[] { "Stores and branches", "default", "main", "Workareas", "alice_wa" })
        {
            page = alice.get(link(page, label));
        }
        String wa = "//localhost/default/main/WORKAREA/alice_wa";
        // The listing offers docs as a selectable checkbox value.
        assertTrue(page.body, page.body.contains("name=\"vpath\" value=\"" + wa + "/docs\""));
        // Each selection operation is a button whose formaction sends the checked vpaths to that
        // command.
        for (String op : new String[] { "filesys.ops.copy_file", "filesys.ops.move_file", "filesys.ops.delete", "filesys.ops.rename",
                "filesys.ops.lock", "filesys.ops.unlock", "filesys.undo_changes_compare", "filesys.compare_files",
                "filesys.ops.update_workarea_get_latest", "filesys.ops.update_workarea_copy_to_workarea",
                "filesys.favorite.add_favorite", "launchpad.download_files", "launchpad.edit", "launchpad.upload_files",
                "workflow.task.attach_files_to_task", "filesys.ops.set_private_to_workarea", "workflow.job.new_job" })
        {
            assertTrue(op, page.body.contains("formaction=\"/iw-cc" + CMD + op + "\""));
        }
        // Each pair is a menu label and the command it must link to for the area itself.
        String[][] entries = { { "New folder", "filesys.ops.create_directory" }, { "New file", "filesys.ops.create_files" },
            { "Import files", "launchpad.import_files" }, { "Submit log", "filesys.log.get_log" },
            { "Update log", "filesys.log.get_log.update" }, { "Rename workarea", "filesys.ops.rename" },
            { "Delete workarea", "filesys.ops.delete" }, { "Change owner", "filesys.ops.set_owner" } };
        for (String[] e : entries)
        {
            assertEquals(CMD + e[1] + q(wa), link(page, e[0]));
        }
        // Following New folder opens a form that asks for a name.
        assertTrue(alice.get(link(page, "New folder")).body.contains("name=\"name\""));
    }

    @Test
    public void anEntryIsEnabledOnlyWhereTheCommandAllowsIt() throws Exception
    {
        String file = TestWorkareas.create("alice") + "/docs/about.html";
        String versions = CMD + "filesys.get_file_versions" + q(file);
        // The owner of the workarea gets live Delete and Rename links.
        WebAppServer.Response mine = WebAppServer.signIn("alice").get(versions);
        assertEquals(CMD + "filesys.ops.delete" + q(file), link(mine, "Delete"));
        assertEquals(CMD + "filesys.ops.rename" + q(file), link(mine, "Rename"));
        // Another user sees the same entries as disabled text.
        WebAppServer.Response carols = WebAppServer.signIn("carol").get(versions);
        assertTrue(carols.body, carols.body.contains("<span class=\"disabled\">Delete</span>")
                && carols.body.contains("<span class=\"disabled\">Rename</span>"));
        // No link to either command is present, not even a hidden one.
        assertFalse(carols.body, carols.body.contains("ops.delete?") || carols.body.contains("ops.rename?"));

        // new branch is a forward group that picks the refusing command on a configuration branch
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        // On a configuration branch the entry is disabled text rather than a link.
        WebAppServer.Response config = admin.get(CMD + "filesys.get_branches?vpath=/default/iwconfig/main");
        assertTrue(config.body, config.body.contains("<span class=\"disabled\">New branch</span>"));
        assertFalse(config.body, config.body.contains("ops.create_branch?"));
        WebAppServer.Response main = admin.get(CMD + "filesys.get_branches?vpath=/default/main");
        // On a regular branch the same entry links to create_branch with the branch vpath.
        assertEquals(CMD + "filesys.ops.create_branch" + q("//localhost/default/main"), link(main, "New branch"));
    }

    @Test
    public void aFileIsDownloadedFromItsMenuUnlessAnotherUserLockedItInItsArea() throws Exception
    {
        String file = TestWorkareas.create("alice") + "/docs/mn_download.txt";
        TestWorkareas.write("alice", file, "text");
        // The owner locks the file in its own workarea.
        WebAppServer.sdk("alice").getFile(new CSVPath(file)).lock("menus test");
        String versions = CMD + "filesys.get_file_versions" + q(file);
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // The lock owner can still follow Download, which leads to a page for the download command
        // listing the file.
        WebAppServer.Response download = alice.get(link(alice.get(versions), "Download"));
        assertTrue(download.body, download.body.contains("<dd class=\"lp-command\">download</dd>")
                && download.body.contains("/>mn_download.txt</a>"));
        WebAppServer.Response carols = WebAppServer.signIn("carol").get(versions);
        // For another user the locked file's Download entry is disabled.
        assertTrue(carols.body, carols.body.contains("<span class=\"disabled\">Download</span>"));
    }
}
