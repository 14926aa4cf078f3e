/*
 * Stand-in for the content server's client SDK (in-process stand-in): the windows-style ACL of a file (a snapshot).
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.access.CSWindowsACL;

/**
 * The windows-style ACL of a file as read: explicit ACEs first, then the inherited ones, and the inheritance flag.
 */
public class WindowsACLImpl implements CSWindowsACL {
    private final CSWindowsACE[] aces;
    private final boolean inheritanceEnabled;

    /** An ACL snapshot. */
    public WindowsACLImpl(CSWindowsACE[] aces, boolean inheritanceEnabled) {
        this.aces = aces;
        this.inheritanceEnabled = inheritanceEnabled;
    }

    /** Explicit and inherited entries, explicit first. */
    public CSWindowsACE[] getACEs() {
        return aces.clone();
    }

    /** Whether the file inherits ACEs from its parent. */
    public boolean isInheritanceEnabled() {
        return inheritanceEnabled;
    }
}
