/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSXMLDocument, simple file flavour (kind 5).
 */
package com.melvaza.cssdk.filesys;

/**
 * Simple file flavour (kind 5).
 */
public interface CSXMLDocument extends CSSimpleFile {
}
