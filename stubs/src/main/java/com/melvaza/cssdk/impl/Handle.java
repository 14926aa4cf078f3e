/*
 * Stand-in for the content server's client SDK (in-process stand-in): base of every SDK object handle.
 */
package com.melvaza.cssdk.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;

/**
 * An SDK object handle: a key (full vpath text for nodes, name for principals, roles and operations, id for jobs and
 * tasks) plus the client it was obtained through. A handle keeps no state of its own: every call reads the store
 * (synchronize on {@link #getServer()} around multi-step reads and all writes). Handles of the same domain are equal
 * when their keys are equal.
 */
public abstract class Handle {
    private final CSClientImpl client;
    private final String key;

    /** A handle for key, seen through client. */
    protected Handle(CSClientImpl client, String key) {
        this.client = client;
        this.key = key;
    }

    /** The client this handle was obtained through (its user is the caller of every check). */
    public final CSClientImpl getClient() {
        return client;
    }

    /** The key. */
    public final String getKey() {
        return key;
    }

    /** The server holding the object. */
    public final Server getServer() {
        return client.getServer();
    }

    /** Throws CSExpiredSessionException when the client's session has ended or expired; call first in E methods. */
    protected final void checkSession() throws CSException {
        client.checkSession();
    }

    /**
     * Handles of the same domain with equal keys are equal. Default: the class name; handle families whose classes
     * share a key space return a common name (node handles compare by their current vpath instead).
     */
    protected String domain() {
        return getClass().getName();
    }

    /** True while the object named by the key exists. */
    public abstract boolean isValid();

    /** Same domain and key. */
    public boolean equals(Object o) {
        return o instanceof Handle && ((Handle) o).key.equals(key) && ((Handle) o).domain().equals(domain());
    }

    /** Hash of the key. */
    public int hashCode() {
        return key.hashCode();
    }

    /** The key. */
    public String toString() {
        return key;
    }
}
