/*
 * Stand-in for the content server's client SDK (in-process stand-in): user and group administration.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSInvalidGroupException;
import com.melvaza.cssdk.access.CSInvalidUserException;
import com.melvaza.cssdk.access.CSLDAPDatabase;
import com.melvaza.cssdk.access.CSLDAPGroup;
import com.melvaza.cssdk.access.CSNewUser;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSUserDatabase;
import com.melvaza.cssdk.common.CSErrorRecord;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.common.query.impl.QueryEngine;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.ErrorRecord;
import com.melvaza.cssdk.impl.ListCSIterator;
import com.melvaza.cssdk.impl.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CSPrincipalManager of the in-process server: registers users and groups (master only), lists and searches them
 * (principal queries through {@link QueryEngine} with {@link PrincipalAttributes}), and reads the user databases held
 * in memory (no directory server is contacted).
 */
public class PrincipalManagerImpl implements CSPrincipalManager {
    private static final Log LOGGER = LogFactory.getLog(PrincipalManagerImpl.class);
    /** Characters a principal name may not contain (a DOMAIN\ prefix is allowed). */
    private static final Pattern ILLEGAL_NAME = Pattern.compile(".*[\\s/:,;<>\"*?|].*");

    private final CSClientImpl client;

    /** The manager seen through client. */
    public PrincipalManagerImpl(CSClientImpl client) {
        this.client = client;
    }

    private Server server() {
        return client.getServer();
    }

    /** True for a usable principal name: not empty, no blanks or reserved characters. */
    static boolean isLegalName(String name) {
        return name != null && name.length() > 0 && !ILLEGAL_NAME.matcher(name).matches();
    }

    /** True when the caller may edit user attributes (a master). */
    public boolean canModifyUserAttributes() throws CSException {
        client.checkSession();
        return AccessHooks.isCallerMaster(client);
    }

    /**
     * Registers a user (master only). An unregistered OS account of that name becomes a registered user and keeps
     * its password and the attributes not given. CSObjectAlreadyExistsException if registered, CSInvalidUserException for an
     * empty or illegal name.
     */
    public void createTSUser(String name, int kind, String password, String fullName, String description,
                             String email, String preferredUI, boolean master) throws CSException {
        client.checkSession();
        AccessHooks.requireMaster(client, "create users");
        synchronized (server()) {
            AccessModel.User u = register(name, kind, password, null);
            u.fullName = fullName != null ? fullName : u.fullName;
            u.description = description != null ? description : u.description;
            u.email = email != null ? email : u.email;
            u.preferredUI = preferredUI != null ? preferredUI : u.preferredUI;
            u.master = master;
        }
    }

    /**
     * Adds (or, for an OS account, turns into a registered user) the user name of kind from database (null for TS
     * users); the directory password of a database user becomes his password unless one is given.
     */
    private AccessModel.User register(String name, int kind, String password, String database) throws CSException {
        if (!isLegalName(name)) {
            throw new CSInvalidUserException("illegal user name: '" + name + "'");
        }
        AccessModel m = server().access;
        AccessModel.User u = m.getUser(name);
        if (u != null && u.isRegistered()) {
            throw new CSObjectAlreadyExistsException("user exists: " + name);
        }
        String pw = password;
        if (database != null) {
            AccessModel.Database db = m.databases.get(database);
            AccessModel.DbUser entry = db == null ? null : db.users.get(name);
            if (entry == null) {
                throw new CSInvalidUserException("no user " + name + " in user database " + database);
            }
            if (pw == null) {
                pw = entry.password;
            }
        }
        if (u == null) {
            u = m.addUser(new AccessModel.User(name, pw, false));
        } else if (pw != null) {
            u.password = pw;
        }
        u.kind = kind == AccessModel.KIND_OS_USER || kind == 0 ? AccessModel.KIND_TS_USER : kind;
        u.database = database;
        LOGGER.info("user " + name + " registered by " + client.getUserName());
        return u;
    }

    /** Builds an unsaved user description (no store change). */
    public CSNewUser makeCSNewUser(String name, String fullName, String password, String email, String preferredUI,
                                   boolean master, int kind, String databaseName) throws CSException {
        client.checkSession();
        return new NewUserImpl(name, fullName, password, email, preferredUI, master, kind, databaseName);
    }

    /**
     * Registers several users (master only). When one fails: one record per input user, same order (0 ok,
     * 17 exists, 1 other failure); when all were created: no records (AddUsersCommand reads any record as a failure).
     */
    public CSErrorRecord[] createTSUsers(CSNewUser[] users) throws CSException {
        client.checkSession();
        AccessHooks.requireMaster(client, "create users");
        CSErrorRecord[] out = new CSErrorRecord[users == null ? 0 : users.length];
        synchronized (server()) {
            for (int i = 0; i < out.length; i++) {
                CSNewUser nu = users[i];
                try {
                    int kind = AccessModel.KIND_TS_USER;
                    String password = null;
                    String fullName = null;
                    String preferredUI = null;
                    boolean master = false;
                    if (nu instanceof NewUserImpl) {
                        NewUserImpl n = (NewUserImpl) nu;
                        kind = n.getKind();
                        password = n.getPassword();
                        fullName = n.getFullName();
                        preferredUI = n.getPreferredUI();
                        master = n.isMaster();
                    }
                    AccessModel.User u = register(nu.getName(), kind, password, nu.getDatabase());
                    u.fullName = fullName != null ? fullName : directoryFullName(nu);
                    u.email = nu.getEmailAddress();
                    u.preferredUI = preferredUI;
                    u.master = master;
                    out[i] = new ErrorRecord(0);
                } catch (CSObjectAlreadyExistsException e) {
                    out[i] = new ErrorRecord(17);
                } catch (CSException e) {
                    LOGGER.warn("user " + nu.getName() + " not created: " + e.getMessage());
                    out[i] = new ErrorRecord(1);
                }
            }
        }
        for (int i = 0; i < out.length; i++) {
            if (out[i].getErrorCode() != 0) {
                return out;
            }
        }
        return new CSErrorRecord[0];
    }

    /** The full name the user database holds for the user, or null. */
    private String directoryFullName(CSNewUser nu) {
        AccessModel.Database db = nu.getDatabase() == null ? null : server().access.databases.get(nu.getDatabase());
        AccessModel.DbUser entry = db == null ? null : db.users.get(nu.getName());
        return entry == null ? null : entry.fullName;
    }

    /**
     * Creates a TS group (master only) with members, subgroups and administrators; CSObjectAlreadyExistsException if
     * the name is taken, CSInvalidGroupException for an illegal name or unknown subgroup, CSInvalidUserException for
     * an unknown user.
     */
    public void createTSGroup(String name, CSUser[] users, CSGroup[] groups, CSUser[] administrators,
                              String fullName, String description) throws CSException {
        client.checkSession();
        AccessHooks.requireMaster(client, "create groups");
        synchronized (server()) {
            AccessModel m = server().access;
            if (!isLegalName(name)) {
                throw new CSInvalidGroupException("illegal group name: '" + name + "'");
            }
            if (m.groups.containsKey(name)) {
                throw new CSObjectAlreadyExistsException("group exists: " + name);
            }
            AccessModel.Group g = new AccessModel.Group(name);
            g.users.addAll(existingUsers(m, users));
            g.admins.addAll(existingUsers(m, administrators));
            for (int i = 0; groups != null && i < groups.length; i++) {
                if (!m.groups.containsKey(groups[i].getName())) {
                    throw new CSInvalidGroupException("no such group: " + groups[i].getName());
                }
                g.groups.add(groups[i].getName());
            }
            g.fullName = fullName;
            g.description = description;
            m.addGroup(g);
        }
    }

    /** The names of users, each of which must exist (else CSInvalidUserException). */
    static List<String> existingUsers(AccessModel m, CSUser[] users) throws CSException {
        List<String> out = new ArrayList<String>();
        for (int i = 0; users != null && i < users.length; i++) {
            if (m.getUser(users[i].getName()) == null) {
                throw new CSInvalidUserException("no such user: " + users[i].getName());
            }
            out.add(users[i].getName());
        }
        return out;
    }

    /** Configured user databases whose type bit is in typeMask (1 LDAP, 2 other, 3 both). */
    public CSUserDatabase[] searchDatabases(int typeMask) throws CSException {
        client.checkSession();
        synchronized (server()) {
            List<CSUserDatabase> out = new ArrayList<CSUserDatabase>();
            for (AccessModel.Database db : server().access.databases.values()) {
                if ((db.type & typeMask) != 0) {
                    out.add(new UserDatabaseImpl(client, db.name));
                }
            }
            return out.toArray(new CSUserDatabase[out.size()]);
        }
    }

    /** Users whose kind &amp; kindMask != 0 matching the CSQuery XML, ordered as it says, paged; CSUser elements. */
    public CSIterator searchUsers(int kindMask, String query, int offset, int max) throws CSException {
        client.checkSession();
        List<Object> users = new ArrayList<Object>();
        synchronized (server()) {
            for (AccessModel.User u : server().access.users.values()) {
                if ((u.kind & kindMask) != 0) {
                    users.add(new UserImpl(client, u.name));
                }
            }
        }
        return QueryEngine.select(users, query, new PrincipalAttributes(server()), offset, max);
    }

    /**
     * Directory users of the given databases whose login name matches the plain pattern query (* wildcard, case
     * ignored; null or empty = all), paged; CSNewUser elements.
     */
    public CSIterator searchUsers(CSUserDatabase[] databases, String query, int offset, int max)
        throws CSException {
        client.checkSession();
        Pattern pattern = wildcard(query);
        List<Object> found = new ArrayList<Object>();
        synchronized (server()) {
            for (int i = 0; databases != null && i < databases.length; i++) {
                AccessModel.Database db = server().access.databases.get(databases[i].getName());
                if (db == null) {
                    throw new CSObjectNotFoundException("no such user database: " + databases[i].getName());
                }
                int kind = db.type == 1 ? AccessModel.KIND_LDAP_USER : AccessModel.KIND_DB_USER;
                for (AccessModel.DbUser u : db.users.values()) {
                    if (pattern.matcher(u.name).matches()) {
                        found.add(new NewUserImpl(u.name, u.fullName, null, u.email, null, false, kind, db.name));
                    }
                }
            }
        }
        return ListCSIterator.page(found, offset, max);
    }

    /** Case-insensitive pattern for a plain search text with * wildcards (null or empty matches everything). */
    private static Pattern wildcard(String query) {
        if (query == null || query.trim().length() == 0) {
            return Pattern.compile(".*");
        }
        StringBuilder re = new StringBuilder();
        String[] parts = query.trim().split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                re.append(".*");
            }
            re.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
    }

    /** Groups of kind (0 TS groups, 1 OS groups) matching the CSQuery XML, paged; CSGroup elements. */
    public CSIterator searchGroups(int kind, String query, int offset, int max) throws CSException {
        client.checkSession();
        List<Object> groups = new ArrayList<Object>();
        synchronized (server()) {
            for (AccessModel.Group g : server().access.groups.values()) {
                if (g.kind == kind) {
                    groups.add(new GroupImpl(client, g.name));
                }
            }
        }
        return QueryEngine.select(groups, query, new PrincipalAttributes(server()), offset, max);
    }

    /**
     * The directory group a DN or LDAP URL names: the directory base (the database's base DN) or a group whose cn
     * the first RDN gives; CSObjectNotFoundException if unknown.
     */
    public CSLDAPGroup makeCSLDAPGroup(CSLDAPDatabase database, String ldapUrl) throws CSException {
        client.checkSession();
        synchronized (server()) {
            AccessModel.Database db = database == null ? null : server().access.databases.get(database.getName());
            if (db == null || ldapUrl == null) {
                throw new CSObjectNotFoundException("no such user database: " + database);
            }
            String dn = normalizeDN(ldapUrl);
            if (db.dnBase != null && dn.equals(normalizeDN(db.dnBase))) {
                return new LDAPGroupImpl(client, db.name, null);
            }
            String first = dn.split(",")[0];
            if (first.startsWith("cn=")) {
                String cn = first.substring(3);
                for (String name : db.groups.keySet()) {
                    if (name.toLowerCase(Locale.ENGLISH).equals(cn)) {
                        return new LDAPGroupImpl(client, db.name, name);
                    }
                }
            }
            throw new CSObjectNotFoundException("no directory entry " + ldapUrl + " in " + db.name);
        }
    }

    /** DN text without an ldap://host/ prefix, parentheses and blanks around the separators, lower-cased. */
    private static String normalizeDN(String text) {
        String dn = text.trim();
        if (dn.toLowerCase(Locale.ENGLISH).startsWith("ldap://")) {
            int slash = dn.indexOf('/', "ldap://".length());
            dn = slash < 0 ? "" : dn.substring(slash + 1);
        }
        dn = dn.replace("(", "").replace(")", "");
        return dn.replaceAll("\\s*([,=])\\s*", "$1").trim().toLowerCase(Locale.ENGLISH);
    }
}
