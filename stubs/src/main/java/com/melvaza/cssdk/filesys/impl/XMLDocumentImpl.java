/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSXMLDocument, the simple file flavour of kind 5
 * (XML document).
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSXMLDocument;
import com.melvaza.cssdk.filesys.CSVPath;

/**
 * A simple file of kind 5 (XML document).
 */
public class XMLDocumentImpl extends SimpleFileImpl implements CSXMLDocument {
    /** Handle of the file at vpath, seen through client. */
    public XMLDocumentImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }
}
