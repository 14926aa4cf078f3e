/*
 * Checks the launchpad pages opened from the file views: each page either names the command the
 * desktop client should run in an lp-command entry or shows a refusal message. makeAWorkarea adds
 * docs/sub/deep.txt and the empty folder docs/empty to a new workarea of alice's. The tests also
 * rely on files such as docs/index.html, docs/about.html and templates/mail.xsl being there.
 * command() pulls the command name out of a page so the tests can compare it. The import tests
 * post form fields to import_files2 and check both the page and what was created.
 */
package com.melvaza.ui.teamsite.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * The launchpad pages a user opens from the file views (settings, transfer list, view, download, upload, import), on
 * a workarea of alice's made here with docs/sub/deep.txt and an empty folder.
 */
public class LaunchPadCommandsTest
{
    /**
     * Prefix of every command path; each test appends the command name.
     */
    private static final String CMD = "/command/iw.teamsite.launchpad.";
    private static String area;

    @BeforeClass
    public static void makeAWorkarea() throws Exception
    {
        area = LaunchPadServletTest.workarea("alice");
        CSDir docs = (CSDir) WebAppServer.sdk("alice").getFile(new CSVPath(area + "/docs"));
        // deep.txt sits one folder down, so the download test can show that the listing reaches
        // below the selected folder.
        docs.createChildDirectory("sub").createChildSimpleFile("deep.txt");
        // An empty folder, for the download case that has no files.
        docs.createChildDirectory("empty");
    }

    /**
     * Returns the text between the lp-command tag and the next "<", or null when the page has no
     * such tag.
     */
    private static String command(WebAppServer.Response r)
    {
        int at = r.body.indexOf("<dd class=\"lp-command\">");
        // The tag <dd class="lp-command"> is 23 characters long, so for <dd
        // class="lp-command">view</dd> the substring starts right after ">" and stops before
        // "</dd>", giving "view".
        return at < 0 ? null : r.body.substring(at + 23, r.body.indexOf('<', at + 23));
    }

    @Test
    public void theSettingsTheTransferListAndTheLocalFileChoiceStartTheirLaunchpadCommand() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        assertEquals("config", command(alice.get(CMD + "config")));
        // show_list takes the workarea's vpath.
        assertEquals("show_list", command(alice.get(CMD + "show_list?vpath=" + area)));
        WebAppServer.Response select = alice.get(CMD + "select_local_files?vpath=" + area + "/docs");
        assertEquals("import", command(select));
        // Choosing local files runs import, and the page shows the transfer of local files as
        // false.
        assertTrue(select.body, select.body.contains("<dt>Transfer local files</dt><dd>false</dd>"));
    }

    @Test
    public void aFileIsViewedButNotAFolder() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response view = alice.get(CMD + "view_file?vpath=" + area + "/docs/index.html");
        assertEquals("view", command(view));
        // The page links the file by its name.
        assertTrue(view.body, view.body.contains("/>index.html</a>"));
        WebAppServer.Response dir = alice.get(CMD + "view_file?vpath=" + area + "/docs");
        // A folder is refused and no command is given.
        assertTrue(dir.body, dir.body.contains("You are not allowed to run the command iw.teamsite.launchpad.view_file."));
        assertNull(command(dir));
    }

    @Test
    public void aDownloadListsTheFilesBelowTheSelectedFoldersAndNeedsOne() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // One folder and one file are selected together.
        WebAppServer.Response r = alice.get(CMD + "download_files?vpath=" + area + "/docs&vpath=" + area + "/templates/mail.xsl");
        assertEquals("download", command(r));
        // The folder's files, the file in its subfolder sub and the directly selected file all
        // appear.
        for (String name : new String[] { "about.html", "index.html", "deep.txt", "mail.xsl" })
        {
            assertTrue(r.body, r.body.contains("/>" + name + "</a>"));
        }
        // Folders themselves are not listed.
        assertFalse(r.body, r.body.contains("/>sub</a>"));
        WebAppServer.Response empty = alice.get(CMD + "download_files?vpath=" + area + "/docs/empty");
        // A folder with no files below it gives a message instead of a download.
        assertTrue(empty.body, empty.body.contains("There are no files to download."));
    }

    @Test
    public void anUploadGoesToExistingFoldersOverFilesOnly() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // The targets are an existing file and a new file in an existing folder; the page lists
        // them as //localhost vpaths.
        WebAppServer.Response r = alice.get(CMD + "upload_files?vpath=" + area + "/docs/index.html&vpath=" + area + "/docs/sub/new.txt");
        assertEquals("upload", command(r));
        assertTrue(r.body, r.body.contains("<li>//localhost" + area + "/docs/sub/new.txt</li>"));
        // A target whose folder does not exist is refused, and the message names the folder.
        assertTrue(alice.get(CMD + "upload_files?vpath=" + area + "/nodir/a.txt").body.contains(area + "/nodir was not found."));
        // A folder is not accepted as an upload target.
        assertTrue(alice.get(CMD + "upload_files?vpath=" + area + "/docs/sub").body.contains(area + "/docs/sub is not a file that can be edited."));
        // Opening the page does not create the new file.
        assertNull(WebAppServer.sdk("alice").getFile(new CSVPath(area + "/docs/sub/new.txt")));
    }

    @Test
    public void anImportGoesIntoTheFolderOfTheSelectionIfTheUserMayWriteThere() throws Exception
    {
        WebAppServer.Response r = WebAppServer.signIn("alice").get(CMD + "import_files?vpath=" + area + "/docs/index.html");
        assertEquals("import", command(r));
        // For a selected file, the import goes into its folder, docs.
        assertTrue(r.body, r.body.contains("name=\"vpath\" value=\"//localhost" + area + "/docs\""));
        // carol may not write in alice's docs and is refused.
        WebAppServer.Response carol = WebAppServer.signIn("carol").get(CMD + "import_files?vpath=" + area + "/docs");
        assertTrue(carol.body, carol.body.contains("You are not allowed to run the command iw.teamsite.launchpad.import_files."));
    }

    @Test
    public void importingSeveralFilesCreatesTheFoldersAndAsksBeforeOverwriting() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // Form fields as name and value pairs: the target folder, then three entries, each with a
        // local base path, a path below it and a type. Entry 2 is the folder new that holds entry
        // 1.
        String[] files = { "vpath", area + "/docs",
            "import_file[0].base_path", "/home/alice/site/", "import_file[0].partial_path", "index.html", "import_file[0].file_type", "file",
            "import_file[1].base_path", "/home/alice/site/", "import_file[1].partial_path", "new/a.html", "import_file[1].file_type", "file",
            "import_file[2].base_path", "/home/alice/site/", "import_file[2].partial_path", "new", "import_file[2].file_type", "dir" };
        WebAppServer.Response prompt = alice.post(CMD + "import_files2", files);
        // index.html already exists, so the first post only asks, with overwrite checked in
        // advance for entry 0.
        assertTrue(prompt.body, prompt.body.contains("name=\"import_file[0].overwrite\" value=\"true\" checked=\"checked\"/> Overwrite //localhost" + area + "/docs/index.html"));
        CSClient sdk = WebAppServer.sdk("alice");
        // Nothing is created while the question is open.
        assertNull(sdk.getFile(new CSVPath(area + "/docs/new")));

        // The confirmed post repeats every field and adds four strings: entry 0's overwrite answer
        // and overwrite.flag.
        String[] confirmed = new String[files.length + 4];
        System.arraycopy(files, 0, confirmed, 0, files.length);
        System.arraycopy(new String[] { "import_file[0].overwrite", "true", "overwrite.flag", "true" }, 0, confirmed, files.length, 4);
        WebAppServer.Response r = alice.post(CMD + "import_files2", confirmed);
        assertEquals("import_files", command(r));
        // The result page pairs each local file with its target vpath.
        assertTrue(r.body, r.body.contains("<td>/home/alice/site/index.html</td><td>//localhost" + area + "/docs/index.html</td>"));
        assertTrue(r.body, r.body.contains("<td>/home/alice/site/new/a.html</td><td>//localhost" + area + "/docs/new/a.html</td>"));
        // The folder new now exists, with kind 2.
        assertEquals(2, sdk.getFile(new CSVPath(area + "/docs/new")).getKind());

        // A post with only a folder entry has no files to import.
        WebAppServer.Response nothing = alice.post(CMD + "import_files2", "vpath", area + "/docs",
                "import_file[0].partial_path", "other", "import_file[0].file_type", "dir");
        assertTrue(nothing.body, nothing.body.contains("<h1>Nothing to import</h1>"));
        // The folder is still created, although the page reports nothing to import.
        assertEquals(2, sdk.getFile(new CSVPath(area + "/docs/other")).getKind());
    }
}
