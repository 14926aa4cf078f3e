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
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Branch;
import com.melvaza.cssdk.impl.Handle;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the node handles (key: the full vpath text). The access members delegate to AccessHooks.
 */
public abstract class NodeImpl extends Handle implements CSNode {
    /** The vpath after a rename or move through this handle (null: the key). */
    private volatile String current;

    /** Handle of the node at vpath (qualified with the server name), seen through client. */
    protected NodeImpl(CSClientImpl client, CSVPath vpath) {
        super(client, client.getServer().qualify(vpath).toString());
    }

    /** What the vpath names now; CSObjectNotFoundException when it is gone. Checks the session first. */
    protected Location locate() throws CSException {
        checkSession();
        Location loc = getServer().locate(getVPath());
        if (loc == null) {
            throw new CSObjectNotFoundException("no such node: " + getVPath());
        }
        return loc;
    }

    /** Full vpath of the node (with server); after a rename or move through this handle, the new one. */
    public CSVPath getVPath() {
        String c = current;
        return new CSVPath(c != null ? c : getKey());
    }

    /** The node this handle names was renamed or moved to vpath (full vpath text): the handle follows it. */
    protected void movedTo(String vpath) {
        current = vpath;
    }

    /** Node handles are equal when they name the same vpath now. */
    public boolean equals(Object o) {
        return o instanceof NodeImpl && ((NodeImpl) o).getVPath().equals(getVPath());
    }

    /** Hash of the vpath text. */
    public int hashCode() {
        return getVPath().hashCode();
    }

    /** The vpath text. */
    public String toString() {
        return getVPath().toString();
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
        synchronized (getServer()) {
            Location loc = locate();
            CSClientImpl c = getClient();
            if (loc.revision != null || loc.entry != null) {
                CSVPath parent = getVPath().getParentPath();
                return FileSysHooks.lookup(c, parent);
            }
            if (loc.area != null) {
                if (loc.area.type == Area.STAGING) {
                    return new CSBranchImpl(c, new CSVPath(loc.branch.vpath()));
                }
                return new PlaceHolderImpl(c, new CSVPath(loc.branch.vpath()
                    + (loc.area.type == Area.WORKAREA ? "/WORKAREA" : "/EDITION")));
            }
            if (loc.placeholder != 0) {
                return new CSBranchImpl(c, new CSVPath(loc.branch.vpath()));
            }
            if (loc.branch != null) {
                return loc.branch.parent != null ? new CSBranchImpl(c, new CSVPath(loc.branch.parent.vpath()))
                    : (CSNode) new StoreImpl(c, new CSVPath(loc.store.vpath()));
            }
            if (loc.store != null) {
                return new RootImpl(c, new CSVPath(CSVPath.SERVER_SLASH + getServer().getName()));
            }
            return null;
        }
    }

    /** Direct children: dir/area entries, or branches/areas/placeholders for containers; [] for files. */
    public CSNode[] getChildren() throws CSException {
        synchronized (getServer()) {
            Location loc = locate();
            CSClientImpl c = getClient();
            List<CSNode> result = new ArrayList<CSNode>();
            if (loc.revision != null || loc.entry != null && loc.entry.kind != 2) {
                return new CSNode[0];
            }
            if (loc.area != null) {
                for (String p : FileSysModel.childPaths(loc.area, loc.relPath)) {
                    result.add(FileSysModel.fileHandle(c, loc.area, p));
                }
            } else if (loc.placeholder == Location.WORKAREA_PLACEHOLDER) {
                for (Area a : loc.branch.workareas.values()) {
                    result.add(FileSysModel.areaHandle(c, a));
                }
            } else if (loc.placeholder == Location.EDITION_PLACEHOLDER) {
                for (Area a : loc.branch.editions) {
                    result.add(FileSysModel.areaHandle(c, a));
                }
            } else if (loc.branch != null) {
                for (Branch b : loc.branch.children) {
                    result.add(new CSBranchImpl(c, new CSVPath(b.vpath())));
                }
                result.add(FileSysModel.areaHandle(c, loc.branch.staging));
                result.add(new PlaceHolderImpl(c, new CSVPath(loc.branch.vpath() + "/WORKAREA")));
                result.add(new PlaceHolderImpl(c, new CSVPath(loc.branch.vpath() + "/EDITION")));
            } else if (loc.store != null) {
                for (Branch b : loc.store.branches) {
                    result.add(new CSBranchImpl(c, new CSVPath(b.vpath())));
                }
            } else {
                for (Store st : getServer().stores.values()) {
                    result.add(new StoreImpl(c, new CSVPath(st.vpath())));
                }
            }
            return result.toArray(new CSNode[result.size()]);
        }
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
        return getVPath().toString();
    }

    /** True for CSExternalAsset, false for nodes. */
    public boolean isExternal() {
        return false;
    }

    /** Associations where this is primary (type null = any); recurse follows children of children. */
    public CSAssociation[] getChildAssociations(String type, boolean recurse, boolean versionSpecific)
        throws CSException {
        return Associations.children(getClient(), getUAI(), type, recurse);
    }

    /** Associations where this is secondary. */
    public CSAssociation[] getParentAssociations(String type) throws CSException {
        return Associations.parents(getClient(), getUAI(), type);
    }

    /** Associations whose type matches query (* wildcard). */
    public CSAssociation[] queryAssociations(String query) throws CSException {
        return Associations.query(getClient(), getUAI(), query);
    }

    /** Adds this->child links, returns them. */
    public CSAssociation[] createChildAssociations(CSAssociatable[] children, String type, boolean versionSpecific)
        throws CSException {
        locate();
        return Associations.create(getClient(), getUAI(), children, type, versionSpecific, true);
    }

    /** Adds parent->this links. */
    public CSAssociation[] createParentAssociations(CSAssociatable[] parents, String type, boolean versionSpecific)
        throws CSException {
        locate();
        return Associations.create(getClient(), getUAI(), parents, type, versionSpecific, false);
    }

    /** Removes this->* links of type. */
    public void deleteChildAssociations(String type, boolean versionSpecific) throws CSException {
        Associations.delete(getClient(), getUAI(), type, true);
    }

    /** Removes *->this links of type. */
    public void deleteParentAssociations(String type) throws CSException {
        Associations.delete(getClient(), getUAI(), type, false);
    }
}
