/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSPrincipalManager, user/group administration.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSErrorRecord;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;

/**
 * User/group administration.
 */
public interface CSPrincipalManager {
    /** True when the caller may edit user attributes (master). */
    boolean canModifyUserAttributes() throws CSException;

    /**
     * Registers a user; CSObjectAlreadyExistsException if known, CSAuthorizationException if caller not master,
     * CSInvalidUserException for an empty/illegal name.
     */
    void createTSUser(String name, int kind, String password, String fullName, String description, String email,
            String preferredUI, boolean master)
        throws CSException;

    /** Builds an unsaved user description (no store change). */
    CSNewUser makeCSNewUser(String name, String fullName, String password, String email, String preferredUI,
            boolean master, int kind, String databaseName)
        throws CSException;

    /**
     * Registers several users; returns one CSErrorRecord per input user, same order (0 ok, 17 exists, 1 other failure).
     */
    CSErrorRecord[] createTSUsers(CSNewUser[] users) throws CSException;

    /** Creates a group; CSObjectAlreadyExistsException if the name is taken. */
    void createTSGroup(String name, CSUser[] users, CSGroup[] groups, CSUser[] administrators, String fullName,
            String description)
        throws CSException;

    /** Configured user databases whose type bit is in typeMask (1 LDAP, 2 other, 3 both). */
    CSUserDatabase[] searchDatabases(int typeMask) throws CSException;

    /**
     * Users whose kind & kindMask != 0 matching the CSQuery XML (principal attributes), ordered as the query says,
     * paged; CSUser elements.
     */
    CSIterator searchUsers(int kindMask, String query, int offset, int max) throws CSException;

    /**
     * Directory users of the given databases whose name matches the plain pattern query (* wildcard); CSNewUser
     * elements.
     */
    CSIterator searchUsers(CSUserDatabase[] databases, String query, int offset, int max) throws CSException;

    /** Groups of kind (0 = TS groups, 1 = OS groups) matching the CSQuery XML, paged; CSGroup elements. */
    CSIterator searchGroups(int kind, String query, int offset, int max) throws CSException;

    /** Resolves an LDAP group by URL/DN; CSObjectNotFoundException if unknown. */
    CSLDAPGroup makeCSLDAPGroup(CSLDAPDatabase database, String ldapUrl) throws CSException;
}
