/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSubmitRecord, submit record.
 */
package com.melvaza.cssdk.filesys;

/**
 * Submit record.
 */
public interface CSSubmitRecord extends CSRecord {
}
