/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of users, groups, roles,
 * operations, operation categories and user databases.
 */
package com.melvaza.cssdk.impl;

import com.melvaza.cssdk.access.impl.Roles;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, groups, roles, operations, operation categories and user databases of the stand-in server, by name (guarded
 * by synchronizing on the {@link Server}). The built-in master users SYSTEM, iwui and the user running the JVM always
 * exist (they have no password: only trusted logins reach them); the built-in roles, operations and categories come
 * from the table in {@link Roles}.
 */
public class AccessModel {
    /** User kind: registered content-server user. */
    public static final int KIND_TS_USER = 1;
    /** User kind: registered user of an LDAP user database. */
    public static final int KIND_LDAP_USER = 12;
    /** User kind: operating-system account not registered with the server. */
    public static final int KIND_OS_USER = 16;
    /** User kind: registered user of another (RDBMS) user database. */
    public static final int KIND_DB_USER = 32;
    /** Group kind: content-server group. */
    public static final int KIND_TS_GROUP = 0;
    /** Group kind: operating-system group (not editable). */
    public static final int KIND_OS_GROUP = 1;
    /** Origin of built-in operations and categories. */
    public static final int ORIGIN_BUILT_IN = 1;
    /** Origin of custom operations and categories. */
    public static final int ORIGIN_CUSTOM = 2;

    /** Names of the built-in master users other than the JVM user. */
    private static final String[] BUILT_IN_MASTERS = {"SYSTEM", "iwui"};

    /** Users by name (the name may carry a DOMAIN\ prefix), including unregistered OS accounts (kind 16). */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Groups by name. */
    public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    /** Roles by name, built-in ones first (lowest first). */
    public final Map<String, Role> roles = new LinkedHashMap<String, Role>();
    /** Operations by id, built-in ones first. */
    public final Map<String, Operation> operations = new LinkedHashMap<String, Operation>();
    /** Operation categories by id. */
    public final Map<String, Category> categories = new LinkedHashMap<String, Category>();
    /** Configured external user databases by name. */
    public final Map<String, Database> databases = new LinkedHashMap<String, Database>();
    private int lastPrincipalId;

    /** A model with the built-in master users, roles, operations and categories only. */
    public AccessModel() {
        for (String name : BUILT_IN_MASTERS) {
            addUser(new User(name, null, true));
        }
        String jvmUser = System.getProperty("user.name");
        if (jvmUser != null && !users.containsKey(jvmUser)) {
            addUser(new User(jvmUser, null, true));
        }
        for (String[] cat : Roles.CATEGORIES) {
            Category c = new Category(cat[0], ORIGIN_BUILT_IN);
            c.displayName = cat[1];
            categories.put(c.name, c);
        }
        Role below = null;
        for (Object[] row : Roles.ROLES) {
            Role role = new Role((String) row[0]);
            role.lockingModel = ((Integer) row[1]).intValue();
            if (below != null) {
                role.operations.addAll(below.operations);
            }
            for (Object[] op : (Object[][]) row[2]) {
                Operation o = new Operation((String) op[0], ORIGIN_BUILT_IN);
                o.category = (String) op[1];
                o.typesMask = ((Integer) op[2]).intValue();
                o.displayName = o.name;
                operations.put(o.name, o);
                role.operations.add(o.name);
            }
            roles.put(role.name, role);
            below = role;
        }
    }

    /** The user of that name (registered or OS account), or null. */
    public User getUser(String name) {
        return name == null ? null : users.get(name);
    }

    /** Adds (or replaces) a user, giving it the next principal id. */
    public User addUser(User user) {
        user.id = ++lastPrincipalId;
        users.put(user.name, user);
        return user;
    }

    /** Adds (or replaces) a group, giving it the next principal id. */
    public Group addGroup(Group group) {
        group.id = ++lastPrincipalId;
        groups.put(group.name, group);
        return group;
    }

    /** A user (or an OS account, kind 16). */
    public static class User {
        /** Login name. */
        public final String name;
        /** Password; null = no password login. */
        public String password;
        /** Master (super) user. */
        public boolean master;
        /** Kind: 1 TS user, 12 LDAP user, 16 unregistered OS account, 32 database user. */
        public int kind = KIND_TS_USER;
        /** Principal id (tsuserid). */
        public int id;
        /** Full name (null = none). */
        public String fullName;
        /** Description (null = none). */
        public String description;
        /** E-mail address (null = none). */
        public String email;
        /** Preferred UI, e.g. "ccpro" (null = none). */
        public String preferredUI;
        /** Name of the user database the user comes from (null for TS and OS users). */
        public String database;
        /** Free per-user properties (the UI's user preferences). */
        public final Map<String, String> properties = new LinkedHashMap<String, String>();

        /** A new user. */
        public User(String name, String password, boolean master) {
            this.name = name;
            this.password = password;
            this.master = master;
        }

        /** True for users registered with the server (every kind but the unregistered OS account). */
        public boolean isRegistered() {
            return kind != KIND_OS_USER;
        }
    }

    /** A group. */
    public static class Group {
        /** Group name. */
        public final String name;
        /** Kind: 0 TS group, 1 OS group. */
        public int kind = KIND_TS_GROUP;
        /** Principal id (tsgroupid). */
        public int id;
        /** Full name (null = none). */
        public String fullName;
        /** Description (null = none). */
        public String description;
        /** Names of the member users. */
        public final Set<String> users = new LinkedHashSet<String>();
        /** Names of the member groups. */
        public final Set<String> groups = new LinkedHashSet<String>();
        /** Names of the users who administer the group. */
        public final Set<String> admins = new LinkedHashSet<String>();

        /** A new group. */
        public Group(String name) {
            this.name = name;
        }
    }

    /** A role: a named set of operation ids with a locking model. */
    public static class Role {
        /** Role name. */
        public final String name;
        /** Locking model (0 submit lock, 1 optional write lock, 2 mandatory write lock). */
        public int lockingModel;
        /** Ids of the operations the role grants. */
        public final Set<String> operations = new LinkedHashSet<String>();

        /** A new role granting nothing. */
        public Role(String name) {
            this.name = name;
        }
    }

    /** An operation (built-in or custom). */
    public static class Operation {
        /** Operation id. */
        public final String name;
        /** 1 built-in, 2 custom. */
        public final int origin;
        /** Display name. */
        public String displayName;
        /** Description (null = none). */
        public String description;
        /** Id of the category. */
        public String category;
        /** Object types the operation applies to (bits of {@link Roles}). */
        public int typesMask;
        /** Checks the operation requires (custom operations; kept as given). */
        public final List<String> requiredChecks = new ArrayList<String>();
        /** Role-based checks (custom operations; kept as given). */
        public final List<String> roleBasedChecks = new ArrayList<String>();

        /** A new operation. */
        public Operation(String name, int origin) {
            this.name = name;
            this.origin = origin;
        }
    }

    /** An operation category. */
    public static class Category {
        /** Category id. */
        public final String name;
        /** 1 built-in, 2 custom. */
        public final int origin;
        /** Display name. */
        public String displayName;
        /** Description (null = none). */
        public String description;

        /** A new category. */
        public Category(String name, int origin) {
            this.name = name;
            this.origin = origin;
        }
    }

    /** A configured external user database (held in memory: no directory server is contacted). */
    public static class Database {
        /** Database name. */
        public final String name;
        /** 1 LDAP, 2 other. */
        public int type = 1;
        /** Display label. */
        public String displayName;
        /** Base DN of the directory. */
        public String dnBase;
        /** Name of the synchronised attribute (null = none). */
        public String attrSyncName;
        /** Comma separated synchronised values (null = none). */
        public String attrSyncValues;
        /** Directory users by login name. */
        public final Map<String, DbUser> users = new LinkedHashMap<String, DbUser>();
        /** Directory groups by name (the value of their cn). */
        public final Map<String, DbGroup> groups = new LinkedHashMap<String, DbGroup>();

        /** A new, empty database. */
        public Database(String name) {
            this.name = name;
        }
    }

    /** A user entry of a user database. */
    public static class DbUser {
        /** Login name. */
        public final String name;
        /** Full name (null = none). */
        public String fullName;
        /** E-mail address (null = none). */
        public String email;
        /** Directory password (null = none). */
        public String password;

        /** A new entry. */
        public DbUser(String name) {
            this.name = name;
        }
    }

    /** A group entry of a user database: member users and subgroups by name. */
    public static class DbGroup {
        /** Group name (cn value). */
        public final String name;
        /** Names of the member users. */
        public final Set<String> users = new LinkedHashSet<String>();
        /** Names of the member subgroups. */
        public final Set<String> groups = new LinkedHashSet<String>();

        /** A new, empty group. */
        public DbGroup(String name) {
            this.name = name;
        }
    }
}
