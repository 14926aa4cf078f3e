/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of users and groups (to be
 * completed with roles, operations, categories and user databases).
 */
package com.melvaza.cssdk.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Users and groups of the stand-in server, by name. The built-in master users SYSTEM, iwui and the user running the
 * JVM always exist (they have no password: only trusted logins reach them).
 */
public class AccessModel {
    /** Names of the built-in master users other than the JVM user. */
    private static final String[] BUILT_IN_MASTERS = {"SYSTEM", "iwui"};

    /** Users by name (the name may carry a DOMAIN\ prefix). */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Groups by name. */
    public final Map<String, Group> groups = new LinkedHashMap<String, Group>();

    /** A model with the built-in master users only. */
    public AccessModel() {
        for (String name : BUILT_IN_MASTERS) {
            users.put(name, new User(name, null, true));
        }
        String jvmUser = System.getProperty("user.name");
        if (jvmUser != null && !users.containsKey(jvmUser)) {
            users.put(jvmUser, new User(jvmUser, null, true));
        }
    }

    /** The user of that name, or null. */
    public User getUser(String name) {
        return name == null ? null : users.get(name);
    }

    /** A user. */
    public static class User {
        /** Login name. */
        public final String name;
        /** Password; null = no password login. */
        public String password;
        /** Master (super) user. */
        public boolean master;

        /** A new user. */
        public User(String name, String password, boolean master) {
            this.name = name;
            this.password = password;
            this.master = master;
        }
    }

    /** A group. */
    public static class Group {
        /** Group name. */
        public final String name;

        /** A new group. */
        public Group(String name) {
            this.name = name;
        }
    }
}
