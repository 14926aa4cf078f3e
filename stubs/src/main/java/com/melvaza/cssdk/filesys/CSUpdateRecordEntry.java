/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSUpdateRecordEntry, one file of an update.
 */
package com.melvaza.cssdk.filesys;

/**
 * One file of an update.
 */
public interface CSUpdateRecordEntry extends CSRecordEntry {
}
