/*
 * Drives the launchpad servlet the way the desktop client does. call() POSTs to
 * /launchpad/<command>, with each parameter sent as a URL-encoded header under
 * LaunchPadServlet.HEADER_PREFIX and either raw bytes or a Java-serialised object as the body;
 * header() decodes the answers. The tests cover chunked upload and download, import with its
 * overwrite check, locking, the lock and version checks, merge save and the transferred status.
 * The other launchpad test classes also use workarea(), so it keeps one branch for all of them and
 * gives each call a workarea of its own. Files made here have names of their own because locks
 * reach across the whole branch.
 */
package com.melvaza.ui.teamsite.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.launchpad100.TLPStatus;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * The launchpad's binary endpoint as the desktop client calls it: the command as path info, the parameters as
 * URL-encoded x-iw-ts-* headers, the file bytes or a serialised object as body; on a workarea of alice's made here.
 */
public class LaunchPadServletTest
{
    /**
     * Alice's and bob's workareas, made once for every test of this class.
     */
    private static String area;
    private static String bobsArea;
    /**
     * The main/launchpad branch, made on the first workarea() call and kept for each later call.
     */
    private static CSVPath branch;

    @BeforeClass
    public static void makeWorkareas() throws Exception
    {
        area = workarea("alice");
        bobsArea = workarea("bob");
    }

    /**
     * A new workarea of the user's (group editors), as server-less vpath, on the branch main/launchpad (submit
     * locking, made on first use): its locks and workareas are apart from those of main.
     */
    public static synchronized String workarea(String owner) throws Exception
    {
        CSClient admin = WebAppServer.sdk("admin");
        // synchronized together with this null check keeps two callers from creating the branch
        // twice.
        if (branch == null)
        {
            CSBranch main = admin.getBranch(new CSVPath("/default/main"), true);
            // The sub-branch is made from main's last edition.
            branch = main.createSubBranch("launchpad", admin.getUser("dave", true), admin.getGroup("editors", true),
                    "launchpad test", main.getLastEdition(), 0).getVPath();
        }
        CSBranch b = admin.getBranch(branch, true);
        // System.nanoTime() in the name gives each call a new workarea, so callers never share
        // one.
        CSWorkarea wa = b.createWorkarea("lp_" + owner + "_" + System.nanoTime(), admin.getUser(owner, true),
                admin.getGroup("editors", true), "launchpad test", b.getLastEdition());
        // The path has no server part; tests add "//localhost" when they compare it with paths the
        // server reports.
        return wa.getVPath().getPathNoServer().toString();
    }

    /** Sends a launchpad call: params are header names without the prefix and their values; body bytes or an object. */
    static HttpURLConnection call(WebAppServer.Client user, String command, Object body, String... params) throws IOException
    {
        // Headers alternate name and value like params. For params {"vpath", "/a b"} this gives
        // {HEADER_PREFIX + "vpath", "%2Fa+b"}, since URLEncoder turns "/" into %2F and a space
        // into +.
        String[] headers = new String[params.length];
        for (int i = 0; i + 1 < params.length; i += 2)
        {
            headers[i] = LaunchPadServlet.HEADER_PREFIX + params[i];
            headers[i + 1] = URLEncoder.encode(params[i + 1], "UTF-8");
        }
        HttpURLConnection c = user.open("/launchpad/" + command, headers);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-binary");
        OutputStream out = c.getOutputStream();
        // Bytes go out as they are, any other object is Java-serialised, and null sends an empty
        // body.
        if (body instanceof byte[])
        {
            out.write((byte[]) body);
        }
        else if (body != null)
        {
            ObjectOutputStream o = new ObjectOutputStream(out);
            o.writeObject(body);
            // flush pushes out the ObjectOutputStream's buffer before the stream is closed.
            o.flush();
        }
        out.close();
        // Asking for the response code sends the request and reads the reply, so callers can read
        // headers and body right away.
        c.getResponseCode();
        return c;
    }

    static String header(HttpURLConnection c, String name) throws IOException
    {
        // Reply headers use the same prefix and URL encoding; a missing header gives null.
        String v = c.getHeaderField(LaunchPadServlet.HEADER_PREFIX + name);
        return v == null ? null : URLDecoder.decode(v, "UTF-8");
    }

    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0;)
        {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    /** A new empty file, made by the user in the workarea of the vpath (file names of a test class are its own: locks are branch-wide). */
    private static CSSimpleFile create(String user, String vpath) throws Exception
    {
        CSVPath v = new CSVPath(vpath);
        // The workarea comes from the vpath, so the same helper makes files in alice's or bob's
        // area.
        return WebAppServer.sdk(user).getWorkarea(v.getArea(), true).createSimpleFile(v.getAreaRelativePath());
    }

    private static HttpURLConnection upload(WebAppServer.Client user, String vpath, String chunk, int offset, int length,
                                            String... more) throws IOException
    {
        // The four base pairs take 8 slots, followed by any extra name and value pairs.
        String[] params = new String[8 + more.length];
        // chunk_size counts characters, which equals the UTF-8 byte count for the ASCII chunks
        // sent here. For upload(alice, vpath, "world", 6, 11) this sends offset 6, file_length 11
        // and chunk_size 5.
        String[] base = {"vpath", vpath, "file_length", "" + length, "offset", "" + offset, "chunk_size", "" + chunk.length()};
        System.arraycopy(base, 0, params, 0, 8);
        System.arraycopy(more, 0, params, 8, more.length);
        return call(user, "upload", chunk.getBytes("UTF-8"), params);
    }

    @Test
    public void anUploadBuildsTheFileFromItsChunksAndADownloadReadsItBack() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        String vpath = area + "/docs/up.txt";
        // The first chunk carries 6 of the 11 bytes.
        HttpURLConnection first = upload(alice, vpath, "hello ", 0, 11);
        assertEquals(204, first.getResponseCode());
        // Until the file is complete, the chunks go to a temporary file at the workarea root; here
        // its name is zz_lfm_ followed by docs/up.txt with the slash turned into an underscore.
        assertEquals("//localhost" + area + "/zz_lfm_docs_up.txt", header(first, "multi_temp"));
        assertEquals("hello ", TestWorkareas.read(area + "/zz_lfm_docs_up.txt"));
        // The second chunk starts at offset 6 and reaches byte 11, which completes the file.
        assertEquals(204, upload(alice, vpath, "world", 6, 11).getResponseCode());
        assertEquals("hello world", TestWorkareas.read(vpath));
        // The temporary file is gone once the file is written.
        assertNull(WebAppServer.sdk("alice").getFile(new CSVPath(area + "/zz_lfm_docs_up.txt")));

        HttpURLConnection down = call(alice, "download", null, "vpath", vpath);
        assertEquals(200, down.getResponseCode());
        // Download returns the file's bytes as the body.
        assertEquals("hello world", new String(read(down.getInputStream()), "UTF-8"));
        // A vpath that is not a file is reported in the error header.
        assertEquals("/default/main/WORKAREA/x is not a file.",
                header(call(alice, "download", null, "vpath", "/default/main/WORKAREA/x"), "error"));
    }

    @Test
    public void anUploadChecksThePermissionAndTheFolderAndMayUnlockTheFile() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        String vpath = area + "/docs/lp_up.html";
        // Alice locks the file so the later upload can show the unlock.
        create("alice", vpath).lock("launchpad test");
        HttpURLConnection refused = upload(WebAppServer.signIn("carol"), vpath, "carol", 0, 5);
        // carol lacks write permission; the message names the area-relative path.
        assertEquals("You do not have permission to change docs/lp_up.html.", header(refused, "error"));
        // A target in a missing folder is refused.
        assertEquals("The folder " + area + "/nodir does not exist.",
                header(upload(alice, area + "/nodir/a.txt", "x", 0, 1), "error"));

        // With UnLockFiles=true the upload writes the file and releases alice's lock.
        assertNull(header(upload(alice, vpath, "new about", 0, 9, "UnLockFiles", "true"), "error"));
        CSFile about = WebAppServer.sdk("alice").getFile(new CSVPath(vpath));
        assertEquals("new about", TestWorkareas.read(vpath));
        assertFalse(about.isLocked());
    }

    @Test
    public void anImportCreatesAndLocksTheFileAfterTheOverwriteCheck() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        String dir = area + "/docs";
        // A name that does not exist yet needs no overwrite.
        HttpURLConnection fresh = call(alice, "import_check_for_overwrite", null, "import_directory_vpath", dir, "partial_path", "imp.txt");
        assertEquals("false", header(fresh, "requires-overwrite"));
        // import_directory makes the folder sub, which the import below writes into.
        assertEquals(204, call(alice, "import_directory", null, "import_directory_vpath", dir, "partial_path", "sub").getResponseCode());
        assertTrue(WebAppServer.sdk("alice").getFile(new CSVPath(dir + "/sub")).getKind() == 2);

        // The import sends the whole 8-byte body as one chunk at offset 0.
        HttpURLConnection imported = call(alice, "import", "imported".getBytes("UTF-8"), "import_directory_vpath", dir + "/sub",
                "partial_path", "imp.txt", "file_length", "8", "offset", "0", "chunk_size", "8");
        assertEquals(204, imported.getResponseCode());
        assertNull(header(imported, "error"));
        CSFile imp = WebAppServer.sdk("alice").getFile(new CSVPath(dir + "/sub/imp.txt"));
        assertEquals("imported", TestWorkareas.read(dir + "/sub/imp.txt"));
        // An imported file is locked by the user who imported it.
        assertEquals("alice", imp.getLockOwner().getName());
        // Now that imp.txt exists, the same check asks for an overwrite.
        assertEquals("true", header(call(alice, "import_check_for_overwrite", null, "import_directory_vpath", dir + "/sub",
                "partial_path", "imp.txt"), "requires-overwrite"));

        // a file locked in another workarea is reported with its owner; carol may not import over a file
        create("alice", dir + "/lp_shared.txt").lock("launchpad test");
        // Bob makes his own file at the same relative path, which alice holds locked in her
        // workarea.
        create("bob", bobsArea + "/docs/lp_shared.txt");
        HttpURLConnection own = call(alice, "import_check_for_overwrite", null, "import_directory_vpath", dir,
                "partial_path", "lp_shared.txt");
        // Alice is not told about her own lock.
        assertNull(header(own, "lock_owner"));
        HttpURLConnection other = call(WebAppServer.signIn("bob"), "import_check_for_overwrite", null, "import_directory_vpath",
                bobsArea + "/docs", "partial_path", "lp_shared.txt");
        // Bob is told who holds the lock and in which workarea, given by its name.
        assertEquals("alice", header(other, "lock_owner"));
        assertEquals(new CSVPath(area).getName(), header(other, "lock_workarea"));
        // carol may not change index.html, so the check answers with an error.
        assertTrue(header(call(WebAppServer.signIn("carol"), "import_check_for_overwrite", null, "import_directory_vpath", dir,
                "partial_path", "index.html"), "error").startsWith("carol may not change"));
    }

    @Test
    public void aFileIsLockedForEditAndTheLockAndVersionChecksReportIt() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        String vpath = area + "/docs/lp_lock.txt";
        String free = area + "/docs/lp_free.txt";
        create("alice", vpath);
        create("alice", free);
        // carol's lock attempt fails and leaves the file unlocked.
        assertEquals("FAILED", header(call(WebAppServer.signIn("carol"), "LOCK_FILE", null, "vpath", vpath), "LOCK_STATUS"));
        assertFalse(WebAppServer.sdk("alice").getFile(new CSVPath(vpath)).isLocked());
        assertEquals("SUCCESS", header(call(alice, "LOCK_FILE", null, "vpath", vpath), "LOCK_STATUS"));
        assertEquals("alice", WebAppServer.sdk("alice").getFile(new CSVPath(vpath)).getLockOwner().getName());

        // The request is a table whose values are URL-encoded vpaths; the keys "1" and "2" only
        // label them.
        Hashtable<String, String> files = new Hashtable<String, String>();
        files.put("1", URLEncoder.encode(vpath, "UTF-8"));
        files.put("2", URLEncoder.encode(free, "UTF-8"));
        // The reply is a serialised table keyed by the encoded vpath, whose values join a code and
        // the lock owner with "*".
        Hashtable<?, ?> locks = (Hashtable<?, ?>) new ObjectInputStream(call(alice, "FILE_LOCK_CHECK", files).getInputStream()).readObject();
        assertEquals("2*alice", locks.get(URLEncoder.encode(vpath, "UTF-8")));
        // An unlocked file yields "0**".
        assertEquals("0**", locks.get(URLEncoder.encode(free, "UTF-8")));
        Hashtable<?, ?> bobsView = (Hashtable<?, ?>) new ObjectInputStream(call(WebAppServer.signIn("bob"), "FILE_LOCK_CHECK", files)
                .getInputStream()).readObject();
        // Bob gets a different code for the same lock of alice's.
        assertEquals("4*alice", bobsView.get(URLEncoder.encode(vpath, "UTF-8")));

        // version_check takes the same request table.
        Hashtable<?, ?> versions = (Hashtable<?, ?>) new ObjectInputStream(call(alice, "version_check", files).getInputStream()).readObject();
        CSFile index = WebAppServer.sdk("alice").getFile(new CSVPath(vpath));
        // Each value is the content modification time in milliseconds, then "*", then the last
        // modifier's name.
        assertEquals(index.getContentModificationDate().getTime() + "*" + index.getLastModifier().getName(),
                versions.get(URLEncoder.encode(vpath, "UTF-8")));
        // The reply also holds a Time_Zone entry beside the files.
        assertNotNull(versions.get("Time_Zone"));
    }

    @Test
    public void aMergeSaveKeepsABackupAndWritesTheMergedText() throws Exception
    {
        String vpath = area + "/docs/lp_merge.html";
        // Alice's current text, which the merge replaces.
        TestWorkareas.write("alice", vpath, "mine");
        // other.vpath names the staging file the text was merged with, and the body is the merged
        // text.
        HttpURLConnection c = call(WebAppServer.signIn("alice"), "merge_save", "merged".getBytes("UTF-8"), "vpath", vpath,
                "other.vpath", "/default/main/STAGING/docs/index.html");
        assertEquals(204, c.getResponseCode());
        assertEquals("merged", TestWorkareas.read(vpath));
        // The previous text is kept beside the file, with .original added to its name.
        assertEquals("mine", TestWorkareas.read(vpath + ".original"));
        // The backup is private to the workarea.
        assertTrue(WebAppServer.sdk("alice").getFile(new CSVPath(vpath + ".original")).isPrivateToWorkarea());
    }

    @Test
    public void theTransferredStatusTellsWhetherTheFilesExist() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // The status holds the docs vpath without its leading slash and /home/alice/site as the
        // local folder.
        TLPStatus status = new TLPStatus(area.substring(1) + "/docs", true, "/home/alice/site");
        // The files map has local paths as keys; brand-new.html has no counterpart in docs.
        status.getFiles().put("/home/alice/site/brand-new.html", Boolean.FALSE);
        // When no local file maps to an existing file, files_exist is false.
        assertEquals("false", header(call(alice, "transfer_lpstatus", status), "files_exist"));
        status.getFiles().put("/home/alice/site/index.html", Boolean.FALSE);
        // Adding index.html, which docs holds, turns files_exist to true.
        assertEquals("true", header(call(alice, "transfer_lpstatus", status), "files_exist"));
        // The status check creates no files.
        assertNull(WebAppServer.sdk("alice").getFile(new CSVPath(area + "/docs/brand-new.html")));
    }
}
