/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSExternalAsset, non-file asset known by its UAI.
 */
package com.melvaza.cssdk.filesys;

/**
 * Non-file asset known by its UAI.
 */
public interface CSExternalAsset extends CSAssociatable {
}
