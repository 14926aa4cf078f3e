/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSPlaceHolder, virtual container node
 * <branch>/WORKAREA or <branch>/EDITION.
 */
package com.melvaza.cssdk.filesys;

/**
 * Virtual container node <branch>/WORKAREA or <branch>/EDITION.
 */
public interface CSPlaceHolder extends CSNode {
    /** Branch the container belongs to (no checked exception: called outside try). */
    CSBranch getBranch();
}
