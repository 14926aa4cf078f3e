/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSWindowsACE, windows-style access control entry.
 */
package com.melvaza.cssdk.access;

/**
 * Windows-style access control entry.
 */
public interface CSWindowsACE {
    /** User or group of the ACE. */
    CSPrincipal getPrincipal();

    /** Permission bits (0 = deny all, 1 read, 2 write, 3 read+write, ...). */
    int getPermission();

    /** True if inherited from the parent directory. */
    boolean isInherited();
}
