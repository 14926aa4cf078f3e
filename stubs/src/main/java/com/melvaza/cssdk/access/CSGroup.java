/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSGroup, a group of users and groups with
 * administrators.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;

/**
 * A group of users and groups with administrators.
 */
public interface CSGroup extends CSPrincipal {
    /** Member users (through subgroups if recurse), CSUser elements. */
    CSIterator getUsers(boolean recurse) throws CSException;

    /** Member subgroups (transitively if recurse), CSGroup elements. */
    CSIterator getGroups(boolean recurse) throws CSException;

    /** CSUser elements allowed to manage the group. */
    CSIterator getAdministrators() throws CSException;

    /** Number of users (plus subgroups if countGroups). */
    int getMemberCount(boolean recurse, boolean countGroups) throws CSException;

    /** Adds members; duplicates ignored. */
    void addUsers(CSUser[] users) throws CSException;

    /** Removes members; absent ones ignored. */
    void removeUsers(CSUser[] users) throws CSException;

    /** Adds subgroups; CSIllegalOpException on a cycle. */
    void addGroups(CSGroup[] groups) throws CSException;

    /** Removes subgroups. */
    void removeGroups(CSGroup[] groups) throws CSException;

    /** Adds group administrators. */
    void addAdministrators(CSUser[] users) throws CSException;

    /** Removes group administrators. */
    void removeAdministrators(CSUser[] users) throws CSException;
}
