/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of a branch-wide file lock.
 */
package com.melvaza.cssdk.impl;

import java.util.Date;

/**
 * A branch-wide lock on an area-relative path, held in one workarea.
 */
public class Lock {
    /** Area-relative path. */
    public String path;
    /** Workarea holding the lock. */
    public Area workarea;
    /** Lock owner (user name). */
    public String owner;
    /** User who took the lock. */
    public String creator;
    /** Lock comment. */
    public String comment;
    /** When the lock was taken. */
    public Date date = new Date();

    /** A new lock. */
    public Lock(String path, Area workarea, String owner, String comment) {
        this.path = path;
        this.workarea = workarea;
        this.owner = owner;
        this.creator = owner;
        this.comment = comment;
    }
}
