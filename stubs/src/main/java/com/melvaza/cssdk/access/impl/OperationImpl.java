/*
 * Stand-in for the content server's client SDK (in-process stand-in): an operation handle.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSOperationCategory;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.Handle;

/**
 * Handle of an operation (key: the operation id).
 */
public class OperationImpl extends Handle implements CSOperation {
    /** Handle of the operation with that id, seen through client. */
    public OperationImpl(CSClientImpl client, String name) {
        super(client, name);
    }

    /** Operations form their own key space. */
    protected String domain() {
        return "operation";
    }

    /** The operation's model data; CSObjectNotFoundException when there is no such operation. */
    private AccessModel.Operation data() throws CSException {
        checkSession();
        AccessModel.Operation op = getServer().access.operations.get(getKey());
        if (op == null) {
            throw new CSObjectNotFoundException("no such operation: " + getKey());
        }
        return op;
    }

    /** Operation id, e.g. "Edit". */
    public String getName() {
        return getKey();
    }

    /** Category the operation belongs to. */
    public CSOperationCategory getCategory() throws CSException {
        synchronized (getServer()) {
            return new CategoryImpl(getClient(), data().category);
        }
    }

    /** Object types the operation applies to (bits of Roles: 1 global ... 4096 task). */
    public int getTypesMask() throws CSException {
        synchronized (getServer()) {
            return data().typesMask;
        }
    }

    /** True while the operation exists. */
    public boolean isValid() {
        synchronized (getServer()) {
            return getServer().access.operations.containsKey(getKey());
        }
    }
}
