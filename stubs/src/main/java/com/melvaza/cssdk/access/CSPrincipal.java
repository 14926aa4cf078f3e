/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSPrincipal, user or group.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSCacheableObject;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.xml.Elementable;

/**
 * User or group.
 */
public interface CSPrincipal extends CSCacheableObject, Elementable {
    /** Login name (users, may carry a domain prefix) or group name; never null. */
    String getName();

    /** Full name if set, else the name. */
    String getDisplayName() throws CSException;

    /** Principal kind code (see constants: user 1/12/16/32, group 0/1). */
    int getKind() throws CSException;

    /** Stored full name (may be null). */
    String getFullName() throws CSException;

    /** Updates the full name; needs admin/master or self. */
    void setFullName(String fullName) throws CSException;

    /** Stored description (may be null). */
    String getDescription() throws CSException;

    /** Updates description. */
    void setDescription(String description) throws CSException;

    /** Groups containing this principal (transitively if recurse) as CSGroup. */
    CSIterator getParentGroups(boolean recurse) throws CSException;

    /** Removes the principal from the user store and from every group/ACL. */
    void delete() throws CSException;

    /** False once deleted or when it names no known principal. */
    boolean isValid();
}
