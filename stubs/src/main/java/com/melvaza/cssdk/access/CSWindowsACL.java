/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSWindowsACL, windows-style ACL of a file.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Windows-style ACL of a file.
 */
public interface CSWindowsACL {
    /** Explicit and inherited entries, explicit first. */
    CSWindowsACE[] getACEs() throws CSException;

    /** Whether the node inherits ACEs from its parent. */
    boolean isInheritanceEnabled() throws CSException;
}
