/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSRoot, root of all stores of the server.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;

/**
 * Root of all stores of the server.
 */
public interface CSRoot extends CSNode {
    /** All stores. */
    CSStore[] getStores() throws CSException;

    /**
     * Any node by vpath (root, store, branch, placeholder, area, dir, file, file revision); null if none;
     * CSInvalidVPathException if malformed.
     */
    CSNode lookupByVPath(CSVPath vpath) throws CSException;

    /** Element-wise lookup (null for missing). */
    CSNode[] lookupByVPaths(CSVPath[] vpaths) throws CSException;

    /** Operations user may perform somewhere (union over his roles). */
    CSOperation[] getPermittedOperations(CSUser user) throws CSException;
}
