/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSOrderAttribute, one sort key of a query.
 */
package com.melvaza.cssdk.common.query;

import java.util.Locale;

/**
 * One sort key of a query.
 */
public class CSOrderAttribute {
    /** One sort key; nulls mean standard/string/default. */
    public CSOrderAttribute(String name, CSInfoType infoType, CSDataType dataType, Locale locale,
            CSAttributeCase attrCase, boolean ascending) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
