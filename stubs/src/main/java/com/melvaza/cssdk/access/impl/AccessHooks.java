/*
 * Stand-in for the content server's client SDK (in-process stand-in): entry points of the access side (users, groups,
 * roles, operations, ACLs, permission checks) used by clients, node handles, the workflow side and population.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPermissionInfo;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.access.CSWindowsACL;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;

import org.dom4j.Element;

/**
 * Static entry points of the access side. Node handles implement the access members of CSNode and CSFile by calling
 * the method of the same name here with (their client, themselves, the arguments); CSClientImpl calls the client-level
 * ones; the file-system and workflow sides call the checks; StorePopulation calls {@link #populate}.
 */
public final class AccessHooks {
    private AccessHooks() {
    }

    // ---- handles ----

    /** Handle of the user of that name, not checked (null name gives null). */
    public static CSUser user(CSClientImpl client, String name) {
        return name == null ? null : new UserImpl(client, name);
    }

    /** Handle of the group of that name, not checked (null name gives null). */
    public static CSGroup group(CSClientImpl client, String name) {
        return name == null ? null : new GroupImpl(client, name);
    }

    /** CSClient.getUser: validate=true => CSObjectNotFoundException if unknown, else a possibly invalid handle. */
    public static CSUser getUser(CSClientImpl client, String name, boolean validate) throws CSException {
        CSUser user = user(client, name);
        if (validate && (user == null || !user.isValid())) {
            throw new CSObjectNotFoundException("no such user: " + name);
        }
        return user;
    }

    /** CSClient.getGroup: same rule as getUser. */
    public static CSGroup getGroup(CSClientImpl client, String name, boolean validate) throws CSException {
        CSGroup group = group(client, name);
        if (validate && (group == null || !group.isValid())) {
            throw new CSObjectNotFoundException("no such group: " + name);
        }
        return group;
    }

    /** CSClient.getRole. */
    public static CSRole getRole(CSClientImpl client, String name, boolean validate) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSClient.getOperation. */
    public static CSOperation getOperation(CSClientImpl client, String name, boolean validate) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSClient.createWindowsACE. */
    public static CSWindowsACE createWindowsACE(CSClientImpl client, CSPrincipal principal, int permission,
                                                int applyTo) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSClient.getPrincipalManager. */
    public static CSPrincipalManager getPrincipalManager(CSClientImpl client) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSClient.getRoleManager. */
    public static CSRoleManager getRoleManager(CSClientImpl client) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    // ---- checks used by the file-system and workflow sides ----

    /** True when the client's user may perform the named operation on node (roles, ownership, master). */
    public static boolean isPermitted(CSClientImpl client, CSNode node, String operation) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Throws CSAuthorizationException unless isPermitted(client, node, operation). */
    public static void checkPermitted(CSClientImpl client, CSNode node, String operation) throws CSException {
        if (!isPermitted(client, node, operation)) {
            throw new CSAuthorizationException(client.getUserName() + " may not " + operation + " on "
                                               + node.getVPath());
        }
    }

    /**
     * The access part of CSFile/CSArea.isWritable: the client's user is master, owner of the node's workarea, member of
     * its group or holds a role granting changes there (the caller adds area type, freeze and lock rules).
     */
    public static boolean canWrite(CSClientImpl client, CSNode node) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** Throws CSAuthorizationException unless canWrite(client, node). */
    public static void checkWritable(CSClientImpl client, CSNode node) throws CSException {
        if (!canWrite(client, node)) {
            throw new CSAuthorizationException(client.getUserName() + " may not change " + node.getVPath());
        }
    }

    /** True when user is a member of group, directly or through nested groups. */
    public static boolean isMember(Server server, String user, String group) {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSTask.isPermitted: task owner, job owner, group member (group task), master. */
    public static boolean isPermitted(CSClientImpl client, CSTask task, CSOperation operation) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSWorkflow.isPermitted: job owner, master. */
    public static boolean isPermitted(CSClientImpl client, CSWorkflow job, CSOperation operation)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    // ---- CSNode members (node handles delegate here) ----

    /** CSNode.getOwner. */
    public static CSUser getOwner(CSClientImpl client, CSNode node) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.getGroup. */
    public static CSGroup getGroup(CSClientImpl client, CSNode node) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.setOwner. */
    public static void setOwner(CSClientImpl client, CSNode node, CSUser owner) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.setGroup. */
    public static void setGroup(CSClientImpl client, CSNode node, CSGroup group) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.isReadable. */
    public static boolean isReadable(CSClientImpl client, CSNode node) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.isPrivate. */
    public static boolean isPrivate(CSClientImpl client, CSNode node) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.setPrivate. */
    public static void setPrivate(CSClientImpl client, CSNode node, boolean flag) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.isPermissionsInherited. */
    public static boolean isPermissionsInherited(CSClientImpl client, CSNode node) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.setPermissionsInherited. */
    public static void setPermissionsInherited(CSClientImpl client, CSNode node, boolean flag) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.isPermitted. */
    public static boolean isPermitted(CSClientImpl client, CSNode node, CSOperation operation) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.isPermittedOnTask. */
    public static boolean isPermittedOnTask(CSClientImpl client, CSNode node, CSOperation operation, int taskId)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.getPermissionInfo. */
    public static CSPermissionInfo[] getPermissionInfo(CSClientImpl client, CSNode node, boolean inherited,
                                                       boolean direct) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.addPermissionEntry(role, principal, kind). */
    public static void addPermissionEntry(CSClientImpl client, CSNode node, CSRole role, CSPrincipal principal,
                                          int kind) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.addPermissionEntry(entry). */
    public static void addPermissionEntry(CSClientImpl client, CSNode node, CSPermissionEntry entry)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.removePermissionEntry. */
    public static void removePermissionEntry(CSClientImpl client, CSNode node, CSPermissionEntry entry)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.getRoles(user). */
    public static CSRole[] getRoles(CSClientImpl client, CSNode node, CSUser user) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.getDelegableRoles. */
    public static CSRole[] getDelegableRoles(CSClientImpl client, CSNode node, CSUser user) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSNode.getUsersWithAnyRoles. */
    public static CSUser[] getUsersWithAnyRoles(CSClientImpl client, CSNode node, String[] roleNames)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    // ---- CSFile members (file handles delegate here) ----

    /** CSFile.isPrivateToWorkarea. */
    public static boolean isPrivateToWorkarea(CSClientImpl client, CSFile file) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSFile.setPrivateToWorkarea. */
    public static void setPrivateToWorkarea(CSClientImpl client, CSFile file, boolean flag) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSFile.getUnixPermissionMode. */
    public static int getUnixPermissionMode(CSClientImpl client, CSFile file) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSFile.setUnixPermissionMode. */
    public static void setUnixPermissionMode(CSClientImpl client, CSFile file, int mode) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSFile.getWindowsACL. */
    public static CSWindowsACL getWindowsACL(CSClientImpl client, CSFile file) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSFile.setWindowsACEs. */
    public static void setWindowsACEs(CSClientImpl client, CSFile file, CSWindowsACE[] aces) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSFile.addWindowsACEs. */
    public static void addWindowsACEs(CSClientImpl client, CSFile file, CSWindowsACE[] aces) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSFile.removeWindowsACEs. */
    public static void removeWindowsACEs(CSClientImpl client, CSFile file, CSWindowsACE[] aces) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSFile.enableWindowsACLInheritance. */
    public static void enableWindowsACLInheritance(CSClientImpl client, CSFile file) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    /** CSFile.disableWindowsACLInheritance. */
    public static void disableWindowsACLInheritance(CSClientImpl client, CSFile file, boolean copyInherited)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }

    // ---- population ----

    /**
     * Creates what a population element describes unless it exists: &lt;user&gt;, &lt;group&gt;, &lt;database&gt; or
     * &lt;role&gt; (format of cssdk.md 4.9; ${...} already replaced).
     */
    public static void populate(CSClientImpl client, Element element) throws CSException {
        throw new UnsupportedOperationException("TODO WP3");
    }
}
