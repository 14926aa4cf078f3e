/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSBranchImpl, concrete CSBranch built from raw
 * data (the branch handle).
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPermissionInfo;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.common.impl.CSContextImpl;
import com.melvaza.cssdk.common.impl.RuntimeContext;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.pvt.CSBranchData;
import java.util.Date;

/**
 * The branch handle (concrete CSBranch; also built from raw data by the UI).
 */
public class CSBranchImpl extends NodeImpl implements CSBranch {
    /** Internal: wraps raw branch data (its vpath) as a CSBranch of the client owning context. */
    public CSBranchImpl(RuntimeContext context, CSBranchData data) {
        this(((CSContextImpl) context.csContext).getClient(), new CSVPath(data.getBranchVPath()));
    }

    /** Handle of the branch at vpath, seen through client. */
    public CSBranchImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** Branch name (last segment). */
    public String getName() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Updates description. */
    public void setDescription(String description) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Creation time. */
    public Date getCreationDate() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Last submit/publish. */
    public Date getLastModificationDate() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Store containing the branch. */
    public CSStore getStore() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** The staging area. */
    public CSStaging getStaging() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Child branches. */
    public CSBranch[] getSubBranches() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Workareas readable by the caller. */
    public CSWorkarea[] getWorkareas() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Workareas (owner null = any) matching CSQuery XML (permission selectors evaluated for the caller), paged. */
    public CSIterator getWorkareas(CSUser owner, String query, int offset, int max) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Workareas owned by user or shared with a group of his (recurse = sub-branches too). */
    public CSWorkarea[] getWorkareasForUser(CSUser user, boolean recurse) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Editions in publish order (max <= 0 = all). */
    public CSEdition[] getEditions(boolean latestFirst, boolean publishedOnly, int max) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Newest edition (initial edition "INITIAL" always exists). */
    public CSEdition getLastEdition() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** The <branch>/WORKAREA container node (kind 16). */
    public CSPlaceHolder getWorkareaPlaceHolder() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** The <branch>/EDITION container node (kind 14). */
    public CSPlaceHolder getEditionPlaceHolder() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** 0 submit locking (lock taken on submit), 1 optional write lock, 2 mandatory write lock (lock before edit). */
    public int getBranchLockModel() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** The locked copy of path in any workarea of this branch, or null. */
    public CSFile getLockedFile(CSAreaRelativePath path) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Locked files in all workareas of the branch, paged. */
    public CSIterator getLockedFiles(String query, int offset, int max) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** New workarea seeded from baseEdition; CSObjectAlreadyExistsException. */
    public CSWorkarea createWorkarea(String name, CSUser owner, CSGroup group, String description,
            CSEdition baseEdition)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** New child branch whose staging and INITIAL edition copy baseEdition. */
    public CSBranch createSubBranch(String name, CSUser owner, CSGroup group, String description,
            CSEdition baseEdition, int branchLockModel)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Snapshot of staging as a new edition; CSTrivialPublishException if nothing changed and !force. */
    public CSEdition publishEdition(String name, String description, boolean force) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Renames the branch. */
    public void rename(String newName) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Deletes branch and everything below. */
    public void delete() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }
}
