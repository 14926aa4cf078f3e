/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSRole, named set of operations.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Named set of operations.
 */
public interface CSRole {
    /** Role name, e.g. "author", "editor", "admin", "master". */
    String getName();

    /** Operations the role grants. */
    CSOperation[] getOperations() throws CSException;

    /** Grants more operations to the role (persisted). */
    void addOperations(CSOperation[] operations) throws CSException;

    /**
     * Locking model the role imposes (same codes as CSBranch.getBranchLockModel); UI takes the lowest role value, then
     * the max with the branch model.
     */
    int getLockingModel() throws CSException;
}
