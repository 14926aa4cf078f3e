/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSNotConstraint, negation.
 */
package com.melvaza.cssdk.common.query;

import org.dom4j.Element;

/**
 * Negation: &lt;not&gt; holding one constraint.
 */
public class CSNotConstraint extends CSConstraint {
    private final CSConstraint constraint;

    /** Negation. */
    public CSNotConstraint(CSConstraint constraint) {
        this.constraint = constraint;
    }

    Element toElement() {
        Element e = QueryXml.element("not");
        if (constraint != null) {
            e.add(constraint.toElement());
        }
        return e;
    }
}
