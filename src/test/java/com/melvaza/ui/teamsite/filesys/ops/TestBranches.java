package com.melvaza.ui.teamsite.filesys.ops;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Store set-up for the branch, area and permission tests: new branches below /default/main/dev (owner dave, group
 * editors, a copy of dev's last edition: docs/index.html), and the ACL entries set on a node.
 */
public final class TestBranches
{
    private static final AtomicInteger COUNT = new AtomicInteger();

    private TestBranches()
    {
    }

    /**
     * @param what a word for the test, part of the name
     * @return the vpath of a new branch, e.g. //localhost/default/main/dev/test-acl-2
     * @throws Exception on a server error
     */
    public static String create(String what) throws Exception
    {
        CSClient admin = WebAppServer.sdk("admin");
        CSBranch dev = admin.getBranch(new CSVPath("/default/main/dev"), true);
        return dev.createSubBranch("test-" + what + "-" + COUNT.incrementAndGet(), admin.getUser("dave", true),
                admin.getGroup("editors", true), "test branch", dev.getLastEdition(), 0).getVPath().toString();
    }

    /**
     * @param vpath a node
     * @return its own ACL entries as sorted "principal:role" texts, as admin sees them
     * @throws Exception on a server error
     */
    public static List<String> entries(String vpath) throws Exception
    {
        CSPermissionEntry[] pes = WebAppServer.sdk("admin").getRoot().lookupByVPath(new CSVPath(vpath))
                .getPermissionInfo(false, true)[0].getPermissionEntries();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < pes.length; i++)
        {
            out.add(pes[i].getPrincipal().getName() + ":" + pes[i].getRole().getName());
        }
        Collections.sort(out);
        return out;
    }
}
