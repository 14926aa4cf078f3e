/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSOperation, named permission-checked operation
 * (no public constructor).
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Named permission-checked operation (no public constructor).
 */
public interface CSOperation {
    /** Operation id, e.g. "Edit", "CreateFile", "UnlockFile". */
    String getName();

    /** Category the operation belongs to. */
    CSOperationCategory getCategory() throws CSException;

    /**
     * Object types the operation applies to: 1 global, 2 server/root, 4 store, 8 branch, 16 edition, 32 staging, 64
     * workarea, 128 folder, 256 simple file, 512 symlink, 1024 hole, 2048 job, 4096 task.
     */
    int getTypesMask() throws CSException;
}
