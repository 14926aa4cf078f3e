/*
 * Stand-in for the content server's client SDK (in-process stand-in): the internal file-system service of a client.
 */
package com.melvaza.cssdk.common.impl;

import com.melvaza.cssdk.common.CSContext;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.pvt.CSBranchData;

/**
 * RuntimeContext.FileSys of the in-process server: branch data is the branch vpath.
 */
class RuntimeFileSys implements RuntimeContext.FileSys {
    /**
     * Raw data of the branch at branchVPath: its vpath. Not checked for existence (the UI adds the config branch
     * <code>&lt;store&gt;/iwconfig/...</code> this way; a missing one gives an invalid handle). CSInvalidVPathException
     * when the vpath names no branch.
     */
    public CSBranchData getBranchData(CSContext context, String branchVPath) throws CSException {
        CSVPath vpath = new CSVPath(branchVPath);
        if (vpath.getBranch() == null || !vpath.equals(vpath.getBranch())) {
            throw new CSInvalidVPathException("not a branch vpath: " + branchVPath);
        }
        return new CSBranchData(branchVPath);
    }
}
