/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSOrConstraint, disjunction.
 */
package com.melvaza.cssdk.common.query;

import org.dom4j.Element;

/**
 * Disjunction: &lt;or&gt; holding the parts.
 */
public class CSOrConstraint extends CSConstraint {
    private final CSConstraint[] constraints;

    /** Any must hold (none given: never true). */
    public CSOrConstraint(CSConstraint[] constraints) {
        this.constraints = constraints == null ? new CSConstraint[0] : constraints.clone();
    }

    Element toElement() {
        Element e = QueryXml.element("or");
        for (int i = 0; i < constraints.length; i++) {
            if (constraints[i] != null) {
                e.add(constraints[i].toElement());
            }
        }
        return e;
    }
}
