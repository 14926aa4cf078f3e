/*
 * Tests the dependency commands by posting form fields as a signed-in user and matching fragments
 * of the returned HTML. Most tests set up associations through the SDK on a fresh workarea from
 * TestWorkareas.create, so the pages must reflect SDK state. One test relies instead on
 * associations already present in the seed workarea. The commands covered are
 * inspect_usage_layout, a frame page around inspect_usage keyed by the uai parameter, the list of
 * uses and used-by rows, the list_dependency check before a delete and query_dependency.
 */
package com.melvaza.ui.teamsite.dependency;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.impl.ExternalAssetImpl;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * Inspect usage (its layout and the list of dependees and dependents), the dependency check before a delete and the
 * dependency query, over associations made through the SDK.
 */
public class DependencyJobsTest
{
    /**
     * Command name prefix; each request appends the command's own name.
     */
    private static final String CMD = "/command/iw.teamsite.dependency.";

    @Test
    public void theUsageOfAFileListsWhatItUsesAndWhatUsesIt() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        TestWorkareas.write("alice", wa + "/docs/page.html", "page");
        CSClient sdk = WebAppServer.sdk("alice");
        CSAssociatable index = sdk.getFile(new CSVPath(wa + "/docs/index.html"));
        CSAssociatable page = sdk.getFile(new CSVPath(wa + "/docs/page.html"));
        // By the assertions below, page.html, as child of index.html, later shows a Uses row for
        // index.html, and index.html shows a Used by row for page.html.
        index.createChildAssociations(new CSAssociatable[] {page}, "link", false);
        // An external asset as parent shows on the child as a Uses (external) row with its
        // identifier.
        page.createParentAssociations(new CSAssociatable[] {new ExternalAssetImpl((CSClientImpl) sdk, "ext:catalog/42")}, "import", false);

        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // The layout page takes vpath but embeds an iframe that calls inspect_usage with the same
        // item as uai.
        WebAppServer.Response r = alice.post(CMD + "inspect_usage_layout", "vpath", wa + "/docs/page.html");
        assertTrue(r.body, r.body.contains("Usage of <a") && r.body.contains("<iframe src=\"/iw-cc/command/iw.teamsite.dependency.inspect_usage?uai="));
        r = alice.post(CMD + "inspect_usage", "uai", wa + "/docs/page.html");
        assertTrue(r.body, r.body.contains("Dependencies of page.html"));
        assertTrue(r.body, r.body.contains("<td>Uses (external)</td>\n<td>ext:catalog/42</td>"));
        assertTrue(r.body, r.body.contains("<td>Uses</td>") && r.body.contains("index.html</a></td>"));
        r = alice.post(CMD + "inspect_usage", "uai", wa + "/docs/index.html");
        assertTrue(r.body, r.body.contains("<td>Used by</td>") && r.body.contains("page.html</a></td>\n<td>/default/main/WORKAREA/"));
        // about.html has no associations in this workarea, so the page shows the empty message
        // instead of a table.
        assertTrue(alice.post(CMD + "inspect_usage", "uai", wa + "/docs/about.html").body.contains("No dependencies for item."));

        // The layout page refuses a directory, more than one vpath and no vpath, each with its own
        // message.
        assertTrue(alice.post(CMD + "inspect_usage_layout", "vpath", wa + "/docs").body.contains("Usage can only be shown for files."));
        // Repeating the name in the pairs sends vpath twice in one request.
        assertTrue(alice.post(CMD + "inspect_usage_layout", "vpath", wa + "/docs/index.html", "vpath", wa + "/docs/page.html").body
                .contains("Select one file only."));
        assertTrue(alice.post(CMD + "inspect_usage_layout").body.contains("No file was selected."));
    }

    @Test
    public void theSeedDependenciesShowAsRows() throws Exception
    {
        // Fixed path into the seed workarea, whose associations exist before any test runs.
        String docs = "/default/main/WORKAREA/alice_wa/docs/";
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(CMD + "inspect_usage", "uai", docs + "index.html");
        // [^\n]* lets the anchor's attributes vary while the row must still be kind, link and
        // directory on three consecutive lines.
        assertTrue(r.body, Pattern.compile("<td>Uses</td>\n<td><a [^\n]*>about.html</a></td>\n<td>/default/main/WORKAREA/alice_wa/docs</td>")
                .matcher(r.body).find());
        assertTrue(r.body, Pattern.compile("<td>Used by</td>\n<td><a [^\n]*>draft.html</a></td>").matcher(r.body).find());
        r = alice.post(CMD + "list_dependency", "vpath", docs + "index.html");
        // The seed index.html both has dependents and has parent associations, so both messages
        // appear.
        assertTrue(r.body, r.body.contains("Other files depend on these items.") && r.body.contains("These items have parent associations"));
    }

    @Test
    public void theDependencyCheckFlagsDependentsAndParentAssociations() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        CSClient sdk = WebAppServer.sdk("alice");
        // Makes index.html the parent of about.html, giving about.html a parent association but no
        // dependent.
        sdk.getFile(new CSVPath(wa + "/docs/index.html")).createChildAssociations(
                new CSAssociatable[] {sdk.getFile(new CSVPath(wa + "/docs/about.html"))}, "link", false);
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(CMD + "list_dependency", "vpath", wa + "/docs/about.html");
        assertTrue(r.body, r.body.contains("No other file depends on these items.") && r.body.contains("These items have parent associations")
                && r.body.contains("action=\"/iw-cc/command/iw.teamsite.filesys.ops.delete\""));
        // Two vpath values check both directories in one request.
        r = alice.post(CMD + "list_dependency", "vpath", wa + "/docs", "vpath", wa + "/images");
        assertTrue(r.body, r.body.contains("Other files depend on these items.") && r.body.contains("These items have no parent associations."));
        // The images directory alone has no dependents.
        assertFalse(alice.post(CMD + "list_dependency", "vpath", wa + "/images").body.contains("Other files depend"));
        // With no vpath the page asks for a selection instead of running the check.
        assertTrue(alice.post(CMD + "list_dependency").body.contains("Select the items to delete."));
        // query_dependency ends on the Done page for a directory.
        assertTrue(alice.post(CMD + "query_dependency", "vpath", wa + "/docs").body.contains("<h1>Done</h1>"));
    }
}
