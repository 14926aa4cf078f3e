/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSXMLComponent, the simple file flavour of kind 6
 * (XML component).
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSXMLComponent;
import com.melvaza.cssdk.filesys.CSVPath;

/**
 * A simple file of kind 6 (XML component).
 */
public class XMLComponentImpl extends SimpleFileImpl implements CSXMLComponent {
    /** Handle of the file at vpath, seen through client. */
    public XMLComponentImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }
}
