/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSelectorAttribute, one selected attribute.
 */
package com.melvaza.cssdk.common.query;

/**
 * One selected attribute.
 */
public class CSSelectorAttribute {
    /** One selected attribute; flags 0 normal, -1 default. */
    public CSSelectorAttribute(String name, CSInfoType infoType, CSDataType dataType, int flags) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
