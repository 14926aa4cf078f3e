/*
 * Stand-in for the content server's client SDK (in-process stand-in): a user database handle.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSLDAPDatabase;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.Handle;

/**
 * Handle of a user database (key: its name): a configured database held in memory (type 1 LDAP, 2 other), or the
 * server's own user list {@link #LOCAL} (type 0) that TS and OS users belong to. Every database answers the LDAP
 * members; callers cast only type-1 databases.
 */
public class UserDatabaseImpl extends Handle implements CSLDAPDatabase {
    /** Name of the built-in database of the server's own (TS and OS) users. */
    public static final String LOCAL = "TS";

    /** Handle of the database named name, seen through client. */
    public UserDatabaseImpl(CSClientImpl client, String name) {
        super(client, name);
    }

    /** Databases form their own key space. */
    protected String domain() {
        return "userdatabase";
    }

    /** The configured database, null for the built-in one; CSObjectNotFoundException when there is none. */
    private AccessModel.Database data() throws CSException {
        checkSession();
        if (LOCAL.equals(getKey())) {
            return null;
        }
        AccessModel.Database db = getServer().access.databases.get(getKey());
        if (db == null) {
            throw new CSObjectNotFoundException("no such user database: " + getKey());
        }
        return db;
    }

    /** Database name, unique. */
    public String getName() throws CSException {
        return getKey();
    }

    /** Display label (the name when none is set). */
    public String getDisplayName() throws CSException {
        synchronized (getServer()) {
            AccessModel.Database db = data();
            if (db == null) {
                return "Content server users";
            }
            return db.displayName == null ? db.name : db.displayName;
        }
    }

    /** 1 LDAP, 2 other database; 0 for the server's own user list. */
    public int getType() throws CSException {
        synchronized (getServer()) {
            AccessModel.Database db = data();
            return db == null ? 0 : db.type;
        }
    }

    /** Base DN used for searches (null for the server's own user list). */
    public String getDNBase() throws CSException {
        synchronized (getServer()) {
            AccessModel.Database db = data();
            return db == null ? null : db.dnBase;
        }
    }

    /** Name of the synchronised attribute (null = none). */
    public String getAttrSyncName() throws CSException {
        synchronized (getServer()) {
            AccessModel.Database db = data();
            return db == null ? null : db.attrSyncName;
        }
    }

    /** Comma separated synchronised values (null = none). */
    public String getAttrSyncValues() throws CSException {
        synchronized (getServer()) {
            AccessModel.Database db = data();
            return db == null ? null : db.attrSyncValues;
        }
    }

    /** True while the database is configured (always for the server's own user list). */
    public boolean isValid() {
        synchronized (getServer()) {
            return LOCAL.equals(getKey()) || getServer().access.databases.containsKey(getKey());
        }
    }
}
