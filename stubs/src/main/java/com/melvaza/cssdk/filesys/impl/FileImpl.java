/*
 * Stand-in for the content server's client SDK (in-process stand-in): base of the file-like node handles (simple files,
 * dirs, holes, symlinks).
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPermissionInfo;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.access.CSWindowsACL;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileStatus;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.impl.WorkflowHooks;
import java.util.Date;

/**
 * Base of the file-like node handles (simple files and XML kinds, dirs, holes, symlinks). The access members delegate
 * to AccessHooks (WP3), getRelatedTaskIds to WorkflowHooks (WP4).
 */
public abstract class FileImpl extends NodeImpl implements CSFile {
    /** Handle of the file-like node at vpath, seen through client. */
    protected FileImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** Last path segment. */
    public String getName() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Area (workarea/staging/edition) containing the file. */
    public CSArea getArea() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Caller may modify (in a workarea, not locked by someone else, ACL). */
    public boolean isWritable() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** A lock is held on the file (in this area, or branch-wide lock). */
    public boolean isLocked() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Lock holder or null. */
    public CSUser getLockOwner() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Workarea that holds the lock, or null. */
    public CSArea getLockArea() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Vpath of that workarea, or null. */
    public CSVPath getLockAreaVPath() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Comment given when locking. */
    public String getLockComment() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** When the lock was taken. */
    public Date getLockCreationDate() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Locks for the caller in this workarea; CSFileAlreadyLockedException if held by another. */
    public void lock(String comment) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Releases; CSFileNotLockedException if not locked; needs lock owner or master. */
    public void unlock() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Workarea copy differs from the staging copy (or is new). */
    public boolean isModified() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Flag: file stays private to the workarea (not offered for submit). */
    public boolean isPrivateToWorkarea() throws CSException {
        return AccessHooks.isPrivateToWorkarea(getClient(), this);
    }

    /** Sets the flag. */
    public void setPrivateToWorkarea(boolean flag) throws CSException {
        AccessHooks.setPrivateToWorkarea(getClient(), this, flag);
    }

    /** User of the last content/attribute change. */
    public CSUser getLastModifier() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Last content change. */
    public Date getContentModificationDate() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Last attribute change. */
    public Date getAttributeModificationDate() throws CSException {
        throw new UnsupportedOperationException("TODO WP1");
    }

    /** Revision counter on its branch (0 = never submitted). */
    public long getRevisionNumber() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** "<branch path>/<revision>" label, e.g. "/main/3". */
    public String getRevisionString() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Branch where this revision was made. */
    public CSBranch getRevisionBranch() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Submit that produced this revision (null if none). */
    public CSSubmitRecord getSubmitRecord() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /**
     * Revisions newest first; [0] is the current one (this file); each has its own vpath that lookupByVPath resolves.
     */
    public CSFile[] getFileRevisionHistory(int max) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Previous revision(s) (for a hole: the deleted file). */
    public CSFileStatus[] getPredecessors() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Replaces workarea content/attrs with those of an older revision. */
    public void revert(CSFile revision) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Copies into the same workarea; CSObjectAlreadyExistsException unless overwrite. */
    public void copy(CSAreaRelativePath target, boolean overwrite) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Moves within the workarea (leaves a hole at the old path if submitted). */
    public void move(CSAreaRelativePath target, boolean overwrite) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Renames in place; CSOverwriteFailedException if target exists and !overwrite. */
    public void rename(String newName, boolean overwrite) throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Deletes (submitted files leave a hole). */
    public void delete() throws CSException {
        throw new UnsupportedOperationException("TODO WP2");
    }

    /** Ids of active tasks the file is attached to. */
    public int[] getRelatedTaskIds() throws CSException {
        return WorkflowHooks.getRelatedTaskIds(getClient(), this);
    }

    /** Unix mode bits, e.g. 0644. */
    public int getUnixPermissionMode() throws CSException {
        return AccessHooks.getUnixPermissionMode(getClient(), this);
    }

    /** Sets mode bits. */
    public void setUnixPermissionMode(int mode) throws CSException {
        AccessHooks.setUnixPermissionMode(getClient(), this, mode);
    }

    /** Windows-style ACL. */
    public CSWindowsACL getWindowsACL() throws CSException {
        return AccessHooks.getWindowsACL(getClient(), this);
    }

    /** Replaces explicit ACEs. */
    public void setWindowsACEs(CSWindowsACE[] aces) throws CSException {
        AccessHooks.setWindowsACEs(getClient(), this, aces);
    }

    /** Adds explicit ACEs. */
    public void addWindowsACEs(CSWindowsACE[] aces) throws CSException {
        AccessHooks.addWindowsACEs(getClient(), this, aces);
    }

    /** Removes matching explicit ACEs. */
    public void removeWindowsACEs(CSWindowsACE[] aces) throws CSException {
        AccessHooks.removeWindowsACEs(getClient(), this, aces);
    }

    /** Inherit parent ACEs again. */
    public void enableWindowsACLInheritance() throws CSException {
        AccessHooks.enableWindowsACLInheritance(getClient(), this);
    }

    /** Stop inheriting; optionally copy inherited ACEs as explicit. */
    public void disableWindowsACLInheritance(boolean copyInherited) throws CSException {
        AccessHooks.disableWindowsACLInheritance(getClient(), this, copyInherited);
    }

    /** Drop any cached state so the next read sees the store (no-op in-process). */
    public void invalidateCache() {
        // nothing cached: every call reads the store
    }
}
