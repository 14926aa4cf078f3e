/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSCompositeOperationContext, marks permission
 * checks as part of one composite operation.
 */
package com.melvaza.cssdk.common;

import com.melvaza.cssdk.access.CSOperation;

/**
 * Marks permission checks as part of one composite operation (value object naming that operation).
 */
public class CSCompositeOperationContext {
    private final CSOperation operation;

    /** Value object naming the composite operation. */
    public CSCompositeOperationContext(CSOperation operation) {
        this.operation = operation;
    }

    /** The name of the composite operation. */
    public String toString() {
        return operation == null ? "" : operation.getName();
    }
}
