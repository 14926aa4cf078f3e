/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSBranchData, raw branch data (opaque).
 */
package com.melvaza.cssdk.filesys.pvt;

/**
 * Raw branch data (opaque to callers): the branch vpath.
 */
public class CSBranchData {
    private final String branchVPath;

    /** Data of the branch at branchVPath. */
    public CSBranchData(String branchVPath) {
        this.branchVPath = branchVPath;
    }

    /** The branch vpath text. */
    public String getBranchVPath() {
        return branchVPath;
    }
}
