/*
 * Stand-in for the content server's client SDK (in-process stand-in): a login session of the in-process server.
 */
package com.melvaza.cssdk.impl;

import java.util.Date;

/**
 * A session: opaque id (the session string), user, role given at login and expiry. Several clients may share one
 * session; ending it ends them all.
 */
public final class Session {
    /** The session string. */
    public final String id;
    /** Name of the signed-in user. */
    public final String user;
    /** Role given at login (may be "" or null). */
    public final String role;
    /** When the session was opened. */
    public final Date created;
    /** When it expires. */
    public final Date expires;
    private volatile boolean ended;

    Session(String id, String user, String role, long timeoutMillis) {
        this.id = id;
        this.user = user;
        this.role = role;
        this.created = new Date();
        this.expires = new Date(created.getTime() + timeoutMillis);
    }

    /** Ends the session: it stays known (later use gives CSExpiredSessionException) but is no longer active. */
    public void end() {
        ended = true;
    }

    /** Not ended and not expired. */
    public boolean isActive() {
        return !ended && System.currentTimeMillis() < expires.getTime();
    }
}
