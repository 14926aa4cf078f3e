/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSTransitionableTask, task completed by choosing
 * a transition.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;

/**
 * Task completed by choosing a transition.
 */
public interface CSTransitionableTask extends CSTask {
    /** Names of outgoing transitions in definition order. */
    String[] getTransitions() throws CSException;

    /**
     * Completes the task: records event, deactivates it, activates the successors; returns the first newly active task
     * (or null); CSInactiveTaskException if not active.
     */
    CSTask chooseTransition(String transition, String comment) throws CSException;

    /** Files may not be modified while active. */
    boolean isReadOnly() throws CSException;

    /** Flag. */
    void setReadOnly(boolean flag) throws CSException;

    /** Lock attached files on activation. */
    boolean isAcquireLocksSet() throws CSException;

    /** Flag. */
    void setAcquireLocks(boolean flag) throws CSException;
}
