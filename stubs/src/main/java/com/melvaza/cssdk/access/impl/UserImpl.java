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
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.Handle;
import java.util.Locale;
import java.util.Map;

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

    /** The user's model data; CSObjectNotFoundException when the user is gone. */
    private AccessModel.User data() throws CSException {
        checkSession();
        synchronized (getServer()) {
            AccessModel.User u = getServer().access.getUser(getKey());
            if (u == null) {
                throw new CSObjectNotFoundException("no such user: " + getKey());
            }
            return u;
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
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Updates e-mail. */
    public void setEmailAddress(String email) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Stored UI preference string, e.g. "ccpro_only"/"ccstd_only" (may be null). */
    public String getPreferredUI() throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Updates UI preference. */
    public void setPreferredUI(String preferredUI) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** True for a master (super) user. */
    public boolean isMaster() throws CSException {
        AccessModel.User u = data();
        synchronized (getServer()) {
            return u.master;
        }
    }

    /** Grants/revokes master status; caller must be master. */
    public void setMaster(boolean master) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /**
     * Roles this user holds on node (from the node ACL entries walking up to branch/store, plus master => all roles);
     * empty array if none.
     */
    public CSRole[] getRoles(CSNode node) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /**
     * Groups this user may administer (master: all TS groups; else groups listing him as administrator), CSGroup
     * elements.
     */
    public CSIterator getAdministrableGroups() throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Same, filtered by a CSQuery XML, paged (max -1 = all); getTotalSize = unpaged count. */
    public CSIterator getAdministrableGroups(String query, int offset, int max) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Branches this user owns or holds an admin role on (master: all). */
    public CSBranch[] getAdministrableBranches() throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Database the user comes from (null for TS/OS users). */
    public CSUserDatabase getUserDatabase() throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Stored per-user properties; names null = all; missing names are skipped. */
    public CSNameValuePair[] getProperties(String[] names) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Upserts per-user properties. */
    public void setProperties(CSNameValuePair[] pairs) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Deletes per-user properties. */
    public void removeProperties(String[] names) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** XML element <elementName name=.. fullName=.. email=../>. */
    public org.dom4j.Element toElement(String elementName) {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Login name (users, may carry a domain prefix) or group name; never null. */
    public String getName() {
        return getKey();
    }

    /** Full name if set, else the name. */
    public String getDisplayName() throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Principal kind code (see constants: user 1/12/16/32, group 0/1). */
    public int getKind() throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Stored full name (may be null). */
    public String getFullName() throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Updates the full name; needs admin/master or self. */
    public void setFullName(String fullName) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Stored description (may be null). */
    public String getDescription() throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Updates description. */
    public void setDescription(String description) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Groups containing this principal (transitively if recurse) as CSGroup. */
    public CSIterator getParentGroups(boolean recurse) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Removes the principal from the user store and from every group/ACL. */
    public void delete() throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** False once deleted or when it names no known principal. */
    public boolean isValid() {
        synchronized (getServer()) {
            return getServer().access.getUser(getKey()) != null;
        }
    }

    /** Drop any cached state so the next read sees the store (no-op in-process). */
    public void invalidateCache() {
        // nothing cached: every call reads the store
    }

    /** Element with the default name. */
    public org.dom4j.Element toElement() {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Options may be null. */
    public org.dom4j.Element toElement(String elementName, Map options) {
        throw new UnsupportedOperationException("TODO WP3");
    }
}
