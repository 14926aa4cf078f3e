/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSComparisonConstraint, attribute compared with a
 * value.
 */
package com.melvaza.cssdk.common.query;

import java.util.Locale;

/**
 * Attribute compared with a value.
 */
public class CSComparisonConstraint extends CSConstraint {
    /** Attribute <op> value; nulls mean standard/string/default. */
    public CSComparisonConstraint(String name, CSInfoType infoType, CSDataType dataType, Locale locale,
            CSAttributeCase attrCase, CSOperator operator, String value) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
