/*
 * Stand-in for the content server's client SDK (in-process stand-in): an unsaved user description.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSNewUser;

/**
 * An unsaved user description: a directory search result or the input of CSPrincipalManager.createTSUsers.
 */
public class NewUserImpl implements CSNewUser {
    private final String name;
    private final String fullName;
    private final String password;
    private final String email;
    private final String preferredUI;
    private final boolean master;
    private final int kind;
    private final String database;

    /** A description; kind 1 TS, 12 LDAP, 16 OS, 32 database user; database null for TS and OS users. */
    public NewUserImpl(String name, String fullName, String password, String email, String preferredUI,
                       boolean master, int kind, String database) {
        this.name = name;
        this.fullName = fullName;
        this.password = password;
        this.email = email;
        this.preferredUI = preferredUI;
        this.master = master;
        this.kind = kind;
        this.database = database;
    }

    /** Login id. */
    public String getName() {
        return name;
    }

    /** Full name, or the name when none is set. */
    public String getDisplayName() {
        return fullName == null || fullName.length() == 0 ? name : fullName;
    }

    /** E-mail (may be null). */
    public String getEmailAddress() {
        return email;
    }

    /** User database name (null for TS/OS users). */
    public String getDatabase() {
        return database;
    }

    /** Stored full name (may be null). */
    String getFullName() {
        return fullName;
    }

    /** Password (may be null). */
    String getPassword() {
        return password;
    }

    /** Preferred UI (may be null). */
    String getPreferredUI() {
        return preferredUI;
    }

    /** Master flag. */
    boolean isMaster() {
        return master;
    }

    /** User kind. */
    int getKind() {
        return kind;
    }

    /** The login id. */
    public String toString() {
        return name;
    }
}
