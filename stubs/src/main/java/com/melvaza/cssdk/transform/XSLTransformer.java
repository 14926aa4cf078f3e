/*
 * Stand-in for the content server's client SDK (in-process stand-in): XSLTransformer, XSLT using a stylesheet stored in
 * the store.
 */
package com.melvaza.cssdk.transform;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSSimpleFile;

/**
 * XSLT using a stylesheet stored in the store.
 */
public class XSLTransformer {
    /** XSLT of xml with the stylesheet file content. */
    public static void transform(java.io.InputStream xml, CSSimpleFile stylesheet, java.io.OutputStream out)
        throws javax.xml.transform.TransformerException, CSException {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
