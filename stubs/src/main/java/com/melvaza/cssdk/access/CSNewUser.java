/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSNewUser, unsaved user description (directory
 * search result / input of createTSUsers).
 */
package com.melvaza.cssdk.access;

/**
 * Unsaved user description (directory search result / input of createTSUsers).
 */
public interface CSNewUser {
    /** Login id. */
    String getName();

    /** Full name (or name). */
    String getDisplayName();

    /** E-mail (may be null). */
    String getEmailAddress();

    /** User database name (null for TS/OS users). */
    String getDatabase();
}
