/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSClient, one authenticated session; entry point
 * to everything.
 */
package com.melvaza.cssdk.common;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;
import java.util.Date;

/**
 * One authenticated session; entry point to everything.
 */
public interface CSClient {
    /** The authenticated user of this session. */
    CSUser getCurrentUser();

    /** Role name given at login ("" / null if none). */
    String getCurrentRole();

    /** Session context (session string, server name, locale). */
    CSContext getContext();

    /** When the session expires. */
    Date getExpirationDate();

    /** False after endSession or expiry. */
    boolean isValid();

    /** Invalidates the session string; later calls throw CSExpiredSessionException. */
    void endSession();

    /** Root of the file system (//server). */
    CSRoot getRoot();

    /**
     * File/dir/hole/symlink at a full vpath inside an area (the area vpath itself gives its root dir); null when
     * nothing is there.
     */
    CSFile getFile(CSVPath vpath) throws CSException;

    /** Branch object; validate=true => CSObjectNotFoundException if missing. */
    CSBranch getBranch(CSVPath vpath, boolean validate) throws CSException;

    /** Workarea object (same validate rule). */
    CSWorkarea getWorkarea(CSVPath vpath, boolean validate) throws CSException;

    /** Staging area of the branch in vpath. */
    CSStaging getStaging(CSVPath vpath, boolean validate) throws CSException;

    /** Edition object. */
    CSEdition getEdition(CSVPath vpath, boolean validate) throws CSException;

    /** Store object. */
    CSStore getStore(CSVPath vpath, boolean validate) throws CSException;

    /** External (non-file) asset by its unique asset id; CSObjectNotFoundException if unknown. */
    CSAssociatable getExternalAsset(String uai, int flags) throws CSException;

    /**
     * User handle; validate=true => null if unknown, else an invalid handle (isValid()==false).
     */
    CSUser getUser(String name, boolean validate) throws CSException;

    /** Group handle; validate=true => CSObjectNotFoundException if unknown, else an invalid handle. */
    CSGroup getGroup(String name, boolean validate) throws CSException;

    /** Role by name. */
    CSRole getRole(String name, boolean validate) throws CSException;

    /** Operation by id, e.g. "Edit". */
    CSOperation getOperation(String name, boolean validate) throws CSException;

    /** New unsaved ACE (applyTo 3 = dir+children, 0 = object only). */
    CSWindowsACE createWindowsACE(CSPrincipal principal, int permission, int applyTo) throws CSException;

    /** User/group administration facade. */
    CSPrincipalManager getPrincipalManager() throws CSException;

    /** Role/operation administration facade. */
    CSRoleManager getRoleManager() throws CSException;

    /** Workflow query facade. */
    CSWorkflowEngine getWorkflowEngine() throws CSException;

    /** Job by id; CSObjectNotFoundException if gone. */
    CSWorkflow getWorkflow(int id, boolean validate) throws CSException;

    /** Task by id; CSObjectNotFoundException if gone. */
    CSTask getTask(int id) throws CSException;
}
