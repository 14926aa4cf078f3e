package com.melvaza.ui.teamsite.filesys;

import java.util.concurrent.atomic.AtomicInteger;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Store set-up for the tests of locks, compares, updates and records: new workareas on /default/main (copies of
 * its last edition, so docs/index.html and docs/about.html are there unmodified) and file contents.
 */
public final class TestWorkareas
{
    private static final AtomicInteger COUNT = new AtomicInteger();

    private TestWorkareas()
    {
    }

    /**
     * @param owner the owner (group editors)
     * @return the vpath of a new workarea of owner on /default/main, e.g. //localhost/default/main/WORKAREA/zz-test-alice-3
     *         (named to sort after the seed workareas in the lists)
     * @throws Exception on a server error
     */
    public static String create(String owner) throws Exception
    {
        CSClient admin = WebAppServer.sdk("admin");
        CSWorkarea wa = admin.getBranch(new CSVPath("/default/main"), true).createWorkarea(
                "zz-test-" + owner + "-" + COUNT.incrementAndGet(), admin.getUser(owner, true), admin.getGroup("editors", true),
                "test workarea", admin.getBranch(new CSVPath("/default/main"), true).getLastEdition());
        return wa.getVPath().toString();
    }

    /**
     * Writes text into the file at vpath as user, creating it (its folder must exist).
     * @param user the writer
     * @param vpath the file
     * @param text the new content
     * @throws Exception on a server error
     */
    public static void write(String user, String vpath, String text) throws Exception
    {
        CSClient client = WebAppServer.sdk(user);
        CSVPath v = new CSVPath(vpath);
        CSSimpleFile f = (CSSimpleFile) client.getFile(v);
        if (f == null)
        {
            f = client.getWorkarea(v.getArea(), true).createSimpleFile(v.getAreaRelativePath());
        }
        byte[] b = text.getBytes("UTF-8");
        f.write(b, 0, b.length, true);
    }

    /**
     * @param vpath a file
     * @return its text, as admin sees it
     * @throws Exception on a server error
     */
    public static String read(String vpath) throws Exception
    {
        CSSimpleFile f = (CSSimpleFile) WebAppServer.sdk("admin").getFile(new CSVPath(vpath));
        return new String(f.read(0, (int) f.getSize()), "UTF-8");
    }
}
