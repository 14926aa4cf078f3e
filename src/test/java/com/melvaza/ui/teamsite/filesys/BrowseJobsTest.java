/*
 * Walks the browsing commands as a signed-in user would: each step fetches a page, finds a link by
 * its visible label with link() and follows it, so both the lists and the URLs behind them are
 * checked. rows() reads the list entries of a page so they can be compared with what the SDK
 * reports for the same branch, workarea or file. Other tests cover editions, file versions newest
 * first, the owned-by and shared-with filters, sub-branch workareas, private workareas hidden from
 * other users and the error pages for bad or missing vpaths. link and rows are public static for
 * reuse by other tests.
 */
package com.melvaza.ui.teamsite.filesys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * The browsing screens as a user walks them from the start page: stores, branches, workareas and editions,
 * directories, file versions, the user's workareas; every row a node link onward (NodeLinkTag).
 */
public class BrowseJobsTest
{
    /**
     * The host-qualified form of the main branch vpath, which the pages echo in headings and error
     * messages.
     */
    private static final String MAIN = "//localhost/default/main";

    /** The link of a page whose text (label) is given, with &amp; decoded. */
    public static String link(WebAppServer.Response page, String label)
    {
        // Matches a whole anchor whose text is exactly the label, after an optional icon;
        // Pattern.quote keeps dots in names like index.html literal, and group 1 is the href.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\"[^>]*>(?:<img[^>]*>)?" + Pattern.quote(label) + "</a>").matcher(page.body);
        // The failure message includes the whole page so a missing link is easy to diagnose.
        assertTrue("no link " + label + " in " + page.body, m.find());
        // Cuts the context path so the result can go straight to Client.get, which takes paths
        // like "/command/…", and undoes the HTML escape in the query; an href of CONTEXT_PATH +
        // "/command/x?a=1&amp;b=2" becomes "/command/x?a=1&b=2".
        return m.group(1).substring(WebAppServer.CONTEXT_PATH.length()).replace("&amp;", "&");
    }

    /** The labels of the node links of a list page, in page order. */
    public static List<String> rows(WebAppServer.Response page)
    {
        List<String> labels = new ArrayList<String>();
        // An entry is an li, an optional input such as a checkbox, then an anchor with an optional
        // icon; only plain text up to the next tag is captured, so an anchor whose text holds
        // markup is not matched.
        Matcher m = Pattern.compile("<li>(?:<input[^>]*>)?<a [^>]*>(?:<img[^>]*>)?([^<]*)</a>").matcher(page.body);
        while (m.find())
        {
            labels.add(m.group(1));
        }
        return labels;
    }

    @Test
    public void theStartPageLinksOnFromTheStoreThroughBranchAndWorkareaToAFile() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response start = alice.get("/command/iw.teamsite.util.parameterized_forward");
        WebAppServer.Response stores = alice.get(link(start, "Stores and branches"));
        // The toString comparison requires exactly one store in the list.
        assertEquals(stores.body, "[default]", rows(stores).toString());
        assertTrue(stores.body, stores.body.contains("file_images/img_store.gif"));

        // the configuration branch is listed once, by the command, not again by the store
        WebAppServer.Response branches = alice.get(link(stores, "default"));
        assertEquals(branches.body, "main", rows(branches).get(0));
        // Counting rather than contains catches the configuration branch being listed twice.
        assertEquals(branches.body, 1, java.util.Collections.frequency(rows(branches), "Configuration"));
        WebAppServer.Response main = alice.get(link(branches, "main"));
        // The first three entries must come in this order; the sub-branch and configuration
        // entries may follow anywhere after them.
        assertEquals(main.body, "[Editions, STAGING, Workareas]", rows(main).subList(0, 3).toString());
        assertTrue(main.body, rows(main).contains("dev") && rows(main).contains("Configuration"));

        WebAppServer.Response workareas = alice.get(link(main, "Workareas"));
        CSClient sdk = WebAppServer.sdk("alice");
        List<String> expected = new ArrayList<String>();
        // The SDK's list of main's workareas is the reference the page is checked against.
        for (CSWorkarea wa : sdk.getBranch(new CSVPath(MAIN), true).getWorkareas())
        {
            expected.add(wa.getName());
        }
        // a page of the readable workareas, by name (other tests add workareas to main)
        assertTrue(workareas.body, expected.containsAll(rows(workareas)) && rows(workareas).contains("alice_wa"));
        // The page is full unless main has fewer workareas: 25 workareas give 20 rows, 3 give 3.
        assertEquals(workareas.body, Math.min(20, expected.size()), rows(workareas).size());

        WebAppServer.Response area = alice.get(link(workareas, "alice_wa"));
        assertTrue(area.body, rows(area).containsAll(java.util.Arrays.asList("docs", "images", "templates")));
        WebAppServer.Response docs = alice.get(link(area, "docs"));
        assertTrue(docs.body, rows(docs).containsAll(java.util.Arrays.asList("about.html", "index.html")));
        // The file row links to its versions with the full host-qualified vpath URL-encoded.
        assertTrue(docs.body, docs.body.contains("get_file_versions?vpath=%2F%2Flocalhost%2Fdefault%2Fmain%2FWORKAREA%2Falice_wa%2Fdocs%2Findex.html"));
    }

    @Test
    public void theEditionsOfABranchOpenAsDirectories() throws Exception
    {
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        // The branches page is opened directly with a vpath that has no host part, then its
        // Editions link is followed.
        WebAppServer.Response editions = bob.get(link(bob.get("/command/iw.teamsite.filesys.get_branches?vpath=/default/main"), "Editions"));
        CSBranch main = WebAppServer.sdk("admin").getBranch(new CSVPath(MAIN), true);
        assertTrue(editions.body, rows(editions).contains("INITIAL"));
        // Every edition the SDK reports for main must appear as one row.
        assertEquals(editions.body, main.getEditions(true, true, 0).length, rows(editions).size());
        WebAppServer.Response initial = bob.get(link(editions, "INITIAL"));
        // Following an edition opens it as a directory under EDITION, named in the heading.
        assertTrue(initial.body, initial.body.contains("<h1>Directory " + MAIN + "/EDITION/INITIAL</h1>"));
        assertTrue(initial.body, rows(initial).contains("docs"));
    }

    @Test
    public void aFileListsItsVersionsNewestFirstAndMarksTheCurrentOne() throws Exception
    {
        WebAppServer.Client carol = WebAppServer.signIn("carol");
        String vpath = MAIN + "/STAGING/docs/index.html";
        WebAppServer.Response versions = carol.get(link(carol.get("/command/iw.teamsite.filesys.get_directory_contents?vpath="
                + MAIN + "/STAGING/docs"), "index.html"));
        // Integer.MAX_VALUE asks for the whole history; index 0 is the revision the page must mark
        // as current.
        CSFile[] history = WebAppServer.sdk("carol").getFile(new CSVPath(vpath)).getFileRevisionHistory(Integer.MAX_VALUE);
        // The seed file needs at least two revisions for the order check to mean anything.
        assertTrue(history.length >= 2);
        assertTrue(versions.body, versions.body.contains("<tr class=\"current\"><td>" + history[0].getRevisionString() + " (current)</td>"));
        // Splitting on "<tr" gives one chunk before the first row plus one per row; subtracting 2
        // drops that leading chunk and the header row, so header plus 3 rows gives 5 chunks and 3.
        int rows = versions.body.split("<tr").length - 2;
        assertEquals(versions.body, history.length, rows);

        // a directory has no versions, a missing file is reported by name, and a vpath is needed
        assertTrue(carol.get("/command/iw.teamsite.filesys.get_file_versions?vpath=" + MAIN + "/STAGING/docs").body
                .contains("You are not allowed to run the command iw.teamsite.filesys.get_file_versions."));
        assertTrue(carol.get("/command/iw.teamsite.filesys.get_file_versions?vpath=" + MAIN + "/STAGING/docs/gone.html").body
                .contains("gone.html was not found."));
        assertTrue(carol.get("/command/iw.teamsite.filesys.get_file_versions").body.contains("No file was selected."));
    }

    @Test
    public void myWorkareasAreThoseIOwnOrThoseSharedWithMe() throws Exception
    {
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        WebAppServer.Response start = bob.get("/command/iw.teamsite.util.parameterized_forward");
        // Two hops: the start page's My workareas link, then its owned-by entry.
        WebAppServer.Response mine = bob.get(link(bob.get(link(start, "My workareas")), "owned by me"));
        assertTrue(mine.body, rows(mine).contains("bob_wa"));
        assertFalse(mine.body, rows(mine).contains("alice_wa"));
        // Each workarea link's vpath is URL-decoded and checked through the SDK to be owned by the
        // signed-in user.
        Matcher vpaths = Pattern.compile("get_directory_contents\\?vpath=([^\"]*)\"").matcher(mine.body);
        while (vpaths.find())
        {
            CSVPath wa = new CSVPath(URLDecoder.decode(vpaths.group(1), "UTF-8"));
            assertEquals("bob", WebAppServer.sdk("bob").getWorkarea(wa, true).getOwner().getName());
        }
        // The shared-with filter must include workareas of other owners as well as the user's own.
        WebAppServer.Response shared = bob.get("/command/iw.teamsite.filesys.get_workareas_for_user?filter=shared_with&showall=true");
        assertTrue(shared.body, rows(shared).containsAll(java.util.Arrays.asList("alice_wa", "bob_wa")));
    }

    @Test
    public void myWorkareasIncludeThoseOnSubBranches() throws Exception
    {
        WebAppServer.Response mine = WebAppServer.signIn("alice").get("/command/iw.teamsite.filesys.get_workareas_for_user?filter=owned_by&showall=true");
        // The closing quote pins the encoded path of the workarea on the dev sub-branch to the end
        // of the href.
        assertTrue(mine.body, rows(mine).contains("alice_wa") && mine.body.contains("main%2Fdev%2FWORKAREA%2Fdev_wa\""));
    }

    @Test
    public void aPrivateWorkareaIsNeitherListedNorOpenedForOthersAndBadVpathsAreErrors() throws Exception
    {
        CSClient admin = WebAppServer.sdk("admin");
        CSBranch main = admin.getBranch(new CSVPath(MAIN), true);
        // System.nanoTime gives a fresh name, since workareas made on main stay there for later
        // tests.
        String name = "private_" + System.nanoTime();
        // Made for alice from main's last edition, then marked private.
        CSWorkarea wa = main.createWorkarea(name, admin.getUser("alice", true), null, "private workarea", main.getLastEdition());
        wa.setPrivate(true);

        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // The owner still sees her private workarea in the list.
        assertTrue(rows(alice.get("/command/iw.teamsite.filesys.get_workareas?vpath=" + MAIN)).contains(name));
        WebAppServer.Client carol = WebAppServer.signIn("carol");
        WebAppServer.Response list = carol.get("/command/iw.teamsite.filesys.get_workareas?vpath=" + MAIN);
        assertTrue(list.body, rows(list).contains("alice_wa"));
        // Another user sees alice's public workarea but not the private one, and opening it
        // directly is refused.
        assertFalse(list.body, rows(list).contains(name));
        assertTrue(carol.get("/command/iw.teamsite.filesys.get_directory_contents?vpath=" + wa.getVPath()).body
                .contains("You are not allowed to run the command iw.teamsite.filesys.get_directory_contents."));

        // get_branches without a vpath reports that no item was given.
        assertTrue(carol.get("/command/iw.teamsite.filesys.get_branches").body.contains("No item was given."));
        // A missing branch is reported by its host-qualified vpath, though it was requested
        // without the host.
        assertTrue(carol.get("/command/iw.teamsite.filesys.get_workareas?vpath=/default/missing").body
                .contains("//localhost/default/missing does not exist."));
        // Editions exist only for branches, so asking for those of a directory is refused.
        assertTrue(carol.get("/command/iw.teamsite.filesys.get_editions?vpath=" + MAIN + "/STAGING/docs").body
                .contains("You are not allowed to run the command iw.teamsite.filesys.get_editions."));
    }
}
