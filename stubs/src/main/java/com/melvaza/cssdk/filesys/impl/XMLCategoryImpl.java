/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSXMLCategory, the simple file flavour of kind 7
 * (XML category).
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSXMLCategory;
import com.melvaza.cssdk.filesys.CSVPath;

/**
 * A simple file of kind 7 (XML category).
 */
public class XMLCategoryImpl extends SimpleFileImpl implements CSXMLCategory {
    /** Handle of the file at vpath, seen through client. */
    public XMLCategoryImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }
}
