/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSOrderAttribute, one sort key of a query.
 */
package com.melvaza.cssdk.common.query;

import java.util.Locale;

import org.dom4j.Element;

/**
 * One sort key of a query: &lt;attr name info type locale case order="asc|desc"/&gt; in &lt;orderby&gt;. A locale
 * makes text compare by that locale's collation.
 */
public class CSOrderAttribute {
    private final String name;
    private final CSInfoType infoType;
    private final CSDataType dataType;
    private final Locale locale;
    private final CSAttributeCase attrCase;
    private final boolean ascending;

    /** One sort key; nulls mean standard/string/default. */
    public CSOrderAttribute(String name, CSInfoType infoType, CSDataType dataType, Locale locale,
            CSAttributeCase attrCase, boolean ascending) {
        this.name = name;
        this.infoType = infoType;
        this.dataType = dataType;
        this.locale = locale;
        this.attrCase = attrCase;
        this.ascending = ascending;
    }

    Element toElement() {
        Element e = QueryXml.element("attr");
        QueryXml.putAttribute(e, name, infoType, dataType, locale, attrCase);
        QueryXml.put(e, "order", ascending ? "asc" : "desc");
        return e;
    }

    /** The sort key as query XML. */
    public String toString() {
        return toElement().asXML();
    }
}
