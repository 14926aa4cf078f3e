/*
 * Stand-in for the content server's client SDK (in-process stand-in): entry points of the file-system side (node
 * lookup, submit, update, population) used by clients, the workflow side and population.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSUpdateResult;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.util.Map;

import org.dom4j.Element;

/**
 * Static entry points of the file-system side: CSClientImpl calls the client-level lookups, the workflow side calls
 * {@link #lookup}, {@link #submit} and {@link #update}, StorePopulation calls {@link #populate}.
 */
public final class FileSysHooks {
    /** Submit flag: submit even if staging is newer. */
    public static final int SUBMIT_OVERRIDE_CONFLICTS = 1;
    /** Submit flag: leave conflicting files out. */
    public static final int SUBMIT_SKIP_CONFLICTS = 2;
    /** Submit flag: leave files locked by others out. */
    public static final int SUBMIT_SKIP_LOCKED = 4;
    /** Submit flag: unlock the files after the submit. */
    public static final int SUBMIT_UNLOCK = 8;

    private FileSysHooks() {
    }

    /** CSClient.getRoot: the root handle (//server). */
    public static CSRoot root(CSClientImpl client) {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /**
     * Handle of any node by vpath (root, store, branch, placeholder, area, dir, file, hole, symlink, revision), of the
     * class matching its current kind; null if none; CSInvalidVPathException if malformed (= CSRoot.lookupByVPath).
     */
    public static CSNode lookup(CSClientImpl client, CSVPath vpath) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** CSClient.getFile. */
    public static CSFile getFile(CSClientImpl client, CSVPath vpath) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** CSClient.getBranch. */
    public static CSBranch getBranch(CSClientImpl client, CSVPath vpath, boolean validate) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** CSClient.getWorkarea. */
    public static CSWorkarea getWorkarea(CSClientImpl client, CSVPath vpath, boolean validate) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** CSClient.getStaging. */
    public static CSStaging getStaging(CSClientImpl client, CSVPath vpath, boolean validate) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** CSClient.getEdition. */
    public static CSEdition getEdition(CSClientImpl client, CSVPath vpath, boolean validate) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** CSClient.getStore. */
    public static CSStore getStore(CSClientImpl client, CSVPath vpath, boolean validate) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** CSClient.getExternalAsset. */
    public static CSAssociatable getExternalAsset(CSClientImpl client, String uai, int flags) throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /**
     * Submits paths of a workarea to its branch's staging as the client's user (cssdk.md 4.4 "submit"): unmodified
     * and private-to-workarea files are skipped; flags SUBMIT_*; fileComments (path text → comment, may be null) go
     * into the record entries. Returns the submit record, or null when nothing was submitted. CSConflictException when
     * a file conflicts (staging changed since the workarea copy) and neither override nor skip is set.
     */
    public static CSSubmitRecord submit(CSClientImpl client, CSVPath workarea, CSAreaRelativePath[] paths,
                                        String comment, Map<String, String> fileComments, int flags)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /**
     * Updates targetArea from sourceArea (null = the branch's staging) for paths (null/empty = all), as
     * CSWorkarea.update with overwriteFlag 0-3, plus: updateDeletes = propagate deletions (holes), acquireLocks = lock
     * the updated files for the client's user.
     */
    public static CSUpdateResult update(CSClientImpl client, CSVPath targetArea, CSAreaRelativePath[] paths,
                                        CSVPath sourceArea, int overwriteFlag, boolean updateDeletes,
                                        boolean acquireLocks) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /**
     * Creates what a &lt;store&gt; population element describes unless it exists: the store, its branches (with
     * staging, editions, workareas, dirs, files, locks, ACL entries through AccessHooks), format of cssdk.md 4.9;
     * ${...} already replaced.
     */
    public static void populate(CSClientImpl client, Element store) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }
}
