/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSLDAPDatabase, LDAP user database.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * LDAP user database.
 */
public interface CSLDAPDatabase extends CSUserDatabase {
    /** Base DN used for searches. */
    String getDNBase() throws CSException;

    /** Name of the synchronised attribute (null = none). */
    String getAttrSyncName() throws CSException;

    /** Comma separated synchronised values (null = none). */
    String getAttrSyncValues() throws CSException;
}
