/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSPermissionInfo, ACL entries of one node (own or
 * inherited).
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;

/**
 * ACL entries of one node (own or inherited).
 */
public interface CSPermissionInfo {
    /** Vpath of the node holding these entries (the node itself or an ancestor it inherits from). */
    CSVPath getVPath() throws CSException;

    /** Entries defined on that node. */
    CSPermissionEntry[] getPermissionEntries() throws CSException;
}
