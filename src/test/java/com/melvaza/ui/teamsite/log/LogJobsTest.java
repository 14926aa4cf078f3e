/*
 * Checks the server log viewer get_log and the log_control command, which takes an XML request and
 * answers in XML that the page shows escaped. A master can read, tail and head a log, and other
 * users are refused. Rotation updates for the web daemon's error log are written into iwwebd.conf,
 * and those for the program's own log into log4j.xml; both are then read back through stat. Each
 * rotation test puts its config file back as it found it and checks that it did.
 */
package com.melvaza.ui.teamsite.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * The server log viewer and log control, for masters only: reading a log, stat/tail/head, rotation updates of
 * the web daemon's logs (its config in the test home) and of the program's own log (log4j.xml, restored).
 */
public class LogJobsTest
{
    private static final String GET = "/command/iw.teamsite.log.get_log";
    private static final String CONTROL = "/command/iw.teamsite.log.log_control";

    @Test
    public void aMasterReadsALogOthersMayNot() throws Exception
    {
        // The file behind webd.access.log, filled with three known lines.
        File access = new File(System.getProperty("iw.home"), "logs/iwui/access.log");
        // 9 + 9 + 11 bytes, so the log's size is 29.
        FileUtils.writeStringToFile(access, "GET /one\nGET /two\nGET /three\n", "UTF-8");
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        WebAppServer.Response r = admin.post(GET, "log_id", "webd.access.log");
        assertEquals("GET /one\nGET /two\nGET /three\n", r.body);

        // tail with lines="2" returns the last two lines along with the size; the answer is XML
        // escaped inside the page.
        r = admin.post(CONTROL, "request", "<logcontrol action=\"tail\" log=\"webd.access.log\" lines=\"2\"/>");
        assertTrue(r.body, r.body.contains("size=&quot;29&quot;")
                && r.body.contains("&lt;lines&gt;&lt;line&gt;GET /two&lt;/line&gt;&lt;line&gt;GET /three&lt;/line&gt;&lt;/lines&gt;"));
        // from 0 to 1 returns only the first line.
        r = admin.post(CONTROL, "request", "<logcontrol action=\"head\" log=\"webd.access.log\" from=\"0\" to=\"1\"/>");
        assertTrue(r.body, r.body.contains("&lt;lines&gt;&lt;line&gt;GET /one&lt;/line&gt;&lt;/lines&gt;"));

        // An unknown id and a missing log_id are each answered with a message.
        assertTrue(admin.post(GET, "log_id", "nope").body.contains("nope is not a known log."));
        assertTrue(admin.post(GET).body.contains("The parameter log_id is missing."));
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        // alice is not a master, so both commands are refused.
        assertTrue(alice.post(GET, "log_id", "webd.access.log").body.contains("You are not allowed to run the command"));
        assertTrue(alice.post(CONTROL, "request", "<logcontrol action=\"stat\" log=\"webd.access.log\"/>").body
                .contains("You are not allowed to run the command"));
    }

    @Test
    public void rotationOfAWebDaemonLogIsWrittenToItsConfigAndReadBack() throws Exception
    {
        File conf = new File(System.getProperty("iw.home"), "httpd/conf/iwwebd.conf");
        // Kept for comparison once the rotation is removed.
        String before = FileUtils.readFileToString(conf, "UTF-8");
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        // Rotation by size: 5MB is written to the config as rotatelogs' 5M on a piped ErrorLog.
        WebAppServer.Response r = admin.post(CONTROL, "request",
                "<logcontrol action=\"update\" log=\"webd.error.log\"><rotation size=\"5MB\"/></logcontrol>");
        assertTrue(r.body, r.body.contains("status=&quot;success&quot;"));
        assertTrue(FileUtils.readFileToString(conf, "UTF-8"), FileUtils.readFileToString(conf, "UTF-8")
                .contains("ErrorLog \"|" + new File(System.getProperty("iw.home"), "httpd/bin").getPath() + "/rotatelogs logs/iwui/error.log 5M\""));
        // A request without an action is answered as stat; the size comes back in bytes, 5 × 1024
        // × 1024 = 5242880.
        r = admin.post(CONTROL, "request", "<logcontrol log=\"webd.error.log\"/>");
        assertTrue(r.body, r.body.contains("action=&quot;stat&quot;") && r.body.contains("&lt;rotation size=&quot;5242880&quot;"));

        // Switches to daily rotation; the stat that follows checks the result.
        r = admin.post(CONTROL, "request", "<logcontrol action=\"update\" log=\"webd.error.log\"><rotation time=\"daily\"/></logcontrol>");
        r = admin.post(CONTROL, "request", "<logcontrol action=\"stat\" log=\"webd.error.log\"/>");
        assertTrue(r.body, r.body.contains("&lt;rotation time=&quot;daily&quot;/&gt;"));

        // An update with no rotation element removes the rotation, leaving the config as it was
        // before.
        r = admin.post(CONTROL, "request", "<logcontrol action=\"update\" log=\"webd.error.log\"/>");
        assertTrue(r.body, r.body.contains("status=&quot;success&quot;"));
        assertEquals(before.trim(), FileUtils.readFileToString(conf, "UTF-8").trim());
    }

    @Test
    public void rotationOfTheProgramsLogIsSavedInTheLog4jConfiguration() throws Exception
    {
        // The program's log configuration, whose bytes are kept so they can be restored.
        File xml = new File(System.getProperty("iw.client.config.path"), "default/log4j.xml");
        byte[] before = FileUtils.readFileToByteArray(xml);
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        try
        {
            WebAppServer.Response r = admin.post(CONTROL, "request", "<logcontrol log=\"servletd.content_center.log\"/>");
            // The default rotation is 10485760 bytes, which is 10 × 1024 × 1024, with 5 backups.
            assertTrue(r.body, r.body.contains("&lt;rotation size=&quot;10485760&quot; backups=&quot;5&quot;/&gt;"));
            r = admin.post(CONTROL, "request",
                    "<logcontrol action=\"update\" log=\"servletd.content_center.log\"><rotation time=\"hourly\"/></logcontrol>");
            assertTrue(r.body, r.body.contains("status=&quot;success&quot;"));
            String saved = FileUtils.readFileToString(xml, "UTF-8");
            // Hourly rotation is saved as a DailyRollingFileAppender whose date pattern ends in
            // the hour.
            assertTrue(saved, saved.contains("org.apache.log4j.DailyRollingFileAppender") && saved.contains("'.'yyyy-MM-dd-HH"));
            r = admin.post(CONTROL, "request", "<logcontrol action=\"stat\" log=\"servletd.content_center.log\"/>");
            assertTrue(r.body, r.body.contains("&lt;rotation time=&quot;hourly&quot;/&gt;"));
        }
        finally
        {
            // Sets the rotation back to 10MB with 5 backups through the command, then writes the
            // saved bytes over whatever that update produced.
            admin.post(CONTROL, "request", "<logcontrol action=\"update\" log=\"servletd.content_center.log\">"
                    + "<rotation size=\"10MB\" backups=\"5\"/></logcontrol>");
            FileUtils.writeByteArrayToFile(xml, before);
        }
        // The file is back byte for byte as it was before.
        assertArrayEquals(before, FileUtils.readFileToByteArray(xml));
    }
}
