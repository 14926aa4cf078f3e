/*
 * Checks the list-type filesys commands against one shared folder that is set up once for the
 * whole class. The folder holds three text files, one of them locked by its owner, and a preview
 * file. Each test reads the page through BrowseJobsTest.rows and compares the visible names.
 * Several tests then look at the store directly, so the page and the store can be compared. The
 * tests only read the shared folder. One test deletes a file elsewhere in the same workarea,
 * outside the folder.
 */
package com.melvaza.ui.teamsite.filesys;

import static com.melvaza.ui.teamsite.filesys.BrowseJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Directory contents (sorting, paging, file-name filter), locked and modified files, node existence, the node
 * lookup and the file chooser, on a workarea of alice's made for this class: folder files with a.txt, b.txt, c.txt
 * (c.txt locked by alice) and a preview file zz_tst_p.html.
 */
public class FileListJobsTest
{
    /**
     * The workarea created once in makeAWorkarea; every test reads from it.
     */
    private static String area;
    /**
     * Vpath of the files folder, which list appends with each query string.
     */
    private static String dir;

    @BeforeClass
    public static void makeAWorkarea() throws Exception
    {
        // Runs once before all tests, so locks and contents set here are visible to every test.
        area = TestWorkareas.create("alice");
        dir = WebAppServer.sdk("alice").getWorkarea(new CSVPath(area), true).getRootDir().createChildDirectory("files")
                .getVPath().toString();
        // Written in the order b, a, c, so a listing that comes back as a, b, c shows the
        // command's own ordering.
        for (String name : new String[] { "b.txt", "a.txt", "c.txt", "zz_tst_p.html" })
        {
            TestWorkareas.write("alice", dir + "/" + name, name);
        }
        // The lock is taken after writing, as the folder owner, so other users see c.txt as locked
        // by someone else.
        WebAppServer.sdk("alice").getFile(new CSVPath(dir + "/c.txt")).lock("file list test");
    }

    /**
     * Builds a GET on the named command for the shared folder; params must begin with "&". Returns
     * the listed names as text, e.g. "[a.txt, b.txt]".
     */
    private static String list(WebAppServer.Client user, String command, String params) throws Exception
    {
        return rows(user.get("/command/iw.teamsite.filesys." + command + "?vpath=" + dir + params)).toString();
    }

    @Test
    public void aDirectoryListsByTheChosenSortInPagesAndHidesPreviewFiles() throws Exception
    {
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        // The default listing leaves out zz_tst_p.html.
        assertEquals("[a.txt, b.txt, c.txt]", list(bob, "get_directory_contents", ""));
        assertEquals("[c.txt, b.txt, a.txt]", list(bob, "get_directory_contents", "&sortby=name&sortorder=desc"));
        // With 3 visible files and 2 per page, page 2 holds only the third name.
        assertEquals("[c.txt]", list(bob, "get_directory_contents", "&sortby=name&pagesize=2&page=2"));
        // a page past the end shows the last page
        assertEquals("[c.txt]", list(bob, "get_directory_contents", "&sortby=name&pagesize=2&page=5"));
        // A page size of 10 gives a single page, so the out-of-range page 3 shows all three names.
        assertEquals("[a.txt, b.txt, c.txt]", list(bob, "get_directory_contents", "&sortby=name&pagesize=10&page=3"));
        WebAppServer.Response page1 = bob.get("/command/iw.teamsite.filesys.get_directory_contents?vpath=" + dir + "&pagesize=2");
        // 3 files split 2 per page, rounded up, gives 2 pages.
        assertTrue(page1.body, page1.body.contains("Page 1 of 2"));
        // An explicit name filter does show the preview file that the default listing hides.
        assertEquals("[zz_tst_p.html]", list(bob, "get_directory_contents", "&filename_filter_regex=^zz_"));
        // the store holds what the page shows, plus the hidden preview file
        assertEquals(4, WebAppServer.sdk("bob").getFile(new CSVPath(dir)).getChildren().length);
    }

    @Test
    public void lockedFilesAreListedForTheAreaAndTheBranchWithTheirLockState() throws Exception
    {
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        // Only c.txt in the folder is locked.
        assertEquals("[c.txt]", list(bob, "get_locked_files", ""));
        // showall widens the search from one area to every area of the branch.
        WebAppServer.Response branch = bob.get("/command/iw.teamsite.filesys.get_locked_files?vpath=/default/main&showall=true");
        // A user other than the lock owner sees the owner named in the icon's alt text.
        assertTrue(branch.body, branch.body.contains("img_file_locked_modified.gif\" alt=\"File, locked by alice, modified by alice\"/>c.txt"));
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response own = alice.get("/command/iw.teamsite.filesys.get_locked_files?vpath=" + area);
        // The lock owner gets a different icon and "you" in place of the name.
        assertTrue(own.body, own.body.contains("img_file_locked_by_user_modified.gif\" alt=\"File, locked by you, modified by you\"/>c.txt"));
        CSFile c = WebAppServer.sdk("bob").getFile(new CSVPath(dir + "/c.txt"));
        assertEquals("alice", c.getLockOwner().getName());
        // a configuration branch holds no locks
        assertTrue(bob.get("/command/iw.teamsite.filesys.get_locked_files?vpath=/default/iwconfig/main").body
                .contains("You are not allowed to run the command iw.teamsite.filesys.get_locked_files."));
    }

    @Test
    public void modifiedFilesAreTheNewAndChangedFilesBelowAFolderWithoutPreviewFiles() throws Exception
    {
        WebAppServer.Client carol = WebAppServer.signIn("carol");
        // Sorted by name in descending order.
        WebAppServer.Response modified = carol.get("/command/iw.teamsite.filesys.get_modified_files?vpath=" + dir
                + "&sortby=name&sortorder=desc");
        // The three written files are all new in the workarea, so they count as modified; the
        // preview file is left out.
        assertEquals(modified.body, Arrays.asList("c.txt", "b.txt", "a.txt"), rows(modified));
        assertTrue(WebAppServer.sdk("carol").getFile(new CSVPath(dir + "/a.txt")).isModified());
        // Staging has no modified files, so the list is empty.
        assertEquals("[]", rows(carol.get("/command/iw.teamsite.filesys.get_modified_files?vpath=/default/main/STAGING")).toString());
    }

    @Test
    public void nodeExistAndGetNodeTellAFileFromAMissingOne() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response exists = alice.get("/command/iw.teamsite.filesys.node_exist?vpath=" + dir + "/a.txt");
        assertTrue(exists.body, exists.body.contains("<p class=\"node_exist\">" + dir + "/a.txt exists."));
        // about.html comes from the branch's last edition, so deleting it in the workarea leaves a
        // hole over the staging copy.
        WebAppServer.sdk("alice").getFile(new CSVPath(area + "/docs/about.html")).delete();
        // a deleted file of the staging area leaves a hole, which does not count as existing
        WebAppServer.Response deleted = alice.get("/command/iw.teamsite.filesys.node_exist?vpath=" + area + "/docs/about.html");
        assertTrue(deleted.body, deleted.body.contains("<p class=\"node_not_exist\">" + area + "/docs/about.html does not exist."));
        // get_node reports Done for an existing node and Error for a missing one.
        assertTrue(alice.get("/command/iw.teamsite.filesys.get_node?vpath=" + dir + "/a.txt").body.contains("<h1>Done</h1>"));
        assertTrue(alice.get("/command/iw.teamsite.filesys.get_node?vpath=" + dir + "/missing").body.contains("<h1>Error</h1>"));
    }

    @Test
    public void theFileChooserOpensFoldersWithinItsCeilingAndPostsTheChoiceBack() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // The chooser is opened at its ceiling, the workarea root; path_param names the form field
        // that will receive the chosen path.
        WebAppServer.Response top = alice.get("/command/iw.teamsite.filesys.file_chooser?path_param=target&ceiling=" + area
                + "&current_path=" + area);
        // Follows the folder's link on the page to open it.
        WebAppServer.Response folder = alice.get(BrowseJobsTest.link(top, "files"));
        assertTrue(folder.body, folder.body.contains("<span class=\"path\">" + dir + "</span>"));
        // hier_entry is a name relative to current_path; the reply posts the joined vpath back in
        // the field that path_param names.
        WebAppServer.Response chosen = alice.post("/command/iw.teamsite.filesys.file_chooser", "current_path", dir,
                "ceiling", area, "path_param", "target", "hier_entry", "a.txt");
        assertTrue(chosen.body, chosen.body.contains("name=\"target\" value=\"" + dir + "/a.txt\""));
        // a path outside the ceiling opens the ceiling
        WebAppServer.Response outside = alice.get("/command/iw.teamsite.filesys.file_chooser?ceiling=" + area
                + "&current_path=/default/main/STAGING");
        assertTrue(outside.body, outside.body.contains("<span class=\"path\">" + area + "</span>"));
    }
}
