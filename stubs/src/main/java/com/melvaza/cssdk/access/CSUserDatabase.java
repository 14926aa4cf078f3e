/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUserDatabase, external user database (LDAP or
 * other).
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * External user database (LDAP or other).
 */
public interface CSUserDatabase {
    /** Database name, unique. */
    String getName() throws CSException;

    /** Display label. */
    String getDisplayName() throws CSException;

    /** 1 = LDAP, 2 = other (RDBMS) database. */
    int getType() throws CSException;
}
