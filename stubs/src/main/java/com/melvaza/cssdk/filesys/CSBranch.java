/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSBranch, branch: staging + editions + workareas
 * + sub-branches.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import java.util.Date;

/**
 * Branch: staging + editions + workareas + sub-branches.
 */
public interface CSBranch extends CSNode {
    /** Branch name (last segment). */
    String getName() throws CSException;

    /** Updates description. */
    void setDescription(String description) throws CSException;

    /** Creation time. */
    Date getCreationDate() throws CSException;

    /** Last submit/publish. */
    Date getLastModificationDate() throws CSException;

    /** Store containing the branch. */
    CSStore getStore() throws CSException;

    /** The staging area. */
    CSStaging getStaging() throws CSException;

    /** Child branches. */
    CSBranch[] getSubBranches() throws CSException;

    /** Workareas readable by the caller. */
    CSWorkarea[] getWorkareas() throws CSException;

    /** Workareas (owner null = any) matching CSQuery XML (permission selectors evaluated for the caller), paged. */
    CSIterator getWorkareas(CSUser owner, String query, int offset, int max) throws CSException;

    /** Workareas owned by user or shared with a group of his (recurse = sub-branches too). */
    CSWorkarea[] getWorkareasForUser(CSUser user, boolean recurse) throws CSException;

    /** Editions in publish order (max <= 0 = all). */
    CSEdition[] getEditions(boolean latestFirst, boolean publishedOnly, int max) throws CSException;

    /** Newest edition (initial edition "INITIAL" always exists). */
    CSEdition getLastEdition() throws CSException;

    /** The <branch>/WORKAREA container node (kind 16). */
    CSPlaceHolder getWorkareaPlaceHolder() throws CSException;

    /** The <branch>/EDITION container node (kind 14). */
    CSPlaceHolder getEditionPlaceHolder() throws CSException;

    /** 0 submit locking (lock taken on submit), 1 optional write lock, 2 mandatory write lock (lock before edit). */
    int getBranchLockModel() throws CSException;

    /** The locked copy of path in any workarea of this branch, or null. */
    CSFile getLockedFile(CSAreaRelativePath path) throws CSException;

    /** Locked files in all workareas of the branch, paged. */
    CSIterator getLockedFiles(String query, int offset, int max) throws CSException;

    /** New workarea seeded from baseEdition; CSObjectAlreadyExistsException. */
    CSWorkarea createWorkarea(String name, CSUser owner, CSGroup group, String description, CSEdition baseEdition)
        throws CSException;

    /** New child branch whose staging and INITIAL edition copy baseEdition. */
    CSBranch createSubBranch(String name, CSUser owner, CSGroup group, String description, CSEdition baseEdition,
            int branchLockModel)
        throws CSException;

    /** Snapshot of staging as a new edition; CSTrivialPublishException if nothing changed and !force. */
    CSEdition publishEdition(String name, String description, boolean force) throws CSException;

    /** Renames the branch. */
    void rename(String newName) throws CSException;

    /** Deletes branch and everything below. */
    void delete() throws CSException;
}
