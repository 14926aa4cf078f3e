/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSAndConstraint, conjunction.
 */
package com.melvaza.cssdk.common.query;

import org.dom4j.Element;

/**
 * Conjunction: &lt;and&gt; holding the parts.
 */
public class CSAndConstraint extends CSConstraint {
    private final CSConstraint[] constraints;

    /** All must hold (none given: always true). */
    public CSAndConstraint(CSConstraint[] constraints) {
        this.constraints = constraints == null ? new CSConstraint[0] : constraints.clone();
    }

    Element toElement() {
        Element e = QueryXml.element("and");
        for (int i = 0; i < constraints.length; i++) {
            if (constraints[i] != null) {
                e.add(constraints[i].toElement());
            }
        }
        return e;
    }
}
