/*
 * Stand-in for the content server's client SDK (in-process stand-in): a directory group of an in-memory LDAP user
 * database.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSLDAPGroup;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.ListCSIterator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A directory group of a user database held by the stand-in (no directory server is contacted): either the base of
 * the directory (its DN is the database's base DN; its subgroups are the groups no other group contains, its direct
 * users those in no group) or a group {@code cn=<name>,<base DN>}.
 */
public class LDAPGroupImpl implements CSLDAPGroup {
    private final CSClientImpl client;
    private final String database;
    private final String group;

    /** The group named group (null = the directory base) of database, seen through client. */
    public LDAPGroupImpl(CSClientImpl client, String database, String group) {
        this.client = client;
        this.database = database;
        this.group = group;
    }

    private AccessModel.Database data() throws CSException {
        client.checkSession();
        AccessModel.Database db = client.getServer().access.databases.get(database);
        if (db == null || (group != null && !db.groups.containsKey(group))) {
            throw new CSObjectNotFoundException("no such directory group: " + group + " in " + database);
        }
        return db;
    }

    /** DN of the group: the base DN, or cn=name,base DN. */
    public String getName() throws CSException {
        synchronized (client.getServer()) {
            AccessModel.Database db = data();
            return group == null ? db.dnBase : "cn=" + group + "," + db.dnBase;
        }
    }

    /** CSNewUser elements for the directory users of the group (through subgroups if recurse). */
    public CSIterator getUsers(boolean recurse) throws CSException {
        synchronized (client.getServer()) {
            AccessModel.Database db = data();
            Set<String> names = new LinkedHashSet<String>();
            if (group == null) {
                names.addAll(db.users.keySet());
                if (!recurse) {
                    for (AccessModel.DbGroup g : db.groups.values()) {
                        names.removeAll(g.users);
                    }
                }
            } else {
                Set<String> groups = new LinkedHashSet<String>();
                groups.add(group);
                if (recurse) {
                    groups.addAll(nested(db, group));
                }
                for (String g : groups) {
                    names.addAll(db.groups.get(g).users);
                }
            }
            List<Object> users = new ArrayList<Object>();
            int kind = db.type == 1 ? AccessModel.KIND_LDAP_USER : AccessModel.KIND_DB_USER;
            for (String name : names) {
                AccessModel.DbUser u = db.users.get(name);
                if (u != null) {
                    users.add(new NewUserImpl(u.name, u.fullName, null, u.email, null, false, kind, db.name));
                }
            }
            return new ListCSIterator(users);
        }
    }

    /** CSLDAPGroup elements: the direct subgroups. */
    public CSIterator getSubGroups() throws CSException {
        synchronized (client.getServer()) {
            AccessModel.Database db = data();
            List<Object> subs = new ArrayList<Object>();
            if (group == null) {
                Set<String> contained = new LinkedHashSet<String>();
                for (AccessModel.DbGroup g : db.groups.values()) {
                    contained.addAll(g.groups);
                }
                for (String name : db.groups.keySet()) {
                    if (!contained.contains(name)) {
                        subs.add(new LDAPGroupImpl(client, database, name));
                    }
                }
            } else {
                for (String name : db.groups.get(group).groups) {
                    if (db.groups.containsKey(name)) {
                        subs.add(new LDAPGroupImpl(client, database, name));
                    }
                }
            }
            return new ListCSIterator(subs);
        }
    }

    /** Names of the groups nested in group, transitively (cycle-safe). */
    private static Set<String> nested(AccessModel.Database db, String group) {
        Set<String> out = new LinkedHashSet<String>();
        Deque<String> todo = new ArrayDeque<String>();
        todo.add(group);
        while (!todo.isEmpty()) {
            AccessModel.DbGroup g = db.groups.get(todo.poll());
            if (g == null) {
                continue;
            }
            for (String sub : g.groups) {
                if (!sub.equals(group) && out.add(sub)) {
                    todo.add(sub);
                }
            }
        }
        return out;
    }

    /** The DN (or the database and group names when the group is gone). */
    public String toString() {
        return database + ":" + (group == null ? "" : group);
    }
}
