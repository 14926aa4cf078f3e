/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSelector, list of selected attributes.
 */
package com.melvaza.cssdk.common.query;

import org.dom4j.Element;

/**
 * List of selected attributes: &lt;select&gt;.
 */
public class CSSelector {
    private final CSSelectorAttribute[] attributes;

    /** Attributes to return. */
    public CSSelector(CSSelectorAttribute[] attributes) {
        this.attributes = attributes == null ? new CSSelectorAttribute[0]
            : attributes.clone();
    }

    Element toElement() {
        Element e = QueryXml.element("select");
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] != null) {
                e.add(attributes[i].toElement());
            }
        }
        return e;
    }

    /** The selector as query XML. */
    public String toString() {
        return toElement().asXML();
    }
}
