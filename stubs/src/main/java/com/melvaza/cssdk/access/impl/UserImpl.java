/*
 * Stand-in for the content server's client SDK (in-process stand-in): a user handle.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSUserDatabase;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSNameValuePair;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.common.query.impl.QueryEngine;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.impl.FileSysHooks;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.Branch;
import com.melvaza.cssdk.impl.Handle;
import com.melvaza.cssdk.impl.ListCSIterator;
import com.melvaza.cssdk.impl.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Handle of a user (key: the user name).
 */
public class UserImpl extends Handle implements CSUser {
    /** Handle of the user named name, seen through client. */
    public UserImpl(CSClientImpl client, String name) {
        super(client, name);
    }

    /** Users form their own key space. */
    protected String domain() {
        return "user";
    }

    /** The user's model data (call inside synchronized (server)); CSObjectNotFoundException when the user is gone. */
    private AccessModel.User data() throws CSException {
        checkSession();
        AccessModel.User u = getServer().access.getUser(getKey());
        if (u == null) {
            throw new CSObjectNotFoundException("no such user: " + getKey());
        }
        return u;
    }

    /** Throws CSAuthorizationException unless the caller is this user or a master. */
    private void requireSelfOrMaster(String what) throws CSException {
        if (!getKey().equals(getClient().getUserName())) {
            AccessHooks.requireMaster(getClient(), what + " of user " + getKey());
        }
    }

    /** Name without any DOMAIN\\ prefix. */
    public String getShortName() throws CSException {
        return getKey().substring(getKey().lastIndexOf('\\') + 1);
    }

    /** Lower-cased short name used as a stable key. */
    public String getNormalizedName() throws CSException {
        return getShortName().toLowerCase(Locale.ENGLISH);
    }

    /** Stored e-mail (may be null). */
    public String getEmailAddress() throws CSException {
        synchronized (getServer()) {
            return data().email;
        }
    }

    /** Updates e-mail (self or master). */
    public void setEmailAddress(String email) throws CSException {
        requireSelfOrMaster("change the e-mail");
        synchronized (getServer()) {
            data().email = email;
        }
    }

    /** Stored UI preference string, e.g. "ccpro" (may be null). */
    public String getPreferredUI() throws CSException {
        synchronized (getServer()) {
            return data().preferredUI;
        }
    }

    /** Updates UI preference (self or master). */
    public void setPreferredUI(String preferredUI) throws CSException {
        requireSelfOrMaster("change the preferred UI");
        synchronized (getServer()) {
            data().preferredUI = preferredUI;
        }
    }

    /** True for a master (super) user. */
    public boolean isMaster() throws CSException {
        synchronized (getServer()) {
            return data().master;
        }
    }

    /** Grants/revokes master status; caller must be master. */
    public void setMaster(boolean master) throws CSException {
        AccessHooks.requireMaster(getClient(), "change the master status of " + getKey());
        synchronized (getServer()) {
            data().master = master;
        }
    }

    /**
     * Roles this user holds on node (ACL entries of the node and the nodes it inherits from, owner roles, master =>
     * all roles); node null: the roles he holds anywhere. Empty array if none.
     */
    public CSRole[] getRoles(CSNode node) throws CSException {
        if (node != null) {
            return AccessHooks.getRoles(getClient(), node, this);
        }
        checkSession();
        synchronized (getServer()) {
            data();
            return AccessHooks.roleHandles(getClient(), AccessLogic.rolesAnywhere(getServer(), getKey()));
        }
    }

    /** The groups this user may administer: all TS groups for a master, else the groups naming him administrator. */
    private List<Object> administrableGroups() throws CSException {
        synchronized (getServer()) {
            AccessModel.User u = data();
            List<Object> out = new ArrayList<Object>();
            for (AccessModel.Group g : getServer().access.groups.values()) {
                if (u.master ? g.kind == AccessModel.KIND_TS_GROUP : g.admins.contains(u.name)) {
                    out.add(new GroupImpl(getClient(), g.name));
                }
            }
            return out;
        }
    }

    /** Groups this user may administer (master: all TS groups; else groups listing him as administrator). */
    public CSIterator getAdministrableGroups() throws CSException {
        return new ListCSIterator(administrableGroups());
    }

    /** Same, filtered and ordered by a CSQuery XML, paged (max -1 = all); getTotalSize = unpaged count. */
    public CSIterator getAdministrableGroups(String query, int offset, int max) throws CSException {
        return QueryEngine.select(administrableGroups(), query, new PrincipalAttributes(getServer()), offset, max);
    }

    /** Branches this user owns or holds the admin role on (master: all). */
    public CSBranch[] getAdministrableBranches() throws CSException {
        List<String> vpaths = new ArrayList<String>();
        synchronized (getServer()) {
            AccessModel.User u = data();
            for (Branch b : AccessLogic.allBranches(getServer())) {
                if (u.master || u.name.equals(b.owner)) {
                    vpaths.add(b.vpath());
                    continue;
                }
                Location loc = getServer().locate(new CSVPath(b.vpath()));
                Set<String> roles = AccessLogic.rolesAt(loc, u.name);
                if (roles.contains(Roles.BRANCH_OWNER_ROLE) || roles.contains(Roles.MASTER_ROLE)) {
                    vpaths.add(b.vpath());
                }
            }
        }
        List<CSBranch> out = new ArrayList<CSBranch>();
        for (String vpath : vpaths) {
            out.add(FileSysHooks.getBranch(getClient(), new CSVPath(vpath), false));
        }
        return out.toArray(new CSBranch[out.size()]);
    }

    /** Database the user comes from; TS and OS users belong to the server's own user list (type 0). */
    public CSUserDatabase getUserDatabase() throws CSException {
        synchronized (getServer()) {
            String db = data().database;
            return new UserDatabaseImpl(getClient(), db == null ? UserDatabaseImpl.LOCAL : db);
        }
    }

    /** Stored per-user properties; names null = all; missing names are skipped (self or master). */
    public CSNameValuePair[] getProperties(String[] names) throws CSException {
        requireSelfOrMaster("read the properties");
        synchronized (getServer()) {
            Map<String, String> props = data().properties;
            List<CSNameValuePair> out = new ArrayList<CSNameValuePair>();
            if (names == null) {
                for (Map.Entry<String, String> e : props.entrySet()) {
                    out.add(new CSNameValuePair(e.getKey(), e.getValue()));
                }
            } else {
                for (String name : names) {
                    if (props.containsKey(name)) {
                        out.add(new CSNameValuePair(name, props.get(name)));
                    }
                }
            }
            return out.toArray(new CSNameValuePair[out.size()]);
        }
    }

    /** Upserts per-user properties (self or master); a null value removes the property. */
    public void setProperties(CSNameValuePair[] pairs) throws CSException {
        requireSelfOrMaster("change the properties");
        synchronized (getServer()) {
            Map<String, String> props = data().properties;
            for (int i = 0; pairs != null && i < pairs.length; i++) {
                if (pairs[i].getValue() == null) {
                    props.remove(pairs[i].getName());
                } else {
                    props.put(pairs[i].getName(), pairs[i].getValue());
                }
            }
        }
    }

    /** Deletes per-user properties (self or master). */
    public void removeProperties(String[] names) throws CSException {
        requireSelfOrMaster("change the properties");
        synchronized (getServer()) {
            Map<String, String> props = data().properties;
            for (int i = 0; names != null && i < names.length; i++) {
                props.remove(names[i]);
            }
        }
    }

    /** XML element &lt;elementName name=.. fullName=.. email=../&gt; (attributes not set are left out). */
    public Element toElement(String elementName) {
        Element e = DocumentHelper.createElement(elementName);
        e.addAttribute("name", getKey());
        synchronized (getServer()) {
            AccessModel.User u = getServer().access.getUser(getKey());
            if (u != null) {
                e.addAttribute("fullName", u.fullName);
                e.addAttribute("email", u.email);
            }
        }
        return e;
    }

    /** Element named "user". */
    public Element toElement() {
        return toElement("user");
    }

    /** Element with the given name (options ignored). */
    public Element toElement(String elementName, Map options) {
        return toElement(elementName);
    }

    /** Login name (may carry a domain prefix); never null. */
    public String getName() {
        return getKey();
    }

    /** Full name if set, else the name. */
    public String getDisplayName() throws CSException {
        synchronized (getServer()) {
            String full = data().fullName;
            return full == null || full.length() == 0 ? getKey() : full;
        }
    }

    /** Principal kind: 1 TS user, 12 LDAP user, 16 OS user not registered, 32 database user. */
    public int getKind() throws CSException {
        synchronized (getServer()) {
            return data().kind;
        }
    }

    /** Stored full name (may be null). */
    public String getFullName() throws CSException {
        synchronized (getServer()) {
            return data().fullName;
        }
    }

    /** Updates the full name (self or master). */
    public void setFullName(String fullName) throws CSException {
        requireSelfOrMaster("change the full name");
        synchronized (getServer()) {
            data().fullName = fullName;
        }
    }

    /** Stored description (may be null). */
    public String getDescription() throws CSException {
        synchronized (getServer()) {
            return data().description;
        }
    }

    /** Updates description (self or master). */
    public void setDescription(String description) throws CSException {
        requireSelfOrMaster("change the description");
        synchronized (getServer()) {
            data().description = description;
        }
    }

    /** Groups containing this user (transitively if recurse) as CSGroup. */
    public CSIterator getParentGroups(boolean recurse) throws CSException {
        synchronized (getServer()) {
            data();
            AccessModel m = getServer().access;
            List<Object> out = new ArrayList<Object>();
            for (String g : AccessLogic.groupsOfUser(m, getKey(), recurse)) {
                out.add(new GroupImpl(getClient(), g));
            }
            return new ListCSIterator(out);
        }
    }

    /** Removes the user from the user store and from every group, administrator list, ACL and ACE (master only). */
    public void delete() throws CSException {
        AccessHooks.requireMaster(getClient(), "delete user " + getKey());
        synchronized (getServer()) {
            data();
            AccessModel m = getServer().access;
            m.users.remove(getKey());
            for (AccessModel.Group g : m.groups.values()) {
                g.users.remove(getKey());
                g.admins.remove(getKey());
            }
            AccessHooks.removePrincipalEverywhere(getServer(), getKey(), false);
        }
    }

    /** False once deleted or when it names no known user. */
    public boolean isValid() {
        synchronized (getServer()) {
            return getServer().access.getUser(getKey()) != null;
        }
    }

    /** Drop any cached state so the next read sees the store (no-op in-process). */
    public void invalidateCache() {
        // nothing cached: every call reads the store
    }
}
