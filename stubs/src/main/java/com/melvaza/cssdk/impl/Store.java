/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of a store.
 */
package com.melvaza.cssdk.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A store: top-level branches, freeze state and the submit/update records of all its branches.
 */
public class Store extends ModelNode {
    /** Server holding the store. */
    public final Server server;
    /** Store name (first vpath segment). */
    public final String name;
    /** 0 = active; else frozen until this time in millis (Long.MAX_VALUE = until thawed). */
    public long frozenUntil;
    /** Top-level branches, in creation order. */
    public final List<Branch> branches = new ArrayList<Branch>();
    /** Submit ("S&lt;n&gt;") and update ("U&lt;n&gt;") records by id, in creation order. */
    public final Map<String, Record> records = new LinkedHashMap<String, Record>();
    /** Last number used for a record id. */
    public int lastRecordNumber;

    /** A new, empty, active store (not yet registered in the server). */
    public Store(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    /** True while the store is frozen (writes must throw CSReadOnlyFileSystemException). */
    public boolean isFrozen() {
        return frozenUntil != 0 && System.currentTimeMillis() < frozenUntil;
    }

    /** A new record id: "S&lt;n&gt;" for submits, "U&lt;n&gt;" for updates. */
    public String newRecordId(boolean submit) {
        lastRecordNumber++;
        return (submit ? "S" : "U") + lastRecordNumber;
    }

    /** The branch at a branch path such as "/main/dev", or null. */
    public Branch findBranch(String branchPath) {
        if (branchPath == null) {
            return null;
        }
        List<Branch> level = branches;
        Branch found = null;
        for (String seg : branchPath.split("/")) {
            if (seg.length() == 0) {
                continue;
            }
            found = null;
            for (Branch b : level) {
                if (b.name.equals(seg)) {
                    found = b;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            level = found.children;
        }
        return found;
    }

    /** Full vpath text, "//server/store". */
    public String vpath() {
        return "//" + server.getName() + "/" + name;
    }
}
