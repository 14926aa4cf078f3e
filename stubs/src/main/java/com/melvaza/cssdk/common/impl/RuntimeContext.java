/*
 * Stand-in for the content server's client SDK (in-process stand-in): RuntimeContext, internal handles (file-system
 * service, session context) of a client.
 */
package com.melvaza.cssdk.common.impl;

import com.melvaza.cssdk.common.CSContext;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.pvt.CSBranchData;

/**
 * Internal handles of a client (file-system service, session context), used to build CSBranchImpl directly.
 */
public class RuntimeContext {
    /** Public field: internal file-system service (see nested interface). */
    public RuntimeContext.FileSys filesys;

    /** Public field: session context of the owning client. */
    public CSContext csContext;

    /** The internal handles of a client. */
    public RuntimeContext(RuntimeContext.FileSys filesys, CSContext csContext) {
        this.filesys = filesys;
        this.csContext = csContext;
    }

    /** Internal file-system service. */
    public interface FileSys {
        /** Raw data of the branch at branchVPath (not checked for existence; the handle made from it tells). */
        CSBranchData getBranchData(CSContext context, String branchVPath) throws CSException;
    }
}
