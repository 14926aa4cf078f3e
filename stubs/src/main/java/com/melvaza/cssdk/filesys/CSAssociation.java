/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSAssociation, typed link between two
 * associatables.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

/**
 * Typed link between two associatables.
 */
public interface CSAssociation {
    /** The other end (child) of the link. */
    CSAssociatable getSecondary() throws CSException;
}
