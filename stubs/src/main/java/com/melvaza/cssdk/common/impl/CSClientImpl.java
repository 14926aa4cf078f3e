/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSClientImpl, the concrete CSClient class of
 * the in-process server.
 */
package com.melvaza.cssdk.common.impl;

import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSContext;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.impl.FileSysHooks;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.Session;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;
import com.melvaza.cssdk.workflow.impl.WorkflowHooks;

import java.util.Date;
import java.util.Locale;

/**
 * The concrete CSClient: one session of the in-process server seen with one locale. Its user is the caller of every
 * permission check made through the handles it hands out.
 */
public class CSClientImpl implements CSClient {
    private final Server server;
    private final Session session;
    private final Locale locale;
    private final String appContext;
    private final CSContextImpl context;
    private final RuntimeContext internalContext;

    /** A client of server on session. */
    public CSClientImpl(Server server, Session session, Locale locale, String appContext) {
        this.server = server;
        this.session = session;
        this.locale = locale;
        this.appContext = appContext;
        this.context = new CSContextImpl(this);
        this.internalContext = new RuntimeContext(new RuntimeFileSys(), context);
    }

    /** The server. */
    public Server getServer() {
        return server;
    }

    /** The session. */
    public Session getSession() {
        return session;
    }

    /** Name of the signed-in user. */
    public String getUserName() {
        return session.user;
    }

    /** Locale given when the client was made. */
    public Locale getLocale() {
        return locale;
    }

    /** Application context given when the client was made. */
    public String getAppContext() {
        return appContext;
    }

    /** Throws CSExpiredSessionException when the session has ended or expired. */
    public void checkSession() throws CSException {
        if (!session.isActive()) {
            throw new CSExpiredSessionException("session expired or ended");
        }
    }

    /** Internal handles used to build CSBranchImpl directly. */
    public RuntimeContext getInternalContext() {
        return internalContext;
    }

    /** The authenticated user of this session. */
    public CSUser getCurrentUser() {
        return AccessHooks.user(this, session.user);
    }

    /** Role name given at login ("" / null if none). */
    public String getCurrentRole() {
        return session.role;
    }

    /** Session context (session string, server name, locale). */
    public CSContext getContext() {
        return context;
    }

    /** When the session expires. */
    public Date getExpirationDate() {
        return new Date(session.expires.getTime());
    }

    /** False after endSession or expiry. */
    public boolean isValid() {
        return session.isActive();
    }

    /** Invalidates the session string; later calls throw CSExpiredSessionException. */
    public void endSession() {
        session.end();
    }

    /** Root of the file system (//server). */
    public CSRoot getRoot() {
        return FileSysHooks.root(this);
    }

    /**
     * File/dir/hole/symlink at a full vpath inside an area (the area vpath itself gives its root dir); null when
     * nothing is there.
     */
    public CSFile getFile(CSVPath vpath) throws CSException {
        checkSession();
        return FileSysHooks.getFile(this, vpath);
    }

    /** Branch object; validate=true => CSObjectNotFoundException if missing. */
    public CSBranch getBranch(CSVPath vpath, boolean validate) throws CSException {
        checkSession();
        return FileSysHooks.getBranch(this, vpath, validate);
    }

    /** Workarea object (same validate rule). */
    public CSWorkarea getWorkarea(CSVPath vpath, boolean validate) throws CSException {
        checkSession();
        return FileSysHooks.getWorkarea(this, vpath, validate);
    }

    /** Staging area of the branch in vpath. */
    public CSStaging getStaging(CSVPath vpath, boolean validate) throws CSException {
        checkSession();
        return FileSysHooks.getStaging(this, vpath, validate);
    }

    /** Edition object. */
    public CSEdition getEdition(CSVPath vpath, boolean validate) throws CSException {
        checkSession();
        return FileSysHooks.getEdition(this, vpath, validate);
    }

    /** Store object. */
    public CSStore getStore(CSVPath vpath, boolean validate) throws CSException {
        checkSession();
        return FileSysHooks.getStore(this, vpath, validate);
    }

    /** External (non-file) asset by its unique asset id; CSObjectNotFoundException if unknown. */
    public CSAssociatable getExternalAsset(String uai, int flags) throws CSException {
        checkSession();
        return FileSysHooks.getExternalAsset(this, uai, flags);
    }

    /**
     * User handle; validate=true => null if unknown, else an invalid handle (isValid()==false).
     */
    public CSUser getUser(String name, boolean validate) throws CSException {
        checkSession();
        return AccessHooks.getUser(this, name, validate);
    }

    /** Group handle; validate=true => CSObjectNotFoundException if unknown, else an invalid handle. */
    public CSGroup getGroup(String name, boolean validate) throws CSException {
        checkSession();
        return AccessHooks.getGroup(this, name, validate);
    }

    /** Role by name. */
    public CSRole getRole(String name, boolean validate) throws CSException {
        checkSession();
        return AccessHooks.getRole(this, name, validate);
    }

    /** Operation by id, e.g. "Edit". */
    public CSOperation getOperation(String name, boolean validate) throws CSException {
        checkSession();
        return AccessHooks.getOperation(this, name, validate);
    }

    /** New unsaved ACE (applyTo 3 = dir+children, 0 = object only). */
    public CSWindowsACE createWindowsACE(CSPrincipal principal, int permission, int applyTo) throws CSException {
        checkSession();
        return AccessHooks.createWindowsACE(this, principal, permission, applyTo);
    }

    /** User/group administration facade. */
    public CSPrincipalManager getPrincipalManager() throws CSException {
        checkSession();
        return AccessHooks.getPrincipalManager(this);
    }

    /** Role/operation administration facade. */
    public CSRoleManager getRoleManager() throws CSException {
        checkSession();
        return AccessHooks.getRoleManager(this);
    }

    /** Workflow query facade. */
    public CSWorkflowEngine getWorkflowEngine() throws CSException {
        checkSession();
        return WorkflowHooks.getWorkflowEngine(this);
    }

    /** Job by id; CSObjectNotFoundException if gone. */
    public CSWorkflow getWorkflow(int id, boolean validate) throws CSException {
        checkSession();
        return WorkflowHooks.getWorkflow(this, id, validate);
    }

    /** Task by id; CSObjectNotFoundException if gone. */
    public CSTask getTask(int id) throws CSException {
        checkSession();
        return WorkflowHooks.getTask(this, id);
    }
}
