/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSAssociation, a typed link between two
 * associatables.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;

/**
 * An association seen from one of its ends: {@link #getSecondary()} is the other end (a node when its UAI is a
 * vpath, else an external asset).
 */
class AssociationImpl implements CSAssociation {
    private final CSClientImpl client;
    private final String otherUai;

    AssociationImpl(CSClientImpl client, String otherUai) {
        this.client = client;
        this.otherUai = otherUai;
    }

    /** The other end of the link; CSObjectNotFoundException when that node is gone. */
    public CSAssociatable getSecondary() throws CSException {
        client.checkSession();
        if (otherUai.startsWith("/")) {
            CSNode node = FileSysHooks.lookup(client, new CSVPath(otherUai));
            if (node == null) {
                throw new CSObjectNotFoundException("no such node: " + otherUai);
            }
            return node;
        }
        return new ExternalAssetImpl(client, otherUai);
    }

    /** The other end's UAI. */
    public String toString() {
        return otherUai;
    }
}
