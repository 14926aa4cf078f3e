/*
 * Stand-in for the content server's client SDK (in-process stand-in): entry points of the access side (users, groups,
 * roles, operations, ACLs, permission checks) used by clients, node handles, the workflow side and population.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSInvalidGroupException;
import com.melvaza.cssdk.access.CSInvalidUserException;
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
import com.melvaza.cssdk.common.CSIllegalOpException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSReadOnlyFileSystemException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Entry;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.ModelNode;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.WorkflowModel;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Static entry points of the access side. Node handles implement the access members of CSNode and CSFile by calling
 * the method of the same name here with (their client, themselves, the arguments); CSClientImpl calls the client-level
 * ones; the file-system and workflow sides call the checks; StorePopulation calls {@link #populate}. The permission
 * model (built-in roles and operations, owner roles, masters) is described in {@link Roles}.
 */
public final class AccessHooks {
    private static final Log LOGGER = LogFactory.getLog(AccessHooks.class);
    /** Operation that lets a user change owner, group and flags of files and workareas. */
    private static final String OP_FILE_PERMISSIONS = "ModifyFileAndFolderPermissions";
    /** Operation that lets a user change ACL entries of branches, stores and the root. */
    private static final String OP_BRANCH_PERMISSIONS = "ModifyBranchPermissions";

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

    /** CSClient.getUser: validate=true => null if unknown (callers test for null), else a possibly invalid handle. */
    public static CSUser getUser(CSClientImpl client, String name, boolean validate) throws CSException {
        CSUser user = user(client, name);
        return validate && user != null && !user.isValid() ? null : user;
    }

    /** CSClient.getGroup: validate=true => CSObjectNotFoundException if unknown, else a possibly invalid handle. */
    public static CSGroup getGroup(CSClientImpl client, String name, boolean validate) throws CSException {
        CSGroup group = group(client, name);
        if (validate && (group == null || !group.isValid())) {
            throw new CSObjectNotFoundException("no such group: " + name);
        }
        return group;
    }

    /** CSClient.getRole: same rule as getGroup. */
    public static CSRole getRole(CSClientImpl client, String name, boolean validate) throws CSException {
        if (name == null) {
            if (validate) {
                throw new CSObjectNotFoundException("no role name");
            }
            return null;
        }
        RoleImpl role = new RoleImpl(client, name);
        if (validate && !role.isValid()) {
            throw new CSObjectNotFoundException("no such role: " + name);
        }
        return role;
    }

    /** CSClient.getOperation: same rule as getGroup. */
    public static CSOperation getOperation(CSClientImpl client, String name, boolean validate) throws CSException {
        if (name == null) {
            if (validate) {
                throw new CSObjectNotFoundException("no operation name");
            }
            return null;
        }
        OperationImpl op = new OperationImpl(client, name);
        if (validate && !op.isValid()) {
            throw new CSObjectNotFoundException("no such operation: " + name);
        }
        return op;
    }

    /** CSClient.createWindowsACE: an unsaved ACE (applyTo 3 = dir and children, 0 = this object). */
    public static CSWindowsACE createWindowsACE(CSClientImpl client, CSPrincipal principal, int permission,
                                                int applyTo) throws CSException {
        if (principal == null) {
            throw new CSInvalidUserException("no principal for the ACE");
        }
        return new WindowsACEImpl(principal, permission, applyTo, false);
    }

    /** CSClient.getPrincipalManager. */
    public static CSPrincipalManager getPrincipalManager(CSClientImpl client) throws CSException {
        return new PrincipalManagerImpl(client);
    }

    /** CSClient.getRoleManager. */
    public static CSRoleManager getRoleManager(CSClientImpl client) throws CSException {
        return new RoleManagerImpl(client);
    }

    /** CSRoot.getPermittedOperations: the operations of every role user holds anywhere (a master: all). */
    public static CSOperation[] getPermittedOperations(CSClientImpl client, CSUser user) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        synchronized (server) {
            AccessModel m = server.access;
            AccessModel.User u = user == null ? null : m.getUser(user.getName());
            List<CSOperation> out = new ArrayList<CSOperation>();
            if (u == null) {
                return new CSOperation[0];
            }
            Set<String> roles = AccessLogic.rolesAnywhere(server, u.name);
            for (AccessModel.Operation op : m.operations.values()) {
                if (u.master || AccessLogic.grants(m, roles, op.name)) {
                    out.add(new OperationImpl(client, op.name));
                }
            }
            return out.toArray(new CSOperation[out.size()]);
        }
    }

    /** Role handles for role names. */
    static CSRole[] roleHandles(CSClientImpl client, Set<String> names) {
        CSRole[] out = new CSRole[names.size()];
        int i = 0;
        for (String name : names) {
            out[i++] = new RoleImpl(client, name);
        }
        return out;
    }

    /** True when the client's user is a master. */
    static boolean isCallerMaster(CSClientImpl client) {
        synchronized (client.getServer()) {
            AccessModel.User u = client.getServer().access.getUser(client.getUserName());
            return u != null && u.master;
        }
    }

    /** Throws CSAuthorizationException unless the client's user is a master. */
    static void requireMaster(CSClientImpl client, String what) throws CSException {
        if (!isCallerMaster(client)) {
            throw new CSAuthorizationException(client.getUserName() + " may not " + what + " (master only)");
        }
    }

    // ---- checks used by the file-system and workflow sides ----

    /** What node names now; CSObjectNotFoundException when it is gone (call inside synchronized (server)). */
    private static Location locate(CSClientImpl client, CSNode node) throws CSException {
        client.checkSession();
        Location loc = client.getServer().locate(node.getVPath());
        if (loc == null) {
            throw new CSObjectNotFoundException("no such node: " + node.getVPath());
        }
        return loc;
    }

    /** True when the client's user may perform the named operation on node (roles, ownership, master). */
    public static boolean isPermitted(CSClientImpl client, CSNode node, String operation) throws CSException {
        synchronized (client.getServer()) {
            return AccessLogic.permitted(locate(client, node), client.getUserName(), operation);
        }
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
        Server server = client.getServer();
        synchronized (server) {
            Location loc = locate(client, node);
            String user = client.getUserName();
            AccessModel.User u = server.access.getUser(user);
            if (u == null) {
                return false;
            }
            if (u.master) {
                return true;
            }
            Area area = loc.area;
            if (area != null && area.type == Area.WORKAREA && (user.equals(area.owner)
                || AccessLogic.isMember(server.access, user, area.group))) {
                return true;
            }
            Set<String> roles = AccessLogic.rolesAt(loc, user);
            for (String op : Roles.WORKAREA_ONLY) {
                if (AccessLogic.grants(server.access, roles, op)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Throws CSAuthorizationException unless canWrite(client, node). */
    public static void checkWritable(CSClientImpl client, CSNode node) throws CSException {
        if (!canWrite(client, node)) {
            throw new CSAuthorizationException(client.getUserName() + " may not change " + node.getVPath());
        }
    }

    /** True when user is a member of group, directly or through nested groups. */
    public static boolean isMember(Server server, String user, String group) {
        synchronized (server) {
            return AccessLogic.isMember(server.access, user, group);
        }
    }

    /**
     * The part of the task and job checks that the object does not decide (call inside synchronized (server)): FALSE
     * for an unknown user or operation, TRUE for a master, FALSE when the operation does not apply to objects of
     * typeBit (Roles.TASK or Roles.JOB); null when the object's relations and the user's roles decide.
     */
    private static Boolean workflowVerdict(AccessModel m, String user, String operation, int typeBit) {
        AccessModel.User u = m.getUser(user);
        AccessModel.Operation op = m.operations.get(operation);
        if (u == null || op == null) {
            return Boolean.FALSE;
        }
        if (u.master) {
            return Boolean.TRUE;
        }
        return (op.typesMask & typeBit) == 0 ? Boolean.FALSE : null;
    }

    /**
     * CSTask.isPermitted: masters always; else the operation must apply to tasks, the user must be the task owner, the
     * job owner or creator, a member of a group task's group or an admin of the task's area, and one of his roles on
     * the task's area (when he holds none there: anywhere) must grant it.
     */
    public static boolean isPermitted(CSClientImpl client, CSTask task, CSOperation operation) throws CSException {
        client.checkSession();
        if (task == null || operation == null) {
            return false;
        }
        Server server = client.getServer();
        synchronized (server) {
            AccessModel m = server.access;
            String user = client.getUserName();
            WorkflowModel.Task t = server.workflow.tasks.get(Integer.valueOf(task.getId()));
            if (t == null) {
                throw new CSObjectNotFoundException("no such task: " + task.getId());
            }
            Boolean verdict = workflowVerdict(m, user, operation.getName(), Roles.TASK);
            if (verdict != null) {
                return verdict.booleanValue();
            }
            Location loc = t.area == null ? null : server.locate(new CSVPath(t.area));
            Set<String> roles = loc != null ? AccessLogic.rolesAt(loc, user) : new LinkedHashSet<String>();
            if (roles.isEmpty()) {
                roles = AccessLogic.rolesAnywhere(server, user);
            }
            boolean related = user.equals(t.owner) || user.equals(t.job.owner) || user.equals(t.job.creator)
                || (t.group != null && AccessLogic.isMember(m, user, t.group))
                || roles.contains(Roles.BRANCH_OWNER_ROLE);
            return related && AccessLogic.grants(m, roles, operation.getName());
        }
    }

    /**
     * CSWorkflow.isPermitted: masters always; else the operation must apply to jobs, the user must own or have created
     * the job, own one of its tasks or belong to the group of one of its group tasks, and one of his roles on the areas
     * of its tasks (anywhere when they have none) must grant it.
     */
    public static boolean isPermitted(CSClientImpl client, CSWorkflow job, CSOperation operation)
        throws CSException {
        client.checkSession();
        if (job == null || operation == null) {
            return false;
        }
        Server server = client.getServer();
        synchronized (server) {
            AccessModel m = server.access;
            String user = client.getUserName();
            WorkflowModel.Job j = server.workflow.jobs.get(Integer.valueOf(job.getId()));
            if (j == null) {
                throw new CSObjectNotFoundException("no such job: " + job.getId());
            }
            Boolean verdict = workflowVerdict(m, user, operation.getName(), Roles.JOB);
            if (verdict != null) {
                return verdict.booleanValue();
            }
            boolean related = user.equals(j.owner) || user.equals(j.creator);
            Set<String> roles = new LinkedHashSet<String>();
            for (WorkflowModel.Task t : j.tasks) {
                related |= user.equals(t.owner) || (t.group != null && AccessLogic.isMember(m, user, t.group));
                Location loc = t.area == null ? null : server.locate(new CSVPath(t.area));
                if (loc != null) {
                    roles.addAll(AccessLogic.rolesAt(loc, user));
                }
            }
            if (roles.isEmpty()) {
                roles = AccessLogic.rolesAnywhere(server, user);
            }
            return related && AccessLogic.grants(m, roles, operation.getName());
        }
    }

    // ---- CSNode members (node handles delegate here) ----

    /** CSNode.getOwner: the owner of the node (a revision: its submitter); null if none. */
    public static CSUser getOwner(CSClientImpl client, CSNode node) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            return user(client, loc.revision != null ? loc.revision.user : loc.target().owner);
        }
    }

    /** CSNode.getGroup: the group attribute of the node; null if none. */
    public static CSGroup getGroup(CSClientImpl client, CSNode node) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            return loc.revision != null ? null : group(client, loc.target().group);
        }
    }

    /**
     * The node's data for a change of its attributes: CSReadOnlyFileSystemException for revisions, files outside
     * workareas and frozen stores.
     */
    private static ModelNode changeable(Location loc) throws CSException {
        if (loc.revision != null || (loc.entry != null && loc.area.type != Area.WORKAREA)) {
            throw new CSReadOnlyFileSystemException("read-only: " + loc.vpath);
        }
        if (loc.store != null && loc.store.isFrozen()) {
            throw new CSReadOnlyFileSystemException("store frozen: " + loc.store.name);
        }
        return loc.target();
    }

    /** True when user may administer the node: master, its owner, or he holds the admin role there. */
    private static boolean canAdminister(Location loc, String user) {
        AccessModel.User u = loc.server.access.getUser(user);
        if (u == null) {
            return false;
        }
        ModelNode n = loc.target();
        return u.master || (n != null && user.equals(n.owner))
            || AccessLogic.rolesAt(loc, user).contains(Roles.BRANCH_OWNER_ROLE);
    }

    /** Throws CSAuthorizationException unless the user may administer the node or is granted operation there. */
    private static void checkAdminister(CSClientImpl client, Location loc, String operation) throws CSException {
        String user = client.getUserName();
        if (!canAdminister(loc, user) && (operation == null || !AccessLogic.permitted(loc, user, operation))) {
            throw new CSAuthorizationException(user + " may not change " + loc.vpath);
        }
    }

    /**
     * CSNode.setOwner: master, owner, admin or ChangeOwner; CSInvalidUserException for an unknown user. Setting the
     * owner the node has already changes nothing and needs no right.
     */
    public static void setOwner(CSClientImpl client, CSNode node, CSUser owner) throws CSException {
        Server server = client.getServer();
        synchronized (server) {
            Location loc = locate(client, node);
            ModelNode n = changeable(loc);
            if (owner != null && owner.getName().equals(n.owner)) {
                return;
            }
            checkAdminister(client, loc, "ChangeOwner");
            if (owner == null || server.access.getUser(owner.getName()) == null) {
                throw new CSInvalidUserException("no such user: " + (owner == null ? null : owner.getName()));
            }
            n.owner = owner.getName();
        }
    }

    /**
     * CSNode.setGroup: master, owner, admin or ChangeGroup; null clears; CSInvalidGroupException if unknown. Setting the
     * group the node has already changes nothing and needs no right.
     */
    public static void setGroup(CSClientImpl client, CSNode node, CSGroup group) throws CSException {
        Server server = client.getServer();
        synchronized (server) {
            Location loc = locate(client, node);
            ModelNode n = changeable(loc);
            if (group == null ? n.group == null : group.getName().equals(n.group)) {
                return;
            }
            checkAdminister(client, loc, "ChangeGroup");
            if (group != null && !server.access.groups.containsKey(group.getName())) {
                throw new CSInvalidGroupException("no such group: " + group.getName());
            }
            n.group = group == null ? null : group.getName();
        }
    }

    /**
     * CSNode.isReadable: masters always; nothing inside a private branch or workarea the user is not owner, group
     * member or ACL principal of; else the owner, a user holding a role on the node, or, for the root, stores and
     * branches, on some node below it.
     */
    public static boolean isReadable(CSClientImpl client, CSNode node) throws CSException {
        Server server = client.getServer();
        synchronized (server) {
            Location loc = locate(client, node);
            String user = client.getUserName();
            AccessModel.User u = server.access.getUser(user);
            if (u == null) {
                return false;
            }
            if (u.master) {
                return true;
            }
            if (!AccessLogic.privateAllows(loc, user)) {
                return false;
            }
            ModelNode n = loc.target();
            if ((n != null && user.equals(n.owner)) || !AccessLogic.rolesAt(loc, user).isEmpty()) {
                return true;
            }
            return loc.area == null && !AccessLogic.rolesIn(server.access, AccessLogic.subtree(loc), user).isEmpty();
        }
    }

    /** CSNode.isPrivate. */
    public static boolean isPrivate(CSClientImpl client, CSNode node) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            return loc.revision == null && loc.target().privateFlag;
        }
    }

    /** CSNode.setPrivate: master, owner or admin. */
    public static void setPrivate(CSClientImpl client, CSNode node, boolean flag) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            ModelNode n = changeable(loc);
            checkAdminister(client, loc, null);
            n.privateFlag = flag;
        }
    }

    /** CSNode.isPermissionsInherited. */
    public static boolean isPermissionsInherited(CSClientImpl client, CSNode node) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            return loc.revision != null || loc.target().inheritAcl;
        }
    }

    /** Throws CSAuthorizationException unless the user may change the node's ACL. */
    private static void checkAclChange(CSClientImpl client, Location loc) throws CSException {
        String user = client.getUserName();
        if (!canAdminister(loc, user) && !AccessLogic.permitted(loc, user, OP_FILE_PERMISSIONS)
            && !AccessLogic.permitted(loc, user, OP_BRANCH_PERMISSIONS)) {
            throw new CSAuthorizationException(user + " may not change the permissions of " + loc.vpath);
        }
    }

    /** CSNode.setPermissionsInherited: master, owner, admin, or the permission operations. */
    public static void setPermissionsInherited(CSClientImpl client, CSNode node, boolean flag) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            ModelNode n = changeable(loc);
            checkAclChange(client, loc);
            n.inheritAcl = flag;
        }
    }

    /** CSNode.isPermitted. */
    public static boolean isPermitted(CSClientImpl client, CSNode node, CSOperation operation) throws CSException {
        return operation != null && isPermitted(client, node, operation.getName());
    }

    /**
     * CSNode.isPermittedOnTask: isPermitted, or the user owns the task (or is master), the node is one of the task's
     * files (or a folder holding one) in the task's area, and the role a workarea owner holds grants the operation.
     */
    public static boolean isPermittedOnTask(CSClientImpl client, CSNode node, CSOperation operation, int taskId)
        throws CSException {
        if (isPermitted(client, node, operation)) {
            return true;
        }
        Server server = client.getServer();
        synchronized (server) {
            Location loc = locate(client, node);
            WorkflowModel.Task t = server.workflow.tasks.get(Integer.valueOf(taskId));
            AccessModel.User u = server.access.getUser(client.getUserName());
            AccessModel.Operation op = server.access.operations.get(operation.getName());
            if (t == null || u == null || op == null || t.area == null || loc.area == null || loc.relPath == null
                || !(u.master || u.name.equals(t.owner))) {
                return false;
            }
            if (!server.qualify(new CSVPath(t.area)).toString().equals(loc.area.vpath())) {
                return false;
            }
            boolean taskFile = false;
            for (String path : t.files) {
                taskFile |= path.equals(loc.relPath) || path.startsWith(loc.relPath + "/");
            }
            Set<String> ownerRole = new LinkedHashSet<String>();
            ownerRole.add(Roles.OWNER_ROLE);
            return taskFile && AccessLogic.applies(loc, op) && AccessLogic.grants(server.access, ownerRole, op.name);
        }
    }

    /**
     * CSNode.getPermissionInfo: one info per contributing node: the node's own entries (direct; always listed, with
     * the node's vpath) and, while the ACL is inherited, those of each node above it that has entries (inherited).
     */
    public static CSPermissionInfo[] getPermissionInfo(CSClientImpl client, CSNode node, boolean inherited,
                                                       boolean direct) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            List<CSPermissionInfo> out = new ArrayList<CSPermissionInfo>();
            List<AccessLogic.Link> chain = AccessLogic.effectiveChain(loc);
            ModelNode own = loc.target();
            if (direct) {
                List<ModelNode.AclEntry> entries = own == null ? new ArrayList<ModelNode.AclEntry>() : own.acl;
                out.add(new PermissionInfoImpl(node.getVPath(), entries(client, entries)));
            }
            if (inherited) {
                for (AccessLogic.Link l : chain) {
                    if (l.node != own && !l.node.acl.isEmpty()) {
                        out.add(new PermissionInfoImpl(new CSVPath(l.vpath), entries(client, l.node.acl)));
                    }
                }
            }
            return out.toArray(new CSPermissionInfo[out.size()]);
        }
    }

    private static CSPermissionEntry[] entries(CSClientImpl client, List<ModelNode.AclEntry> acl) {
        CSPermissionEntry[] out = new CSPermissionEntry[acl.size()];
        for (int i = 0; i < out.length; i++) {
            ModelNode.AclEntry e = acl.get(i);
            CSPrincipal p = e.isGroup ? group(client, e.principal) : user(client, e.principal);
            out[i] = new PermissionEntryImpl(p, new RoleImpl(client, e.role), e.kind);
        }
        return out;
    }

    /** The model entry for principal, role and kind; unknown principal or role → CSException subclasses. */
    private static ModelNode.AclEntry aclEntry(Server server, CSRole role, CSPrincipal principal, int kind)
        throws CSException {
        if (role == null || !server.access.roles.containsKey(role.getName())) {
            throw new CSObjectNotFoundException("no such role: " + (role == null ? null : role.getName()));
        }
        if (principal instanceof CSGroup) {
            if (!server.access.groups.containsKey(principal.getName())) {
                throw new CSInvalidGroupException("no such group: " + principal.getName());
            }
            return new ModelNode.AclEntry(principal.getName(), true, role.getName(), kind);
        }
        if (principal == null || server.access.getUser(principal.getName()) == null) {
            throw new CSInvalidUserException("no such user: " + (principal == null ? null : principal.getName()));
        }
        return new ModelNode.AclEntry(principal.getName(), false, role.getName(), kind);
    }

    /** CSNode.addPermissionEntry(role, principal, kind): adds the entry unless present. */
    public static void addPermissionEntry(CSClientImpl client, CSNode node, CSRole role, CSPrincipal principal,
                                          int kind) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            ModelNode n = changeable(loc);
            checkAclChange(client, loc);
            ModelNode.AclEntry e = aclEntry(client.getServer(), role, principal, kind);
            if (!n.acl.contains(e)) {
                n.acl.add(e);
            }
        }
    }

    /** CSNode.addPermissionEntry(entry). */
    public static void addPermissionEntry(CSClientImpl client, CSNode node, CSPermissionEntry entry)
        throws CSException {
        addPermissionEntry(client, node, entry.getRole(), entry.getPrincipal(), entry.getKind());
    }

    /** CSNode.removePermissionEntry: removes the entry with the same principal, role and kind (absent: ignored). */
    public static void removePermissionEntry(CSClientImpl client, CSNode node, CSPermissionEntry entry)
        throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            ModelNode n = changeable(loc);
            checkAclChange(client, loc);
            CSPrincipal p = entry.getPrincipal();
            n.acl.remove(new ModelNode.AclEntry(p.getName(), p instanceof CSGroup, entry.getRole().getName(),
                                                entry.getKind()));
        }
    }

    /** CSNode.getRoles(user): roles user holds on node (user null: the caller). */
    public static CSRole[] getRoles(CSClientImpl client, CSNode node, CSUser user) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            String name = user == null ? client.getUserName() : user.getName();
            return roleHandles(client, AccessLogic.rolesAt(loc, name));
        }
    }

    /** CSNode.getDelegableRoles: every role for a master or a holder of the admin role on node, else none. */
    public static CSRole[] getDelegableRoles(CSClientImpl client, CSNode node, CSUser user) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            String name = user == null ? client.getUserName() : user.getName();
            Set<String> roles = AccessLogic.rolesAt(loc, name);
            if (roles.contains(Roles.BRANCH_OWNER_ROLE) || roles.contains(Roles.MASTER_ROLE)) {
                return roleHandles(client, AccessLogic.allRoles(client.getServer().access));
            }
            return new CSRole[0];
        }
    }

    /**
     * CSNode.getUsersWithAnyRoles: the registered users holding any of the roles on node through ACL entries (groups
     * expanded) or ownership; master status alone does not count.
     */
    public static CSUser[] getUsersWithAnyRoles(CSClientImpl client, CSNode node, String[] roleNames)
        throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, node);
            List<CSUser> out = new ArrayList<CSUser>();
            for (AccessModel.User u : client.getServer().access.users.values()) {
                if (!u.isRegistered()) {
                    continue;
                }
                Set<String> roles = AccessLogic.grantedRolesAt(loc, u.name);
                for (int i = 0; roleNames != null && i < roleNames.length; i++) {
                    if (roles.contains(roleNames[i])) {
                        out.add(new UserImpl(client, u.name));
                        break;
                    }
                }
            }
            return out.toArray(new CSUser[out.size()]);
        }
    }

    // ---- CSFile members (file handles delegate here) ----

    /** CSFile.isPrivateToWorkarea. */
    public static boolean isPrivateToWorkarea(CSClientImpl client, CSFile file) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, file);
            return loc.entry != null && loc.entry.privateToWorkarea;
        }
    }

    /** CSFile.setPrivateToWorkarea: workarea files only, needs MarkPrivate / UnmarkPrivate. */
    public static void setPrivateToWorkarea(CSClientImpl client, CSFile file, boolean flag) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, file);
            changeable(loc);
            if (loc.entry == null || loc.area.type != Area.WORKAREA) {
                throw new CSReadOnlyFileSystemException("not a workarea file: " + loc.vpath);
            }
            String op = flag ? "MarkPrivate" : "UnmarkPrivate";
            if (!AccessLogic.permitted(loc, client.getUserName(), op)) {
                throw new CSAuthorizationException(client.getUserName() + " may not " + op + " on " + loc.vpath);
            }
            loc.entry.privateToWorkarea = flag;
        }
    }

    /** CSFile.getUnixPermissionMode (revisions: 0644). */
    public static int getUnixPermissionMode(CSClientImpl client, CSFile file) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, file);
            return loc.revision != null ? 0644 : loc.target().unixMode;
        }
    }

    /**
     * The node's data for a change of its file permissions (mode bits, ACEs): a workarea node, store not frozen, the
     * caller master, owner, admin or granted ModifyFileAndFolderPermissions. Marks an entry modified by the caller.
     */
    private static ModelNode permissionsChangeable(CSClientImpl client, Location loc) throws CSException {
        ModelNode n = changeable(loc);
        if (loc.area == null || loc.area.type != Area.WORKAREA) {
            throw new CSReadOnlyFileSystemException("not in a workarea: " + loc.vpath);
        }
        checkAdminister(client, loc, OP_FILE_PERMISSIONS);
        if (n instanceof Entry) {
            Entry e = (Entry) n;
            e.modified = true;
            e.attrModified = new Date();
            e.lastModifier = client.getUserName();
        }
        loc.area.lastModified = new Date();
        return n;
    }

    /** CSFile.setUnixPermissionMode. */
    public static void setUnixPermissionMode(CSClientImpl client, CSFile file, int mode) throws CSException {
        synchronized (client.getServer()) {
            permissionsChangeable(client, locate(client, file)).unixMode = mode;
        }
    }

    /**
     * CSFile.getWindowsACL: the explicit ACEs, then (while inheritance is on) the ACEs that parent folders and the area
     * apply to their children.
     */
    public static CSWindowsACL getWindowsACL(CSClientImpl client, CSFile file) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, file);
            List<CSWindowsACE> out = new ArrayList<CSWindowsACE>();
            ModelNode own = loc.target();
            if (own == null) {
                return new WindowsACLImpl(new CSWindowsACE[0], true);
            }
            for (ModelNode.Ace a : own.aces) {
                out.add(ace(client, a, false));
            }
            boolean inherit = own.inheritAces;
            if (loc.area != null) {
                for (AccessLogic.Link l : AccessLogic.chain(loc)) {
                    if (!inherit || !(l.node instanceof Entry || l.node instanceof Area)) {
                        break;
                    }
                    if (l.node == own) {
                        continue;
                    }
                    for (ModelNode.Ace a : l.node.aces) {
                        if (a.applyTo == 3) {
                            out.add(ace(client, a, true));
                        }
                    }
                    inherit = l.node.inheritAces;
                }
            }
            return new WindowsACLImpl(out.toArray(new CSWindowsACE[out.size()]), own.inheritAces);
        }
    }

    private static CSWindowsACE ace(CSClientImpl client, ModelNode.Ace a, boolean inherited) {
        CSPrincipal p = a.isGroup ? group(client, a.principal) : user(client, a.principal);
        return new WindowsACEImpl(p, a.permission, a.applyTo, inherited);
    }

    /** The model ACE for an SDK ACE (apply-to as given, else 3 for folders and areas, 0 for files). */
    private static ModelNode.Ace modelAce(Location loc, CSWindowsACE ace) {
        int applyTo = ace instanceof WindowsACEImpl ? ((WindowsACEImpl) ace).getApplyTo()
            : (loc.entry == null || loc.entry.kind == 2 ? 3 : 0);
        CSPrincipal p = ace.getPrincipal();
        return new ModelNode.Ace(p.getName(), p instanceof CSGroup, ace.getPermission(), applyTo);
    }

    /** CSFile.setWindowsACEs: the explicit ACEs become the given non-inherited ones. */
    public static void setWindowsACEs(CSClientImpl client, CSFile file, CSWindowsACE[] aces) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, file);
            ModelNode n = permissionsChangeable(client, loc);
            n.aces.clear();
            for (int i = 0; aces != null && i < aces.length; i++) {
                if (!aces[i].isInherited()) {
                    n.aces.add(modelAce(loc, aces[i]));
                }
            }
        }
    }

    /** CSFile.addWindowsACEs: appends explicit ACEs (an equal one is not added twice). */
    public static void addWindowsACEs(CSClientImpl client, CSFile file, CSWindowsACE[] aces) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, file);
            ModelNode n = permissionsChangeable(client, loc);
            for (int i = 0; aces != null && i < aces.length; i++) {
                ModelNode.Ace a = modelAce(loc, aces[i]);
                if (!n.aces.contains(a)) {
                    n.aces.add(a);
                }
            }
        }
    }

    /** CSFile.removeWindowsACEs: removes the explicit ACEs with the same principal and permission. */
    public static void removeWindowsACEs(CSClientImpl client, CSFile file, CSWindowsACE[] aces) throws CSException {
        synchronized (client.getServer()) {
            Location loc = locate(client, file);
            ModelNode n = permissionsChangeable(client, loc);
            for (int i = 0; aces != null && i < aces.length; i++) {
                CSPrincipal p = aces[i].getPrincipal();
                for (Iterator<ModelNode.Ace> it = n.aces.iterator(); it.hasNext();) {
                    ModelNode.Ace a = it.next();
                    if (a.principal.equals(p.getName()) && a.isGroup == (p instanceof CSGroup)
                        && a.permission == aces[i].getPermission()) {
                        it.remove();
                    }
                }
            }
        }
    }

    /** CSFile.enableWindowsACLInheritance. */
    public static void enableWindowsACLInheritance(CSClientImpl client, CSFile file) throws CSException {
        synchronized (client.getServer()) {
            permissionsChangeable(client, locate(client, file)).inheritAces = true;
        }
    }

    /** CSFile.disableWindowsACLInheritance: stops inheriting; copyInherited keeps the inherited ACEs as explicit. */
    public static void disableWindowsACLInheritance(CSClientImpl client, CSFile file, boolean copyInherited)
        throws CSException {
        synchronized (client.getServer()) {
            CSWindowsACE[] current = getWindowsACL(client, file).getACEs();
            Location loc = locate(client, file);
            ModelNode n = permissionsChangeable(client, loc);
            if (copyInherited) {
                for (CSWindowsACE a : current) {
                    ModelNode.Ace copy = modelAce(loc, a);
                    if (a.isInherited() && !n.aces.contains(copy)) {
                        n.aces.add(copy);
                    }
                }
            }
            n.inheritAces = false;
        }
    }

    // ---- principal removal ----

    /** Drops every ACL entry and ACE naming the principal (call inside synchronized (server)). */
    static void removePrincipalEverywhere(Server server, String name, boolean isGroup) {
        for (ModelNode n : AccessLogic.allNodes(server)) {
            for (Iterator<ModelNode.AclEntry> it = n.acl.iterator(); it.hasNext();) {
                ModelNode.AclEntry e = it.next();
                if (e.isGroup == isGroup && e.principal.equals(name)) {
                    it.remove();
                }
            }
            for (Iterator<ModelNode.Ace> it = n.aces.iterator(); it.hasNext();) {
                ModelNode.Ace a = it.next();
                if (a.isGroup == isGroup && a.principal.equals(name)) {
                    it.remove();
                }
            }
        }
    }

    // ---- population ----

    /**
     * Creates what a population element describes unless it exists: &lt;user&gt;, &lt;group&gt;, &lt;database&gt; or
     * &lt;role&gt; (${...} already replaced). Existing principals, databases and roles are
     * kept; missing members, directory entries and role operations are added.
     */
    public static void populate(CSClientImpl client, Element element) throws CSException {
        Server server = client.getServer();
        synchronized (server) {
            String kind = element.getName();
            String name = element.attributeValue("name");
            if (name == null || name.length() == 0) {
                throw new CSIllegalOpException("population: <" + kind + "> without a name");
            }
            if ("user".equals(kind)) {
                populateUser(server.access, element, name);
            } else if ("group".equals(kind)) {
                populateGroup(server.access, element, name);
            } else if ("database".equals(kind)) {
                populateDatabase(server.access, element, name);
            } else if ("role".equals(kind)) {
                populateRole(server.access, element, name);
            } else {
                throw new CSIllegalOpException("population: <" + kind + "> is not an access element");
            }
        }
    }

    private static void populateUser(AccessModel m, Element e, String name) throws CSException {
        AccessModel.User u = m.getUser(name);
        int kind = intAttribute(e, "kind", AccessModel.KIND_TS_USER);
        if (u != null && (u.isRegistered() || kind == AccessModel.KIND_OS_USER)) {
            return;
        }
        if (!PrincipalManagerImpl.isLegalName(name)) {
            throw new CSInvalidUserException("population: illegal user name '" + name + "'");
        }
        String database = e.attributeValue("database");
        String password = e.attributeValue("password");
        if (database != null) {
            AccessModel.Database db = m.databases.get(database);
            AccessModel.DbUser entry = db == null ? null : db.users.get(name);
            if (entry == null) {
                throw new CSInvalidUserException("population: no user " + name + " in user database " + database);
            }
            if (password == null) {
                password = entry.password;
            }
        }
        if (u == null) {
            u = m.addUser(new AccessModel.User(name, password, false));
        } else if (password != null) {
            u.password = password;
        }
        u.kind = kind;
        u.database = database;
        u.master = "true".equalsIgnoreCase(e.attributeValue("master"));
        u.fullName = e.attributeValue("fullName");
        u.description = e.attributeValue("description");
        u.email = e.attributeValue("email");
        u.preferredUI = e.attributeValue("preferredUI");
    }

    private static void populateGroup(AccessModel m, Element e, String name) throws CSException {
        AccessModel.Group g = m.groups.get(name);
        if (g == null) {
            if (!PrincipalManagerImpl.isLegalName(name)) {
                throw new CSInvalidGroupException("population: illegal group name '" + name + "'");
            }
            g = new AccessModel.Group(name);
            g.kind = intAttribute(e, "kind", AccessModel.KIND_TS_GROUP);
            g.fullName = e.attributeValue("fullName");
            g.description = e.attributeValue("description");
            m.addGroup(g);
        }
        for (Iterator it = e.elementIterator(); it.hasNext();) {
            Element child = (Element) it.next();
            String user = child.attributeValue("user");
            String sub = child.attributeValue("group");
            if ("member".equals(child.getName()) && user != null) {
                if (m.getUser(user) == null) {
                    LOGGER.warn("population: group " + name + ": unknown member user " + user + " skipped");
                } else {
                    g.users.add(user);
                }
            } else if ("member".equals(child.getName()) && sub != null) {
                if (!m.groups.containsKey(sub) || sub.equals(name)
                    || AccessLogic.memberGroups(m, sub, true).contains(name)) {
                    LOGGER.warn("population: group " + name + ": unknown or cyclic member group " + sub + " skipped");
                } else {
                    g.groups.add(sub);
                }
            } else if ("admin".equals(child.getName()) && user != null) {
                if (m.getUser(user) == null) {
                    LOGGER.warn("population: group " + name + ": unknown administrator " + user + " skipped");
                } else {
                    g.admins.add(user);
                }
            }
        }
    }

    private static void populateDatabase(AccessModel m, Element e, String name) {
        AccessModel.Database db = m.databases.get(name);
        if (db == null) {
            db = new AccessModel.Database(name);
            db.type = intAttribute(e, "type", 1);
            db.displayName = e.attributeValue("displayName");
            db.dnBase = e.attributeValue("dnBase");
            db.attrSyncName = e.attributeValue("attrSyncName");
            db.attrSyncValues = e.attributeValue("attrSyncValues");
            m.databases.put(name, db);
        }
        for (Iterator it = e.elementIterator("user"); it.hasNext();) {
            Element ue = (Element) it.next();
            String userName = ue.attributeValue("name");
            if (userName != null && !db.users.containsKey(userName)) {
                AccessModel.DbUser u = new AccessModel.DbUser(userName);
                u.fullName = ue.attributeValue("fullName");
                u.email = ue.attributeValue("email");
                u.password = ue.attributeValue("password");
                db.users.put(userName, u);
            }
        }
        for (Iterator it = e.elementIterator("group"); it.hasNext();) {
            Element ge = (Element) it.next();
            String groupName = ge.attributeValue("name");
            if (groupName == null) {
                continue;
            }
            AccessModel.DbGroup g = db.groups.get(groupName);
            if (g == null) {
                g = new AccessModel.DbGroup(groupName);
                db.groups.put(groupName, g);
            }
            for (Iterator mi = ge.elementIterator("member"); mi.hasNext();) {
                Element me = (Element) mi.next();
                if (me.attributeValue("user") != null) {
                    g.users.add(me.attributeValue("user"));
                } else if (me.attributeValue("group") != null) {
                    g.groups.add(me.attributeValue("group"));
                }
            }
        }
    }

    private static void populateRole(AccessModel m, Element e, String name) {
        AccessModel.Role role = m.roles.get(name);
        if (role == null) {
            role = new AccessModel.Role(name);
            m.roles.put(name, role);
        }
        if (e.attributeValue("lockingModel") != null) {
            role.lockingModel = intAttribute(e, "lockingModel", role.lockingModel);
        }
        for (Iterator it = e.elementIterator("operation"); it.hasNext();) {
            String op = ((Element) it.next()).attributeValue("name");
            if (op != null && m.operations.containsKey(op)) {
                role.operations.add(op);
            } else {
                LOGGER.warn("population: role " + name + ": unknown operation " + op + " skipped");
            }
        }
    }

    private static int intAttribute(Element e, String attribute, int defaultValue) {
        String value = e.attributeValue(attribute);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            LOGGER.warn("population: <" + e.getName() + " " + attribute + "=\"" + value + "\"> is not a number");
            return defaultValue;
        }
    }
}
