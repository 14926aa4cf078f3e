/*
 * Stand-in for the content server's client SDK (in-process stand-in): shared writing helpers of the query XML.
 */
package com.melvaza.cssdk.common.query;

import java.util.Locale;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Writing helpers shared by the query classes: a null value leaves its XML attribute out (the reader then takes the
 * default: info standard, the value's own data type, case-sensitive, no locale).
 */
final class QueryXml {
    private QueryXml() {
    }

    /** A detached element. */
    static Element element(String name) {
        return DocumentHelper.createElement(name);
    }

    /** Adds attribute name="value" unless value is null. */
    static void put(Element element, String name, Object value) {
        if (value != null) {
            element.addAttribute(name, value.toString());
        }
    }

    /** Adds the common attributes of a query attribute reference. */
    static void putAttribute(Element element, String name, CSInfoType infoType, CSDataType dataType, Locale locale,
            CSAttributeCase attrCase) {
        put(element, "name", name);
        put(element, "info", infoType);
        put(element, "type", dataType);
        put(element, "locale", locale);
        put(element, "case", attrCase);
    }
}
