/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSLDAPGroup, a directory group (not a
 * CSPrincipal).
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;

/**
 * A directory group (not a CSPrincipal).
 */
public interface CSLDAPGroup {
    /** LDAP group name (RDN value). */
    String getName() throws CSException;

    /** CSNewUser elements for the directory users in the group. */
    CSIterator getUsers(boolean recurse) throws CSException;

    /** CSLDAPGroup elements. */
    CSIterator getSubGroups() throws CSException;
}
