/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSOperationCategory, category of operations.
 */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

/**
 * Category of operations.
 */
public interface CSOperationCategory {
    /** Category id. */
    String getName() throws CSException;
}
