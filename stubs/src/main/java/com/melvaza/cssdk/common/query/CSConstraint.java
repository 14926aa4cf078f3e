/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSConstraint, base of query constraints.
 */
package com.melvaza.cssdk.common.query;

import org.dom4j.Element;

/**
 * Base of query constraints. Each constraint writes itself as one element of the &lt;where&gt; part of the query
 * XML.
 */
public abstract class CSConstraint {
    /** A new detached element describing this constraint. */
    abstract Element toElement();

    /** The constraint as query XML. */
    public String toString() {
        return toElement().asXML();
    }
}
