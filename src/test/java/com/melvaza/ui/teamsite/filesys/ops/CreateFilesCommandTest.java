/*
 * Checks create_files in a workarea from TestWorkareas. In an ordinary folder a name alone creates
 * an empty file. In the templates folder, configured with mail.xsl as its template, a name alone
 * only shows the template choice, and the file is created once a file_template_id is posted.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * A new file, empty or a copy of a file template (config.xml: templates/mail.xsl for a workarea's templates folder).
 */
public class CreateFilesCommandTest
{
    private static final String CMD = "/command/iw.teamsite.filesys.ops.create_files";

    @Test
    public void aNewFileIsEmptyOrACopyOfTheChosenTemplate() throws Exception
    {
        String wa = TestWorkareas.create("alice");
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response r = alice.post(CMD, "vpath", wa + "/docs");
        // The docs folder has no template configured, so the form offers only a name and no
        // template choice.
        assertTrue(r.body, r.body.contains("New file in") && r.body.contains("name=\"name\"") && !r.body.contains("file_template_id"));
        assertTrue(alice.post(CMD, "vpath", wa + "/docs", "name", "new.html").body.contains("<h1>Done</h1>"));
        // Without a template the new file is empty.
        assertEquals("", TestWorkareas.read(wa + "/docs/new.html"));
        r = alice.post(CMD, "vpath", wa + "/docs", "name", "new.html");
        // A taken name returns the form with the name kept in the field.
        assertTrue(r.body, r.body.contains("new.html already exists.") && r.body.contains("name=\"name\" value=\"new.html\""));

        // Builds a template of at least 20000 characters from numbered lines. Each line carries
        // the length reached so far, so a shortened or reordered copy would fail the equality
        // check below.
        StringBuilder big = new StringBuilder();
        while (big.length() < 20000)
        {
            big.append("<!-- template line ").append(big.length()).append(" -->\n");
        }
        TestWorkareas.write("alice", wa + "/templates/mail.xsl", big.toString());
        // In the templates folder a name alone is not enough. The page offers mail_xsl and
        // no_template as choices, and the next check shows no file exists yet.
        r = alice.post(CMD, "vpath", wa + "/templates", "name", "page.xsl");
        assertTrue(r.body, r.body.contains("value=\"mail_xsl\"/> Mail notification (XSL)") && r.body.contains("value=\"no_template\""));
        assertNull(WebAppServer.sdk("alice").getFile(new CSVPath(wa + "/templates/page.xsl")));
        // Choosing mail_xsl creates the file as a full copy of the template just written.
        assertTrue(alice.post(CMD, "vpath", wa + "/templates", "name", "page.xsl", "file_template_id", "mail_xsl").body.contains("<h1>Done</h1>"));
        assertEquals(big.toString(), TestWorkareas.read(wa + "/templates/page.xsl"));
        // Choosing no_template gives an empty file even in the templates folder.
        assertTrue(alice.post(CMD, "vpath", wa + "/templates", "name", "empty.xsl", "file_template_id", "no_template").body.contains("<h1>Done</h1>"));
        assertEquals("", TestWorkareas.read(wa + "/templates/empty.xsl"));

        assertTrue(WebAppServer.signIn("carol").post(CMD, "vpath", wa + "/docs", "name", "c.html").body.contains("not allowed"));
        // A file path is not a folder to create in, so it is refused like the other user's
        // request.
        assertTrue(alice.post(CMD, "vpath", wa + "/docs/index.html", "name", "c.html").body.contains("not allowed"));
    }
}
