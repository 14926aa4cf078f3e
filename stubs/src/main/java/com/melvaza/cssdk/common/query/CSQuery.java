/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSQuery, selector + constraint + order;
 * toString() is the query XML.
 */
package com.melvaza.cssdk.common.query;

import org.dom4j.Element;

/**
 * Selector + constraint + order; toString() is the query XML:
 * <pre>
 * &lt;query&gt;&lt;select&gt;&lt;attr name info type flags/&gt;...&lt;/select&gt;
 *   &lt;where&gt;one of &lt;and&gt; &lt;or&gt; &lt;not&gt; &lt;cmp name info type locale case op value/&gt;
 *     &lt;match name pattern case/&gt;&lt;/where&gt;
 *   &lt;orderby&gt;&lt;attr name info type locale case order/&gt;...&lt;/orderby&gt;&lt;/query&gt;
 * </pre>
 * A missing constraint leaves &lt;where&gt; out (everything matches); a missing order leaves &lt;orderby&gt; out.
 */
public class CSQuery {
    private final CSSelector selector;
    private final CSConstraint constraint;
    private final CSOrderBy orderBy;

    /** Constraint/orderBy may be null; toString() gives the query XML that the SDK query methods accept. */
    public CSQuery(CSSelector selector, CSConstraint constraint, CSOrderBy orderBy) {
        this.selector = selector;
        this.constraint = constraint;
        this.orderBy = orderBy;
    }

    /** The query XML. */
    public String toString() {
        Element query = QueryXml.element("query");
        query.add(selector == null ? QueryXml.element("select") : selector.toElement());
        if (constraint != null) {
            query.addElement("where").add(constraint.toElement());
        }
        if (orderBy != null) {
            query.add(orderBy.toElement());
        }
        return query.asXML();
    }
}
