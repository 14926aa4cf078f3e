/*
 * Stand-in for the content server's client SDK (in-process stand-in): a windows-style access control entry value.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSWindowsACE;

/**
 * A windows-style ACE: principal, permission bits and apply-to code (3 dir and children, 0 this object), kept as
 * given; inherited when read from a parent directory.
 */
public class WindowsACEImpl implements CSWindowsACE {
    private final CSPrincipal principal;
    private final int permission;
    private final int applyTo;
    private final boolean inherited;

    /** An ACE. */
    public WindowsACEImpl(CSPrincipal principal, int permission, int applyTo, boolean inherited) {
        this.principal = principal;
        this.permission = permission;
        this.applyTo = applyTo;
        this.inherited = inherited;
    }

    /** User or group of the ACE. */
    public CSPrincipal getPrincipal() {
        return principal;
    }

    /** Permission bits as given. */
    public int getPermission() {
        return permission;
    }

    /** Apply-to code as given (3 dir and children, 0 this object). */
    public int getApplyTo() {
        return applyTo;
    }

    /** True if inherited from a parent directory. */
    public boolean isInherited() {
        return inherited;
    }
}
