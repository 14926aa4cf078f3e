/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSComparisonConstraint, attribute compared with a
 * value.
 */
package com.melvaza.cssdk.common.query;

import java.util.Locale;

import org.dom4j.Element;

/**
 * Attribute compared with a value: &lt;cmp name info type locale case op value/&gt;.
 */
public class CSComparisonConstraint extends CSConstraint {
    private final String name;
    private final CSInfoType infoType;
    private final CSDataType dataType;
    private final Locale locale;
    private final CSAttributeCase attrCase;
    private final CSOperator operator;
    private final String value;

    /** Attribute <op> value; nulls mean standard/string/default. */
    public CSComparisonConstraint(String name, CSInfoType infoType, CSDataType dataType, Locale locale,
            CSAttributeCase attrCase, CSOperator operator, String value) {
        this.name = name;
        this.infoType = infoType;
        this.dataType = dataType;
        this.locale = locale;
        this.attrCase = attrCase;
        this.operator = operator;
        this.value = value;
    }

    Element toElement() {
        Element e = QueryXml.element("cmp");
        QueryXml.putAttribute(e, name, infoType, dataType, locale, attrCase);
        QueryXml.put(e, "op", operator == null ? CSOperator.EQUALS : operator);
        QueryXml.put(e, "value", value);
        return e;
    }
}
