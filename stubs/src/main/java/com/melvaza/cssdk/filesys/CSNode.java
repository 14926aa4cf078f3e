/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSNode, any node of the file-system tree (UI
 * class Favorite implements it!).
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPermissionInfo;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;

/**
 * Any node of the file-system tree (UI class Favorite implements it!).
 */
public interface CSNode extends CSAssociatable {
    /** Full vpath of the node (with server). */
    CSVPath getVPath();

    /**
     * Node kind code: 1 file, 2 dir, 3 hole, 4 symlink, 5-7 XML files, 8 store, 9 branch, 10 workarea, 11 edition, 12
     * staging, 13 root, 14 edition placeholder, 16 workarea placeholder.
     */
    int getKind() throws CSException;

    /** Containing node (dir, area, branch, store, root); null for the root. */
    CSNode getParent() throws CSException;

    /** Direct children: dir/area entries, or branches/areas/placeholders for containers; [] for files. */
    CSNode[] getChildren() throws CSException;

    /** Owner (files: owner attribute; areas/branches: creator unless changed). */
    CSUser getOwner() throws CSException;

    /** Group attribute (may be null). */
    CSGroup getGroup() throws CSException;

    /** Changes owner; needs write access (areas/branches: master or owner). */
    void setOwner(CSUser owner) throws CSException;

    /** Changes group. */
    void setGroup(CSGroup group) throws CSException;

    /** Caller may read (ACL/role check; master always). */
    boolean isReadable() throws CSException;

    /** Node still exists in the store. */
    boolean isValid();

    /** Private flag (branch/workarea visible only to owner/group/ACL). */
    boolean isPrivate() throws CSException;

    /** Sets private flag. */
    void setPrivate(boolean flag) throws CSException;

    /** ACL inherits from parent. */
    boolean isPermissionsInherited() throws CSException;

    /** Toggles ACL inheritance. */
    void setPermissionsInherited(boolean flag) throws CSException;

    /** Caller holds a role granting operation on this node. */
    boolean isPermitted(CSOperation operation) throws CSException;

    /** Same, in the context of a task (task owner gets task operations). */
    boolean isPermittedOnTask(CSOperation operation, int taskId) throws CSException;

    /** ACL entries: direct ones of this node and/or inherited ones (one info per contributing node). */
    CSPermissionInfo[] getPermissionInfo(boolean inherited, boolean direct) throws CSException;

    /** Adds ACL entry (kind 1 = allow). */
    void addPermissionEntry(CSRole role, CSPrincipal principal, int kind) throws CSException;

    /** Adds ACL entry. */
    void addPermissionEntry(CSPermissionEntry entry) throws CSException;

    /** Removes matching ACL entry (same principal, role, kind). */
    void removePermissionEntry(CSPermissionEntry entry) throws CSException;

    /** Roles user holds here (direct+inherited entries, group membership). */
    CSRole[] getRoles(CSUser user) throws CSException;

    /** Roles user may grant to others here (admin/master: all; else none). */
    CSRole[] getDelegableRoles(CSUser user) throws CSException;

    /** Users (expanded from groups) holding any of the roles here. */
    CSUser[] getUsersWithAnyRoles(String[] roleNames) throws CSException;
}
