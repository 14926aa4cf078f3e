/*
 * Stand-in for the content server's client SDK (in-process stand-in): the session context of a client.
 */
package com.melvaza.cssdk.common.impl;

import com.melvaza.cssdk.common.CSCompositeOperationContext;
import com.melvaza.cssdk.common.CSContext;

import java.util.Locale;

/**
 * Session context of one client: session string, server name, login locale and the current composite operation.
 */
public class CSContextImpl implements CSContext {
    private final CSClientImpl client;
    private volatile CSCompositeOperationContext compositeOperation;

    CSContextImpl(CSClientImpl client) {
        this.client = client;
    }

    /** The client this context belongs to. */
    public CSClientImpl getClient() {
        return client;
    }

    /** Opaque token that getClient(sessionString, ...) accepts until expiry. */
    public String getSessionString() {
        return client.getSession().id;
    }

    /** Host name used in vpaths (//&lt;server&gt;/...). */
    public String getServerName() {
        return client.getServer().getName();
    }

    /** Locale given when the client was made. */
    public Locale getLocale() {
        return client.getLocale();
    }

    /** Marks the following permission checks as parts of one composite operation; null clears. */
    public void setCompositeOperationContext(CSCompositeOperationContext context) {
        this.compositeOperation = context;
    }

    /** The composite operation set last, or null. */
    public CSCompositeOperationContext getCompositeOperationContext() {
        return compositeOperation;
    }
}
