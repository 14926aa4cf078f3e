/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSelectorAttribute, one selected attribute.
 */
package com.melvaza.cssdk.common.query;

import org.dom4j.Element;

/**
 * One selected attribute: &lt;attr name info type flags/&gt; in &lt;select&gt;. The stand-in returns full handles,
 * so the selection only documents what the caller will read.
 */
public class CSSelectorAttribute {
    private final String name;
    private final CSInfoType infoType;
    private final CSDataType dataType;
    private final int flags;

    /** One selected attribute; flags 0 normal, -1 default. */
    public CSSelectorAttribute(String name, CSInfoType infoType, CSDataType dataType, int flags) {
        this.name = name;
        this.infoType = infoType;
        this.dataType = dataType;
        this.flags = flags;
    }

    Element toElement() {
        Element e = QueryXml.element("attr");
        QueryXml.putAttribute(e, name, infoType, dataType, null, null);
        QueryXml.put(e, "flags", String.valueOf(flags));
        return e;
    }

    /** The attribute as query XML. */
    public String toString() {
        return toElement().asXML();
    }
}
