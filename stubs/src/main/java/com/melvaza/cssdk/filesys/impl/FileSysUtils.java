/*
 * Stand-in for the content server's client SDK (in-process stand-in): FileSysUtils, static file-system helpers.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.Server;

/**
 * Static file-system helpers.
 */
public class FileSysUtils {
    /** Node kind code for vpath without building the node (0 if nothing); CSInvalidVPathException if malformed. */
    public static int getNodeType(CSVPath vpath) throws CSException {
        Server server = vpath.getServerName() == null ? Server.getDefault() : Server.get(vpath.getServerName());
        if (server == null) {
            return 0;
        }
        Location loc = server.locate(vpath);
        return loc == null ? 0 : loc.getKind();
    }
}
