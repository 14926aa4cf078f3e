/*
 * Stand-in for the content server's client SDK (in-process stand-in): a role handle.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.Handle;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle of a role (key: the role name).
 */
public class RoleImpl extends Handle implements CSRole {
    /** Handle of the role named name, seen through client. */
    public RoleImpl(CSClientImpl client, String name) {
        super(client, name);
    }

    /** Roles form their own key space. */
    protected String domain() {
        return "role";
    }

    /** The role's model data; CSObjectNotFoundException when there is no such role. */
    private AccessModel.Role data() throws CSException {
        AccessModel.Role r = getServer().access.roles.get(getKey());
        if (r == null) {
            throw new CSObjectNotFoundException("no such role: " + getKey());
        }
        return r;
    }

    /** Role name, e.g. "author". */
    public String getName() {
        return getKey();
    }

    /** Operations the role grants. */
    public CSOperation[] getOperations() throws CSException {
        checkSession();
        synchronized (getServer()) {
            List<CSOperation> ops = new ArrayList<CSOperation>();
            for (String name : data().operations) {
                if (getServer().access.operations.containsKey(name)) {
                    ops.add(new OperationImpl(getClient(), name));
                }
            }
            return ops.toArray(new CSOperation[ops.size()]);
        }
    }

    /** Grants more operations to the role; the caller must be master, the operations must exist. */
    public void addOperations(CSOperation[] operations) throws CSException {
        checkSession();
        AccessHooks.requireMaster(getClient(), "change role " + getKey());
        synchronized (getServer()) {
            AccessModel.Role r = data();
            for (int i = 0; operations != null && i < operations.length; i++) {
                if (!getServer().access.operations.containsKey(operations[i].getName())) {
                    throw new CSObjectNotFoundException("no such operation: " + operations[i].getName());
                }
            }
            for (int i = 0; operations != null && i < operations.length; i++) {
                r.operations.add(operations[i].getName());
            }
        }
    }

    /** Locking model the role imposes (0 submit lock, 1 optional write lock, 2 mandatory write lock). */
    public int getLockingModel() throws CSException {
        checkSession();
        synchronized (getServer()) {
            return data().lockingModel;
        }
    }

    /** True while the role exists. */
    public boolean isValid() {
        synchronized (getServer()) {
            return getServer().access.roles.containsKey(getKey());
        }
    }
}
