/*
 * Stand-in for the content server's client SDK (in-process stand-in): an ACL entry value.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;

/**
 * An ACL entry: principal, role and kind (1 allow, 0 deny). Made by CSRoleManager.createPermissionEntry (unsaved) or
 * read from a node's ACL.
 */
public class PermissionEntryImpl implements CSPermissionEntry {
    private final CSPrincipal principal;
    private final CSRole role;
    private final int kind;

    /** An entry. */
    public PermissionEntryImpl(CSPrincipal principal, CSRole role, int kind) {
        this.principal = principal;
        this.role = role;
        this.kind = kind;
    }

    /** User or group the entry is for. */
    public CSPrincipal getPrincipal() {
        return principal;
    }

    /** Role granted. */
    public CSRole getRole() {
        return role;
    }

    /** 1 allow, 0 deny. */
    public int getKind() {
        return kind;
    }

    /** "principal:role:kind". */
    public String toString() {
        return principal.getName() + ":" + role.getName() + ":" + kind;
    }
}
