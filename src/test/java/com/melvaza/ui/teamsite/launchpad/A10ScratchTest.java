package com.melvaza.ui.teamsite.launchpad;
import org.junit.Test;
import com.melvaza.cssdk.filesys.*;
import com.melvaza.ui.teamsite.WebAppServer;
public class A10ScratchTest {
    @Test public void t() throws Exception {
        String a = LaunchPadServletTest.workarea("alice");
        for (String p : new String[]{"/docs/about.html", "/docs/index.html", "/templates/mail.xsl"}) {
            CSFile f = WebAppServer.sdk("alice").getFile(new CSVPath(a + p));
            System.out.println("A10DBG " + p + " owner=" + f.getOwner() + " group=" + f.getGroup() + " mode=" + f.getUnixPermissionMode());
        }
        CSFile f = WebAppServer.sdk("alice").getFile(new CSVPath("/default/main/WORKAREA/alice_wa/docs/about.html"));
        System.out.println("A10DBG alice_wa owner=" + f.getOwner() + " group=" + f.getGroup());
    }
}
