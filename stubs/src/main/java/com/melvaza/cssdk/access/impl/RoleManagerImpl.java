/*
 * Stand-in for the content server's client SDK (in-process stand-in): role, operation and category administration.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSOperationCategory;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIllegalOpException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * CSRoleManager of the in-process server: looks up roles, lists operations and categories (origin 1 built-in, 2
 * custom, 3 both), and lets a master create, update and remove custom categories and operations.
 */
public class RoleManagerImpl implements CSRoleManager {
    private final CSClientImpl client;

    /** The manager seen through client. */
    public RoleManagerImpl(CSClientImpl client) {
        this.client = client;
    }

    private Server server() {
        return client.getServer();
    }

    /** Role by name; CSObjectNotFoundException if unknown. */
    public CSRole lookupRole(String name) throws CSException {
        client.checkSession();
        synchronized (server()) {
            if (name == null || !server().access.roles.containsKey(name)) {
                throw new CSObjectNotFoundException("no such role: " + name);
            }
            return new RoleImpl(client, name);
        }
    }

    /** Every known operation (built-in and custom). */
    public CSOperation[] getAllOperations() throws CSException {
        return getOperations(AccessModel.ORIGIN_BUILT_IN | AccessModel.ORIGIN_CUSTOM);
    }

    /** Operations of an origin (1 built-in, 2 custom, 3 both). */
    public CSOperation[] getOperations(int origin) throws CSException {
        client.checkSession();
        synchronized (server()) {
            List<CSOperation> out = new ArrayList<CSOperation>();
            for (AccessModel.Operation op : server().access.operations.values()) {
                if ((op.origin & origin) != 0) {
                    out.add(new OperationImpl(client, op.name));
                }
            }
            return out.toArray(new CSOperation[out.size()]);
        }
    }

    /** Categories of an origin (1 built-in, 2 custom, 3 both). */
    public CSOperationCategory[] getOperationCategories(int origin) throws CSException {
        client.checkSession();
        synchronized (server()) {
            List<CSOperationCategory> out = new ArrayList<CSOperationCategory>();
            for (AccessModel.Category c : server().access.categories.values()) {
                if ((c.origin & origin) != 0) {
                    out.add(new CategoryImpl(client, c.name));
                }
            }
            return out.toArray(new CSOperationCategory[out.size()]);
        }
    }

    /**
     * Creates (or, if replace, updates) a custom category (master only); CSObjectAlreadyExistsException when the id is
     * taken by a built-in category, or by a custom one and replace is false.
     */
    public void createOperationCategory(String id, String displayName, String description, boolean replace)
        throws CSException {
        client.checkSession();
        AccessHooks.requireMaster(client, "create operation categories");
        synchronized (server()) {
            AccessModel m = server().access;
            if (!PrincipalManagerImpl.isLegalName(id)) {
                throw new CSIllegalOpException("illegal category id: '" + id + "'");
            }
            AccessModel.Category c = m.categories.get(id);
            if (c != null && (c.origin != AccessModel.ORIGIN_CUSTOM || !replace)) {
                throw new CSObjectAlreadyExistsException("operation category exists: " + id);
            }
            if (c == null) {
                c = new AccessModel.Category(id, AccessModel.ORIGIN_CUSTOM);
                m.categories.put(id, c);
            }
            c.displayName = displayName;
            c.description = description;
        }
    }

    /**
     * Creates (or, if replace, updates) a custom operation in an existing category (master only);
     * CSObjectNotFoundException for an unknown category, CSObjectAlreadyExistsException when the id is taken by a
     * built-in operation, or by a custom one and replace is false. The checks are kept as given.
     */
    public void createUserOperation(String id, String displayName, String description, String category,
                                    int typesMask, String[] requiredChecks, String[] roleBasedChecks,
                                    boolean replace) throws CSException {
        client.checkSession();
        AccessHooks.requireMaster(client, "create operations");
        synchronized (server()) {
            AccessModel m = server().access;
            if (!PrincipalManagerImpl.isLegalName(id)) {
                throw new CSIllegalOpException("illegal operation id: '" + id + "'");
            }
            if (category == null || !m.categories.containsKey(category)) {
                throw new CSObjectNotFoundException("no such operation category: " + category);
            }
            AccessModel.Operation op = m.operations.get(id);
            if (op != null && (op.origin != AccessModel.ORIGIN_CUSTOM || !replace)) {
                throw new CSObjectAlreadyExistsException("operation exists: " + id);
            }
            if (op == null) {
                op = new AccessModel.Operation(id, AccessModel.ORIGIN_CUSTOM);
                m.operations.put(id, op);
            }
            op.displayName = displayName;
            op.description = description;
            op.category = category;
            op.typesMask = typesMask;
            op.requiredChecks.clear();
            if (requiredChecks != null) {
                op.requiredChecks.addAll(Arrays.asList(requiredChecks));
            }
            op.roleBasedChecks.clear();
            if (roleBasedChecks != null) {
                op.roleBasedChecks.addAll(Arrays.asList(roleBasedChecks));
            }
        }
    }

    /** Deletes a custom operation and removes it from every role (master only). */
    public void removeUserOperation(String id) throws CSException {
        client.checkSession();
        AccessHooks.requireMaster(client, "remove operations");
        synchronized (server()) {
            AccessModel m = server().access;
            AccessModel.Operation op = m.operations.get(id);
            if (op == null) {
                throw new CSObjectNotFoundException("no such operation: " + id);
            }
            if (op.origin != AccessModel.ORIGIN_CUSTOM) {
                throw new CSIllegalOpException("built-in operation cannot be removed: " + id);
            }
            removeOperation(m, id);
        }
    }

    private static void removeOperation(AccessModel m, String id) {
        m.operations.remove(id);
        for (AccessModel.Role r : m.roles.values()) {
            r.operations.remove(id);
        }
    }

    /**
     * Deletes a custom category (master only), with its operations if removeOperations; CSIllegalOpException if it
     * still has operations and the flag is false.
     */
    public void removeOperationCategory(String id, boolean removeOperations) throws CSException {
        client.checkSession();
        AccessHooks.requireMaster(client, "remove operation categories");
        synchronized (server()) {
            AccessModel m = server().access;
            AccessModel.Category c = m.categories.get(id);
            if (c == null) {
                throw new CSObjectNotFoundException("no such operation category: " + id);
            }
            if (c.origin != AccessModel.ORIGIN_CUSTOM) {
                throw new CSIllegalOpException("built-in category cannot be removed: " + id);
            }
            List<String> ops = new ArrayList<String>();
            for (Iterator<AccessModel.Operation> it = m.operations.values().iterator(); it.hasNext();) {
                AccessModel.Operation op = it.next();
                if (id.equals(op.category)) {
                    ops.add(op.name);
                }
            }
            if (!ops.isEmpty() && !removeOperations) {
                throw new CSIllegalOpException("operation category " + id + " still has operations " + ops);
            }
            for (String op : ops) {
                removeOperation(m, op);
            }
            m.categories.remove(id);
        }
    }

    /** Builds an unsaved ACL entry (kind 1 = allow, 0 = deny). */
    public CSPermissionEntry createPermissionEntry(CSPrincipal principal, CSRole role, int kind) throws CSException {
        client.checkSession();
        return new PermissionEntryImpl(principal, role, kind);
    }
}
