/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUserTask, task owned by one user.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;

/**
 * Task owned by one user.
 */
public interface CSUserTask extends CSTransitionableTask {
    /** Last transition may still be undone (no successor has finished). */
    boolean isUndoable() throws CSException;

    /** Reactivates this task, deactivates successors, records TaskUndoChoice. */
    void undoTransition() throws CSException;
}
