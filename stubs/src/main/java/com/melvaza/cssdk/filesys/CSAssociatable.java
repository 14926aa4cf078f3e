/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSAssociatable, anything that can take part in
 * associations (nodes, external assets).
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Anything that can take part in associations (nodes, external assets).
 */
public interface CSAssociatable {
    /** Unique asset id: the vpath string for nodes, the asset id for external assets. */
    String getUAI() throws CSException;

    /** True for CSExternalAsset, false for nodes. */
    boolean isExternal();

    /** Associations where this is primary (type null = any); recurse follows children of children. */
    CSAssociation[] getChildAssociations(String type, boolean recurse, boolean versionSpecific) throws CSException;

    /** Associations where this is secondary. */
    CSAssociation[] getParentAssociations(String type) throws CSException;

    /** Associations whose type matches query (* wildcard). */
    CSAssociation[] queryAssociations(String query) throws CSException;

    /** Adds this->child links, returns them. */
    CSAssociation[] createChildAssociations(CSAssociatable[] children, String type, boolean versionSpecific)
        throws CSException;

    /** Adds parent->this links. */
    CSAssociation[] createParentAssociations(CSAssociatable[] parents, String type, boolean versionSpecific)
        throws CSException;

    /** Removes this->* links of type. */
    void deleteChildAssociations(String type, boolean versionSpecific) throws CSException;

    /** Removes *->this links of type. */
    void deleteParentAssociations(String type) throws CSException;
}
