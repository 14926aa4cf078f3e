/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSExternalAsset, a non-file asset known by its
 * unique asset id.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSExternalAsset;
import com.melvaza.cssdk.impl.Handle;

/**
 * Handle of an external asset (key: its UAI).
 */
public class ExternalAssetImpl extends Handle implements CSExternalAsset {
    /** Handle of the asset uai, seen through client. */
    public ExternalAssetImpl(CSClientImpl client, String uai) {
        super(client, uai);
    }

    /** True while the server knows the asset. */
    public boolean isValid() {
        return Associations.isKnownAsset(getServer(), getKey());
    }

    /** The asset id. */
    public String getUAI() throws CSException {
        checkSession();
        return getKey();
    }

    /** True. */
    public boolean isExternal() {
        return true;
    }

    /** Associations where this is primary (type null = any). */
    public CSAssociation[] getChildAssociations(String type, boolean recurse, boolean versionSpecific)
        throws CSException {
        return Associations.children(getClient(), getKey(), type, recurse);
    }

    /** Associations where this is secondary. */
    public CSAssociation[] getParentAssociations(String type) throws CSException {
        return Associations.parents(getClient(), getKey(), type);
    }

    /** Associations whose type matches query (* wildcard). */
    public CSAssociation[] queryAssociations(String query) throws CSException {
        return Associations.query(getClient(), getKey(), query);
    }

    /** Adds this->child links, returns them. */
    public CSAssociation[] createChildAssociations(CSAssociatable[] children, String type, boolean versionSpecific)
        throws CSException {
        return Associations.create(getClient(), getKey(), children, type, versionSpecific, true);
    }

    /** Adds parent->this links. */
    public CSAssociation[] createParentAssociations(CSAssociatable[] parents, String type, boolean versionSpecific)
        throws CSException {
        return Associations.create(getClient(), getKey(), parents, type, versionSpecific, false);
    }

    /** Removes this->* links of type. */
    public void deleteChildAssociations(String type, boolean versionSpecific) throws CSException {
        Associations.delete(getClient(), getKey(), type, true);
    }

    /** Removes *->this links of type. */
    public void deleteParentAssociations(String type) throws CSException {
        Associations.delete(getClient(), getKey(), type, false);
    }
}
