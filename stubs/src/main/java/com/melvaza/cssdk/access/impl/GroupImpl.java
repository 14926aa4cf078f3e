/*
 * Stand-in for the content server's client SDK (in-process stand-in): a group handle.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.impl.Handle;
import java.util.Map;

/**
 * Handle of a group (key: the group name).
 */
public class GroupImpl extends Handle implements CSGroup {
    /** Handle of the group named name, seen through client. */
    public GroupImpl(CSClientImpl client, String name) {
        super(client, name);
    }

    /** Groups form their own key space. */
    protected String domain() {
        return "group";
    }

    /** Member users (through subgroups if recurse), CSUser elements. */
    public CSIterator getUsers(boolean recurse) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Member subgroups (transitively if recurse), CSGroup elements. */
    public CSIterator getGroups(boolean recurse) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSUser elements allowed to manage the group. */
    public CSIterator getAdministrators() throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Number of users (plus subgroups if countGroups). */
    public int getMemberCount(boolean recurse, boolean countGroups) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Adds members; duplicates ignored. */
    public void addUsers(CSUser[] users) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Removes members; absent ones ignored. */
    public void removeUsers(CSUser[] users) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Adds subgroups; CSIllegalOpException on a cycle. */
    public void addGroups(CSGroup[] groups) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Removes subgroups. */
    public void removeGroups(CSGroup[] groups) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Adds group administrators. */
    public void addAdministrators(CSUser[] users) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Removes group administrators. */
    public void removeAdministrators(CSUser[] users) throws CSException {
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
            return getServer().access.groups.containsKey(getKey());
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

    /** Element with the given name. */
    public org.dom4j.Element toElement(String elementName) {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Options may be null. */
    public org.dom4j.Element toElement(String elementName, Map options) {
        throw new UnsupportedOperationException("TODO WP3");
    }
}
