/*
 * Stand-in for the content server's client SDK (in-process stand-in): XSLTransformer, XSLT using a stylesheet stored in
 * the store.
 */
package com.melvaza.cssdk.transform;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSSimpleFile;

import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;

/**
 * XSLT (JAXP) using a stylesheet stored in the store.
 */
public class XSLTransformer {
    /** XSLT of xml with the stylesheet file content. */
    public static void transform(java.io.InputStream xml, CSSimpleFile stylesheet, java.io.OutputStream out)
        throws javax.xml.transform.TransformerException, CSException {
        InputStream xsl = stylesheet.getInputStream(true);
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
            transformer.transform(new StreamSource(xml), new StreamResult(out));
        } finally {
            IOUtils.closeQuietly(xsl);
        }
    }
}
