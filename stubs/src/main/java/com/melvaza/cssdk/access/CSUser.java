/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUser, a user (TS, LDAP, database or OS user).
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSNameValuePair;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;

/**
 * A user (TS, LDAP, database or OS user).
 */
public interface CSUser extends CSPrincipal {
    /** Name without any DOMAIN\\ prefix. */
    String getShortName() throws CSException;

    /** Lower-cased short name used as a stable key. */
    String getNormalizedName() throws CSException;

    /** Stored e-mail (may be null). */
    String getEmailAddress() throws CSException;

    /** Updates e-mail. */
    void setEmailAddress(String email) throws CSException;

    /** Stored UI preference string, e.g. "ccpro_only"/"ccstd_only" (may be null). */
    String getPreferredUI() throws CSException;

    /** Updates UI preference. */
    void setPreferredUI(String preferredUI) throws CSException;

    /** True for a master (super) user. */
    boolean isMaster() throws CSException;

    /** Grants/revokes master status; caller must be master. */
    void setMaster(boolean master) throws CSException;

    /**
     * Roles this user holds on node (from the node ACL entries walking up to branch/store, plus master => all roles);
     * empty array if none.
     */
    CSRole[] getRoles(CSNode node) throws CSException;

    /**
     * Groups this user may administer (master: all TS groups; else groups listing him as administrator), CSGroup
     * elements.
     */
    CSIterator getAdministrableGroups() throws CSException;

    /** Same, filtered by a CSQuery XML, paged (max -1 = all); getTotalSize = unpaged count. */
    CSIterator getAdministrableGroups(String query, int offset, int max) throws CSException;

    /** Branches this user owns or holds an admin role on (master: all). */
    CSBranch[] getAdministrableBranches() throws CSException;

    /** Database the user comes from (null for TS/OS users). */
    CSUserDatabase getUserDatabase() throws CSException;

    /** Stored per-user properties; names null = all; missing names are skipped. */
    CSNameValuePair[] getProperties(String[] names) throws CSException;

    /** Upserts per-user properties. */
    void setProperties(CSNameValuePair[] pairs) throws CSException;

    /** Deletes per-user properties. */
    void removeProperties(String[] names) throws CSException;

    /** XML element <elementName name=.. fullName=.. email=../>. */
    org.dom4j.Element toElement(String elementName);
}
