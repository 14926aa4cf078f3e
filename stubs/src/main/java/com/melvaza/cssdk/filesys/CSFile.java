/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSFile, file-like node inside an area (simple
 * file, dir, hole, symlink).
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.access.CSWindowsACL;
import com.melvaza.cssdk.common.CSCacheableObject;
import com.melvaza.cssdk.common.CSException;
import java.util.Date;

/**
 * File-like node inside an area (simple file, dir, hole, symlink).
 */
public interface CSFile extends CSNode, CSCacheableObject {
    /** Last path segment. */
    String getName() throws CSException;

    /** Area (workarea/staging/edition) containing the file. */
    CSArea getArea() throws CSException;

    /** Caller may modify (in a workarea, not locked by someone else, ACL). */
    boolean isWritable() throws CSException;

    /** A lock is held on the file (in this area, or branch-wide lock). */
    boolean isLocked() throws CSException;

    /** Lock holder or null. */
    CSUser getLockOwner() throws CSException;

    /** Workarea that holds the lock, or null. */
    CSArea getLockArea() throws CSException;

    /** Vpath of that workarea, or null. */
    CSVPath getLockAreaVPath() throws CSException;

    /** Comment given when locking. */
    String getLockComment() throws CSException;

    /** When the lock was taken. */
    Date getLockCreationDate() throws CSException;

    /** Locks for the caller in this workarea; CSFileAlreadyLockedException if held by another. */
    void lock(String comment) throws CSException;

    /** Releases; CSFileNotLockedException if not locked; needs lock owner or master. */
    void unlock() throws CSException;

    /** Workarea copy differs from the staging copy (or is new). */
    boolean isModified() throws CSException;

    /** Flag: file stays private to the workarea (not offered for submit). */
    boolean isPrivateToWorkarea() throws CSException;

    /** Sets the flag. */
    void setPrivateToWorkarea(boolean flag) throws CSException;

    /** User of the last content/attribute change. */
    CSUser getLastModifier() throws CSException;

    /** Last content change. */
    Date getContentModificationDate() throws CSException;

    /** Last attribute change. */
    Date getAttributeModificationDate() throws CSException;

    /** Revision counter on its branch (0 = never submitted). */
    long getRevisionNumber() throws CSException;

    /** "<branch path>/<revision>" label, e.g. "/main/3". */
    String getRevisionString() throws CSException;

    /** Branch where this revision was made. */
    CSBranch getRevisionBranch() throws CSException;

    /** Submit that produced this revision (null if none). */
    CSSubmitRecord getSubmitRecord() throws CSException;

    /**
     * Revisions newest first; [0] is the current one (this file); each has its own vpath that lookupByVPath resolves.
     */
    CSFile[] getFileRevisionHistory(int max) throws CSException;

    /** Previous revision(s) (for a hole: the deleted file). */
    CSFileStatus[] getPredecessors() throws CSException;

    /** Replaces workarea content/attrs with those of an older revision. */
    void revert(CSFile revision) throws CSException;

    /** Copies into the same workarea; CSObjectAlreadyExistsException unless overwrite. */
    void copy(CSAreaRelativePath target, boolean overwrite) throws CSException;

    /** Moves within the workarea (leaves a hole at the old path if submitted). */
    void move(CSAreaRelativePath target, boolean overwrite) throws CSException;

    /** Renames in place; CSOverwriteFailedException if target exists and !overwrite. */
    void rename(String newName, boolean overwrite) throws CSException;

    /** Deletes (submitted files leave a hole). */
    void delete() throws CSException;

    /** Ids of active tasks the file is attached to. */
    int[] getRelatedTaskIds() throws CSException;

    /** Unix mode bits, e.g. 0644. */
    int getUnixPermissionMode() throws CSException;

    /** Sets mode bits. */
    void setUnixPermissionMode(int mode) throws CSException;

    /** Windows-style ACL. */
    CSWindowsACL getWindowsACL() throws CSException;

    /** Replaces explicit ACEs. */
    void setWindowsACEs(CSWindowsACE[] aces) throws CSException;

    /** Adds explicit ACEs. */
    void addWindowsACEs(CSWindowsACE[] aces) throws CSException;

    /** Removes matching explicit ACEs. */
    void removeWindowsACEs(CSWindowsACE[] aces) throws CSException;

    /** Inherit parent ACEs again. */
    void enableWindowsACLInheritance() throws CSException;

    /** Stop inheriting; optionally copy inherited ACEs as explicit. */
    void disableWindowsACLInheritance(boolean copyInherited) throws CSException;
}
