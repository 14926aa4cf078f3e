/*
 * Stand-in for the content server's client SDK (in-process stand-in): a group handle.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSInvalidGroupException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIllegalOpException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.Handle;
import com.melvaza.cssdk.impl.ListCSIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Handle of a group (key: the group name). Member users, member groups (nested, never in a cycle) and administrators
 * are kept by name; changes need a master or an administrator of the group.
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

    /** The group's model data (call inside synchronized (server)); CSObjectNotFoundException when it is gone. */
    private AccessModel.Group data() throws CSException {
        checkSession();
        AccessModel.Group g = getServer().access.groups.get(getKey());
        if (g == null) {
            throw new CSObjectNotFoundException("no such group: " + getKey());
        }
        return g;
    }

    /** The group's data, after checking that the caller is a master or an administrator of the group. */
    private AccessModel.Group dataForChange() throws CSException {
        AccessModel.Group g = data();
        AccessModel.User caller = getServer().access.getUser(getClient().getUserName());
        if (caller == null || !(caller.master || g.admins.contains(caller.name))) {
            throw new CSAuthorizationException(getClient().getUserName() + " may not change group " + getKey());
        }
        return g;
    }

    private List<Object> users(Collection<String> names) {
        List<Object> out = new ArrayList<Object>();
        for (String name : names) {
            out.add(new UserImpl(getClient(), name));
        }
        return out;
    }

    private List<Object> groups(Collection<String> names) {
        List<Object> out = new ArrayList<Object>();
        for (String name : names) {
            out.add(new GroupImpl(getClient(), name));
        }
        return out;
    }

    /** Member users (through subgroups if recurse), CSUser elements. */
    public CSIterator getUsers(boolean recurse) throws CSException {
        synchronized (getServer()) {
            data();
            return new ListCSIterator(users(AccessLogic.memberUsers(getServer().access, getKey(), recurse)));
        }
    }

    /** Member subgroups (transitively if recurse), CSGroup elements. */
    public CSIterator getGroups(boolean recurse) throws CSException {
        synchronized (getServer()) {
            data();
            return new ListCSIterator(groups(AccessLogic.memberGroups(getServer().access, getKey(), recurse)));
        }
    }

    /** CSUser elements allowed to manage the group. */
    public CSIterator getAdministrators() throws CSException {
        synchronized (getServer()) {
            List<String> names = new ArrayList<String>();
            for (String name : data().admins) {
                if (getServer().access.users.containsKey(name)) {
                    names.add(name);
                }
            }
            return new ListCSIterator(users(names));
        }
    }

    /** Number of users (plus subgroups if countGroups), direct or through nested groups if recurse. */
    public int getMemberCount(boolean recurse, boolean countGroups) throws CSException {
        synchronized (getServer()) {
            data();
            AccessModel m = getServer().access;
            int count = AccessLogic.memberUsers(m, getKey(), recurse).size();
            return countGroups ? count + AccessLogic.memberGroups(m, getKey(), recurse).size() : count;
        }
    }

    /** Adds members; duplicates ignored. */
    public void addUsers(CSUser[] users) throws CSException {
        synchronized (getServer()) {
            AccessModel.Group g = dataForChange();
            g.users.addAll(PrincipalManagerImpl.existingUsers(getServer().access, users));
        }
    }

    /** Removes members; absent ones ignored. */
    public void removeUsers(CSUser[] users) throws CSException {
        synchronized (getServer()) {
            AccessModel.Group g = dataForChange();
            for (int i = 0; users != null && i < users.length; i++) {
                g.users.remove(users[i].getName());
            }
        }
    }

    /** Adds subgroups; CSInvalidGroupException for an unknown group, CSIllegalOpException on a cycle. */
    public void addGroups(CSGroup[] groups) throws CSException {
        synchronized (getServer()) {
            AccessModel.Group g = dataForChange();
            AccessModel m = getServer().access;
            for (int i = 0; groups != null && i < groups.length; i++) {
                String name = groups[i].getName();
                if (!m.groups.containsKey(name)) {
                    throw new CSInvalidGroupException("no such group: " + name);
                }
                if (name.equals(getKey()) || AccessLogic.memberGroups(m, name, true).contains(getKey())) {
                    throw new CSIllegalOpException("adding group " + name + " to " + getKey() + " makes a cycle");
                }
            }
            for (int i = 0; groups != null && i < groups.length; i++) {
                g.groups.add(groups[i].getName());
            }
        }
    }

    /** Removes subgroups; absent ones ignored. */
    public void removeGroups(CSGroup[] groups) throws CSException {
        synchronized (getServer()) {
            AccessModel.Group g = dataForChange();
            for (int i = 0; groups != null && i < groups.length; i++) {
                g.groups.remove(groups[i].getName());
            }
        }
    }

    /** Adds group administrators. */
    public void addAdministrators(CSUser[] users) throws CSException {
        synchronized (getServer()) {
            AccessModel.Group g = dataForChange();
            g.admins.addAll(PrincipalManagerImpl.existingUsers(getServer().access, users));
        }
    }

    /** Removes group administrators. */
    public void removeAdministrators(CSUser[] users) throws CSException {
        synchronized (getServer()) {
            AccessModel.Group g = dataForChange();
            for (int i = 0; users != null && i < users.length; i++) {
                g.admins.remove(users[i].getName());
            }
        }
    }

    /** Group name; never null. */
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

    /** Principal kind: 0 TS group, 1 OS group. */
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

    /** Updates the full name (master or group administrator). */
    public void setFullName(String fullName) throws CSException {
        synchronized (getServer()) {
            dataForChange().fullName = fullName;
        }
    }

    /** Stored description (may be null). */
    public String getDescription() throws CSException {
        synchronized (getServer()) {
            return data().description;
        }
    }

    /** Updates description (master or group administrator). */
    public void setDescription(String description) throws CSException {
        synchronized (getServer()) {
            dataForChange().description = description;
        }
    }

    /** Groups containing this group (transitively if recurse) as CSGroup. */
    public CSIterator getParentGroups(boolean recurse) throws CSException {
        synchronized (getServer()) {
            data();
            return new ListCSIterator(groups(AccessLogic.groupsOfGroup(getServer().access, getKey(), recurse)));
        }
    }

    /** Removes the group from the user store and from every group, ACL and ACE (master or group administrator). */
    public void delete() throws CSException {
        synchronized (getServer()) {
            dataForChange();
            AccessModel m = getServer().access;
            m.groups.remove(getKey());
            for (AccessModel.Group g : m.groups.values()) {
                g.groups.remove(getKey());
            }
            AccessHooks.removePrincipalEverywhere(getServer(), getKey(), true);
        }
    }

    /** False once deleted or when it names no known group. */
    public boolean isValid() {
        synchronized (getServer()) {
            return getServer().access.groups.containsKey(getKey());
        }
    }

    /** Drop any cached state so the next read sees the store (no-op in-process). */
    public void invalidateCache() {
        // nothing cached: every call reads the store
    }

    /** Element named "group". */
    public Element toElement() {
        return toElement("group");
    }

    /** Element &lt;elementName name=.. fullName=.. description=../&gt; (attributes not set are left out). */
    public Element toElement(String elementName) {
        Element e = DocumentHelper.createElement(elementName);
        e.addAttribute("name", getKey());
        synchronized (getServer()) {
            AccessModel.Group g = getServer().access.groups.get(getKey());
            if (g != null) {
                e.addAttribute("fullName", g.fullName);
                e.addAttribute("description", g.description);
            }
        }
        return e;
    }

    /** Element with the given name (options ignored). */
    public Element toElement(String elementName, Map options) {
        return toElement(elementName);
    }
}
