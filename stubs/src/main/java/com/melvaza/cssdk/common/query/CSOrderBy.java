/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSOrderBy, list of sort keys.
 */
package com.melvaza.cssdk.common.query;

import org.dom4j.Element;

/**
 * List of sort keys: &lt;orderby&gt;. Null or no keys: the producer's own order.
 */
public class CSOrderBy {
    private final CSOrderAttribute[] attributes;

    /** Sort keys, first is primary. */
    public CSOrderBy(CSOrderAttribute[] attributes) {
        this.attributes = attributes == null ? new CSOrderAttribute[0] : attributes.clone();
    }

    Element toElement() {
        Element e = QueryXml.element("orderby");
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] != null) {
                e.add(attributes[i].toElement());
            }
        }
        return e;
    }

    /** The sort keys as query XML. */
    public String toString() {
        return toElement().asXML();
    }
}
