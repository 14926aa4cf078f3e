/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSymlink, symbolic link (no own members used).
 */
package com.melvaza.cssdk.filesys;

/**
 * Symbolic link (no own members used).
 */
public interface CSSymlink extends CSFile {
}
