/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSRoleManager, role/operation administration.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Role/operation administration.
 */
public interface CSRoleManager {
    /** Role by name; CSObjectNotFoundException if unknown. */
    CSRole lookupRole(String name) throws CSException;

    /** Every known operation (built-in and custom). */
    CSOperation[] getAllOperations() throws CSException;

    /** Operations of an origin (1 built-in, 2 custom, 3 both). */
    CSOperation[] getOperations(int origin) throws CSException;

    /** Categories of an origin (same codes). */
    CSOperationCategory[] getOperationCategories(int origin) throws CSException;

    /** Creates (or, if replace, updates) a custom category. */
    void createOperationCategory(String id, String displayName, String description, boolean replace) throws CSException;

    /** Creates/updates a custom operation in an existing category. */
    void createUserOperation(String id, String displayName, String description, String category, int typesMask,
            String[] requiredChecks, String[] roleBasedChecks, boolean replace)
        throws CSException;

    /** Deletes a custom operation and removes it from every role. */
    void removeUserOperation(String id) throws CSException;

    /**
     * Deletes a custom category (and its operations if flag); CSIllegalOpException if it still has operations and flag
     * false.
     */
    void removeOperationCategory(String id, boolean removeOperations) throws CSException;

    /** Builds an unsaved ACL entry (kind 1 = allow). */
    CSPermissionEntry createPermissionEntry(CSPrincipal principal, CSRole role, int kind) throws CSException;
}
