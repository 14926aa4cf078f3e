/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSXMLCategory, simple file flavour (kind 7).
 */
package com.melvaza.cssdk.filesys;

/**
 * Simple file flavour (kind 7).
 */
public interface CSXMLCategory extends CSSimpleFile {
}
