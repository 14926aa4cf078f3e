/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSRoot, the root of all stores of the server.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * The root handle (//server).
 */
public class RootImpl extends NodeImpl implements CSRoot {
    /** Handle of the root at vpath (//server), seen through client. */
    public RootImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** All stores. */
    public CSStore[] getStores() throws CSException {
        synchronized (getServer()) {
            locate();
            List<CSStore> result = new ArrayList<CSStore>();
            for (Store s : getServer().stores.values()) {
                result.add(new StoreImpl(getClient(), new CSVPath(s.vpath())));
            }
            return result.toArray(new CSStore[result.size()]);
        }
    }

    /**
     * Any node by vpath (root, store, branch, placeholder, area, dir, file, file revision); null if none;
     * CSInvalidVPathException if malformed.
     */
    public CSNode lookupByVPath(CSVPath vpath) throws CSException {
        checkSession();
        return FileSysHooks.lookup(getClient(), vpath);
    }

    /** Element-wise lookup (null for missing). */
    public CSNode[] lookupByVPaths(CSVPath[] vpaths) throws CSException {
        checkSession();
        CSNode[] result = new CSNode[vpaths == null ? 0 : vpaths.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = vpaths[i] == null ? null : FileSysHooks.lookup(getClient(), vpaths[i]);
        }
        return result;
    }

    /** Operations user may perform somewhere (union over his roles). */
    public CSOperation[] getPermittedOperations(CSUser user) throws CSException {
        checkSession();
        return AccessHooks.getPermittedOperations(getClient(), user);
    }
}
