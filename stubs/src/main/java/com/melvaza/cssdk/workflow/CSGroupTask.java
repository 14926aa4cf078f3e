/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSGroupTask, task offered to a group, taken by
 * one user.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;

/**
 * Task offered to a group, taken by one user.
 */
public interface CSGroupTask extends CSTransitionableTask {
    /** As for user tasks. */
    boolean isUndoable() throws CSException;

    /** Un-takes the task (owner back to "<no user>"). */
    void releaseOwnership(CSUser user) throws CSException;

    /** Keep owner on reactivation. */
    boolean isRetainOwnerSet() throws CSException;

    /** Flag. */
    void setRetainOwner(boolean flag) throws CSException;
}
