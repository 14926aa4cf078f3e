/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSPermissionEntry, ACL entry: principal + role +
 * kind.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * ACL entry: principal + role + kind.
 */
public interface CSPermissionEntry {
    /** User or group the entry is for. */
    CSPrincipal getPrincipal() throws CSException;

    /** Role granted. */
    CSRole getRole() throws CSException;

    /** Entry kind (1 = allow/grant; 0 = deny). */
    int getKind() throws CSException;
}
