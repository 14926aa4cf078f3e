/*
 * Stand-in for the content server's client SDK (in-process stand-in): base of the node handles.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPermissionInfo;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Handle;
import com.melvaza.cssdk.impl.Location;

/**
 * Base of the node handles (key: the full vpath text). The access members delegate to AccessHooks (WP3).
 */
public abstract class NodeImpl extends Handle implements CSNode {
    /** Handle of the node at vpath (qualified with the server name), seen through client. */
    protected NodeImpl(CSClientImpl client, CSVPath vpath) {
        super(client, client.getServer().qualify(vpath).toString());
    }

    /** All node kinds share one key space (an area and its root dir are the same node). */
    protected String domain() {
        return "node";
    }

    /** What the vpath names now; CSObjectNotFoundException when it is gone. Checks the session first. */
    protected Location locate() throws CSException {
        checkSession();
        Location loc = getServer().locate(getVPath());
        if (loc == null) {
            throw new CSObjectNotFoundException("no such node: " + getKey());
        }
        return loc;
    }

    /** Full vpath of the node (with server). */
    public CSVPath getVPath() {
        return new CSVPath(getKey());
    }

    /**
     * Node kind code: 1 file, 2 dir, 3 hole, 4 symlink, 5-7 XML files, 8 store, 9 branch, 10 workarea, 11 edition, 12
     * staging, 13 root, 14 edition placeholder, 16 workarea placeholder.
     */
    public int getKind() throws CSException {
        return locate().getKind();
    }

    /** Containing node (dir, area, branch, store, root); null for the root. */
    public CSNode getParent() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Direct children: dir/area entries, or branches/areas/placeholders for containers; [] for files. */
    public CSNode[] getChildren() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Owner (files: owner attribute; areas/branches: creator unless changed). */
    public CSUser getOwner() throws CSException {
        return AccessHooks.getOwner(getClient(), this);
    }

    /** Group attribute (may be null). */
    public CSGroup getGroup() throws CSException {
        return AccessHooks.getGroup(getClient(), this);
    }

    /** Changes owner; needs write access (areas/branches: master or owner). */
    public void setOwner(CSUser owner) throws CSException {
        AccessHooks.setOwner(getClient(), this, owner);
    }

    /** Changes group. */
    public void setGroup(CSGroup group) throws CSException {
        AccessHooks.setGroup(getClient(), this, group);
    }

    /** Caller may read (ACL/role check; master always). */
    public boolean isReadable() throws CSException {
        return AccessHooks.isReadable(getClient(), this);
    }

    /** Node still exists in the store. */
    public boolean isValid() {
        try {
            return getServer().locate(getVPath()) != null;
        } catch (CSException e) {
            return false;
        }
    }

    /** Private flag (branch/workarea visible only to owner/group/ACL). */
    public boolean isPrivate() throws CSException {
        return AccessHooks.isPrivate(getClient(), this);
    }

    /** Sets private flag. */
    public void setPrivate(boolean flag) throws CSException {
        AccessHooks.setPrivate(getClient(), this, flag);
    }

    /** ACL inherits from parent. */
    public boolean isPermissionsInherited() throws CSException {
        return AccessHooks.isPermissionsInherited(getClient(), this);
    }

    /** Toggles ACL inheritance. */
    public void setPermissionsInherited(boolean flag) throws CSException {
        AccessHooks.setPermissionsInherited(getClient(), this, flag);
    }

    /** Caller holds a role granting operation on this node. */
    public boolean isPermitted(CSOperation operation) throws CSException {
        return AccessHooks.isPermitted(getClient(), this, operation);
    }

    /** Same, in the context of a task (task owner gets task operations). */
    public boolean isPermittedOnTask(CSOperation operation, int taskId) throws CSException {
        return AccessHooks.isPermittedOnTask(getClient(), this, operation, taskId);
    }

    /** ACL entries: direct ones of this node and/or inherited ones (one info per contributing node). */
    public CSPermissionInfo[] getPermissionInfo(boolean inherited, boolean direct) throws CSException {
        return AccessHooks.getPermissionInfo(getClient(), this, inherited, direct);
    }

    /** Adds ACL entry (kind 1 = allow). */
    public void addPermissionEntry(CSRole role, CSPrincipal principal, int kind) throws CSException {
        AccessHooks.addPermissionEntry(getClient(), this, role, principal, kind);
    }

    /** Adds ACL entry. */
    public void addPermissionEntry(CSPermissionEntry entry) throws CSException {
        AccessHooks.addPermissionEntry(getClient(), this, entry);
    }

    /** Removes matching ACL entry (same principal, role, kind). */
    public void removePermissionEntry(CSPermissionEntry entry) throws CSException {
        AccessHooks.removePermissionEntry(getClient(), this, entry);
    }

    /** Roles user holds here (direct+inherited entries, group membership). */
    public CSRole[] getRoles(CSUser user) throws CSException {
        return AccessHooks.getRoles(getClient(), this, user);
    }

    /** Roles user may grant to others here (admin/master: all; else none). */
    public CSRole[] getDelegableRoles(CSUser user) throws CSException {
        return AccessHooks.getDelegableRoles(getClient(), this, user);
    }

    /** Users (expanded from groups) holding any of the roles here. */
    public CSUser[] getUsersWithAnyRoles(String[] roleNames) throws CSException {
        return AccessHooks.getUsersWithAnyRoles(getClient(), this, roleNames);
    }

    /** Unique asset id: the vpath string for nodes, the asset id for external assets. */
    public String getUAI() throws CSException {
        checkSession();
        return getKey();
    }

    /** True for CSExternalAsset, false for nodes. */
    public boolean isExternal() {
        return false;
    }

    /** Associations where this is primary (type null = any); recurse follows children of children. */
    public CSAssociation[] getChildAssociations(String type, boolean recurse, boolean versionSpecific)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Associations where this is secondary. */
    public CSAssociation[] getParentAssociations(String type) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Associations whose type matches query (* wildcard). */
    public CSAssociation[] queryAssociations(String query) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Adds this->child links, returns them. */
    public CSAssociation[] createChildAssociations(CSAssociatable[] children, String type, boolean versionSpecific)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Adds parent->this links. */
    public CSAssociation[] createParentAssociations(CSAssociatable[] parents, String type, boolean versionSpecific)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Removes this->* links of type. */
    public void deleteChildAssociations(String type, boolean versionSpecific) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Removes *->this links of type. */
    public void deleteParentAssociations(String type) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }
}
