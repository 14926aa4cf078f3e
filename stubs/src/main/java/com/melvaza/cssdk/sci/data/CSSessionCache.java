/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSessionCache, process-wide server facts cache.
 */
package com.melvaza.cssdk.sci.data;

import com.melvaza.cssdk.impl.Server;

/**
 * Process-wide cache of server facts.
 */
public class CSSessionCache {
    private static final CSSessionCache INSTANCE = new CSSessionCache();

    private CSSessionCache() {
    }

    /** Process-wide singleton. */
    public static CSSessionCache getInstance() {
        return INSTANCE;
    }

    /** Server runs on Windows: the default server's OS type (property cssdk.os.type) is 2; false before any server. */
    public boolean isTSWindowsOS() {
        Server server = Server.peekDefault();
        return server != null && server.getOSType() == 2;
    }
}
