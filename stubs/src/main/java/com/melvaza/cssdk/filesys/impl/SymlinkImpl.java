/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSymlink, a symbolic link.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSSymlink;
import com.melvaza.cssdk.filesys.CSVPath;

/**
 * A symbolic link handle (kind 4).
 */
public class SymlinkImpl extends FileImpl implements CSSymlink {
    /** Handle of the symlink at vpath, seen through client. */
    public SymlinkImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }
}
