/*
 * Stand-in for the content server's client SDK (in-process stand-in): evaluation of the query XML written by CSQuery
 * over lists of store objects.
 */
package com.melvaza.cssdk.common.query.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSInfoType;

import java.util.List;

/**
 * Evaluates the query XML that CSQuery.toString() writes (cssdk.md 4.8) over a list of candidates: filter by the
 * constraint, sort by the order-by keys, page. The producer of the candidates tells the attribute values.
 */
public final class QueryEngine {
    private QueryEngine() {
    }

    /** Tells the value of a query attribute of a candidate. */
    public interface AttributeSource {
        /**
         * Value of the attribute name (info type STANDARD, EXTENDED or PERMISSION; never null) of item: a String,
         * Boolean, Number or Date, or null when the item has none.
         */
        Object getAttribute(Object item, String name, CSInfoType infoType) throws CSException;
    }

    /**
     * The items matching queryXml (null or empty = all), in its order, paged (offset, max; max -1 = all); the
     * iterator's total size is the count before paging.
     */
    public static CSIterator select(List<?> items, String queryXml, AttributeSource source, int offset, int max)
        throws CSException {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
