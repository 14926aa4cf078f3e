/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSPlaceHolder, the virtual container nodes
 * <branch>/WORKAREA and <branch>/EDITION.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSVPath;

/**
 * A placeholder handle: <code>&lt;branch&gt;/WORKAREA</code> (kind 16, children: the workareas) or
 * <code>&lt;branch&gt;/EDITION</code> (kind 14, children: the editions).
 */
public class PlaceHolderImpl extends NodeImpl implements CSPlaceHolder {
    /** Handle of the placeholder at vpath, seen through client. */
    public PlaceHolderImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** Branch the container belongs to. */
    public CSBranch getBranch() {
        return new CSBranchImpl(getClient(), getVPath().getBranch());
    }
}
