/*
 * Checks what the launchpad edit command does before it opens a file in alice's workarea: which
 * question it asks, what each answer does to the file, and when it refuses. makeWorkareas builds
 * every case once. Bob submits four files, alice updates to them, then bob submits changes and a
 * deletion and takes locks, and alice changes one copy herself. The tests share this workarea, and
 * a yes answer changes a file's content, so ef_upd and ef_con hold v2 once their tests have run.
 */
package com.melvaza.ui.teamsite.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.impl.FileSysHooks;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * The edit check before the launchpad opens a file: its questions (newer in staging, conflict, deleted in staging,
 * locked elsewhere) and its refusals, on a workarea of alice's whose files bob changed in his workarea and submitted.
 */
public class EditFileCommandTest
{
    /**
     * The tests GET this path with the vpath in the query and POST it with the answer fields.
     */
    private static final String EDIT = "/command/iw.teamsite.launchpad.edit_file";
    private static String area;

    @BeforeClass
    public static void makeWorkareas() throws Exception
    {
        // New workareas on the main/launchpad branch made by LaunchPadServletTest.workarea, so
        // locks taken here stay apart from main.
        area = LaunchPadServletTest.workarea("alice");
        String bobsArea = LaunchPadServletTest.workarea("bob");
        CSClient bob = WebAppServer.sdk("bob");
        // One file per case: ef_upd becomes newer in staging, ef_con a conflict, ef_del deleted in
        // staging, and ef_nol locked in bob's workarea.
        String[] names = { "ef_upd.txt", "ef_con.txt", "ef_del.txt", "ef_nol.txt" };
        CSAreaRelativePath[] paths = new CSAreaRelativePath[names.length];
        for (int i = 0; i < names.length; i++)
        {
            paths[i] = new CSAreaRelativePath("docs/" + names[i]);
            // Bob writes each file as v1 in his own workarea.
            TestWorkareas.write("bob", bobsArea + "/docs/" + names[i], "v1");
        }
        // The first submit puts all four v1 files into staging from bob's workarea.
        FileSysHooks.submit((CSClientImpl) bob, new CSVPath(bobsArea), paths, "v1", null, 0);
        CSClient alice = WebAppServer.sdk("alice");
        // Alice's update brings the v1 copies into her workarea, so staging can later be newer
        // than her copies.
        alice.getWorkarea(new CSVPath(area), true).update(paths, null, 0);
        // Second round: ef_upd and ef_con become v2 and ef_del is deleted, while ef_nol stays v1
        // although it is among the submitted paths.
        TestWorkareas.write("bob", bobsArea + "/docs/ef_upd.txt", "v2");
        TestWorkareas.write("bob", bobsArea + "/docs/ef_con.txt", "v2");
        bob.getFile(new CSVPath(bobsArea + "/docs/ef_del.txt")).delete();
        FileSysHooks.submit((CSClientImpl) bob, new CSVPath(bobsArea), paths, "v2", null, 0);
        // Alice changes ef_con after her update, so her copy and staging both differ from the v1
        // she started from, which makes a conflict.
        TestWorkareas.write("alice", area + "/docs/ef_con.txt", "mine");
        // Bob locks ef_nol in his own workarea, and the edit check reports this as a lock in
        // another workarea.
        bob.getFile(new CSVPath(bobsArea + "/docs/ef_nol.txt")).lock("edit file test");
        alice.getWorkarea(new CSVPath(area), true).createSimpleFile(new CSAreaRelativePath("docs/ef_same.txt"));
        // Bob locks alice's copy of ef_same directly, so the lock is in her workarea but held by
        // another user.
        bob.getFile(new CSVPath(area + "/docs/ef_same.txt")).lock("edit file test");
        // ef_plain exists only in alice's workarea, with no staging version and no lock, so
        // nothing holds up the edit.
        alice.getWorkarea(new CSVPath(area), true).createSimpleFile(new CSAreaRelativePath("docs/ef_plain.txt"));
    }

    @Test
    public void anEditableFileStartsTheLaunchpadWithoutALockUntilItIsChanged() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.get(EDIT + "?vpath=" + area + "/docs/ef_plain.txt");
        // The page gives the command to run in the lp-command entry, and no question is asked.
        assertTrue(r.body, r.body.contains("<dd class=\"lp-command\">edit</dd>"));
        // Starting the edit takes no lock.
        assertFalse(WebAppServer.sdk("alice").getFile(new CSVPath(area + "/docs/ef_plain.txt")).isLocked());
        // do_edit_with.flag switches the command from edit to edit_with.
        WebAppServer.Response with = alice.get(EDIT + "?vpath=" + area + "/docs/ef_plain.txt&do_edit_with.flag=true");
        assertTrue(with.body, with.body.contains("<dd class=\"lp-command\">edit_with</dd>"));

        // The command works on one file only; two vpaths are refused with a count of the
        // selection.
        WebAppServer.Response two = alice.get(EDIT + "?vpath=" + area + "/docs/ef_plain.txt&vpath=" + area + "/docs/ef_upd.txt");
        assertTrue(two.body, two.body.contains("2 files are selected. Select one file to edit."));
        // carol is refused the command on alice's file.
        WebAppServer.Response carol = WebAppServer.signIn("carol").get(EDIT + "?vpath=" + area + "/docs/ef_plain.txt");
        assertTrue(carol.body, carol.body.contains("You are not allowed to run the command iw.teamsite.launchpad.edit_file."));
    }

    @Test
    public void aNewerVersionInStagingIsBroughtInWhenTheUserSaysYes() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response prompt = alice.get(EDIT + "?vpath=" + area + "/docs/ef_upd.txt");
        assertTrue(prompt.body, prompt.body.contains("A newer version of the file is in staging."));
        // The prompt is a form whose update.choice answer can be false.
        assertTrue(prompt.body, prompt.body.contains("name=\"update.choice\" value=\"false\""));
        // Showing the question leaves the v1 copy untouched.
        assertEquals("v1", TestWorkareas.read(area + "/docs/ef_upd.txt"));
        // Answering yes brings staging's v2 into the workarea, and then the edit starts.
        WebAppServer.Response r = alice.post(EDIT, "vpath", area + "/docs/ef_upd.txt", "update.choice", "true");
        assertTrue(r.body, r.body.contains("<dd class=\"lp-command\">edit</dd>"));
        assertEquals("v2", TestWorkareas.read(area + "/docs/ef_upd.txt"));
    }

    @Test
    public void aConflictIsOverwrittenFromStagingOnlyWhenTheUserSaysYes() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response prompt = alice.get(EDIT + "?vpath=" + area + "/docs/ef_con.txt");
        assertTrue(prompt.body, prompt.body.contains("Your copy conflicts with the version in staging."));
        // Answering no to the overwrite keeps alice's copy, and the check goes on to ask about the
        // newer version.
        WebAppServer.Response keep = alice.post(EDIT, "vpath", area + "/docs/ef_con.txt", "overwrite.choice", "false");
        assertTrue(keep.body, keep.body.contains("A newer version of the file is in staging."));
        // The earlier no is carried as a hidden field, so the next post still holds it.
        assertTrue(keep.body, keep.body.contains("<input type=\"hidden\" name=\"overwrite.choice\" value=\"false\"/>"));
        assertEquals("mine", TestWorkareas.read(area + "/docs/ef_con.txt"));
        // Answering yes replaces "mine" with staging's v2.
        WebAppServer.Response r = alice.post(EDIT, "vpath", area + "/docs/ef_con.txt", "overwrite.choice", "true");
        assertTrue(r.body, r.body.contains("<dd class=\"lp-command\">edit</dd>"));
        assertEquals("v2", TestWorkareas.read(area + "/docs/ef_con.txt"));
    }

    @Test
    public void aFileDeletedInStagingOrLockedElsewhereIsEditedOnlyAfterAsking() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response deleted = alice.get(EDIT + "?vpath=" + area + "/docs/ef_del.txt");
        assertTrue(deleted.body, deleted.body.contains("The file was deleted in staging. Edit it anyway?"));
        // The deleted-file question has no No button carrying the value false.
        assertFalse(deleted.body, deleted.body.contains("value=\"false\">No</button>"));

        WebAppServer.Response locked = alice.get(EDIT + "?vpath=" + area + "/docs/ef_nol.txt");
        assertTrue(locked.body, locked.body.contains("The file is locked in another workarea. Edit it without a lock?"));
        // Saying yes to editing without a lock starts the edit.
        WebAppServer.Response r = alice.post(EDIT, "vpath", area + "/docs/ef_nol.txt", "nolock.choice", "true");
        assertTrue(r.body, r.body.contains("<dd class=\"lp-command\">edit</dd>"));
        // The lock stays bob's, because the edit takes no lock for alice.
        assertEquals("bob", WebAppServer.sdk("alice").getFile(new CSVPath(area + "/docs/ef_nol.txt")).getLockOwner().getName());

        // locked by another user in this workarea: not writable, so not editable
        WebAppServer.Response same = alice.get(EDIT + "?vpath=" + area + "/docs/ef_same.txt");
        assertTrue(same.body, same.body.contains("You are not allowed to run the command iw.teamsite.launchpad.edit_file."));
    }
}
