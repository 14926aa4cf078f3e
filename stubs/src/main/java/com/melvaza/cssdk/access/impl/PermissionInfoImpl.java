/*
 * Stand-in for the content server's client SDK (in-process stand-in): the ACL entries of one node.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPermissionInfo;
import com.melvaza.cssdk.filesys.CSVPath;

/**
 * The ACL entries defined on one node (the node asked about, or a node it inherits from).
 */
public class PermissionInfoImpl implements CSPermissionInfo {
    private final CSVPath vpath;
    private final CSPermissionEntry[] entries;

    /** Entries of the node at vpath. */
    public PermissionInfoImpl(CSVPath vpath, CSPermissionEntry[] entries) {
        this.vpath = vpath;
        this.entries = entries;
    }

    /** Vpath of the node holding these entries. */
    public CSVPath getVPath() {
        return vpath;
    }

    /** Entries defined on that node. */
    public CSPermissionEntry[] getPermissionEntries() {
        return entries.clone();
    }
}
