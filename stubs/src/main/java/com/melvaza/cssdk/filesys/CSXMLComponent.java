/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSXMLComponent, simple file flavour (kind 6).
 */
package com.melvaza.cssdk.filesys;

/**
 * Simple file flavour (kind 6).
 */
public interface CSXMLComponent extends CSSimpleFile {
}
