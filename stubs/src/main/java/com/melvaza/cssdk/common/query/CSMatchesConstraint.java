/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSMatchesConstraint, attribute matches a wildcard
 * pattern.
 */
package com.melvaza.cssdk.common.query;

import org.dom4j.Element;

/**
 * Attribute matches a pattern: &lt;match name pattern case/&gt;. The pattern is a Java regular expression searched
 * in the attribute's text (the callers send regular expressions: ".*" for "*", "^(?!(zz_tst_|zz_lfm_))"); a null
 * pattern matches everything.
 */
public class CSMatchesConstraint extends CSConstraint {
    private final String name;
    private final String pattern;
    private final CSAttributeCase attrCase;

    /** Attribute matches pattern (a Java regular expression, searched in its text; null = anything). */
    public CSMatchesConstraint(String name, String pattern, CSAttributeCase attrCase) {
        this.name = name;
        this.pattern = pattern;
        this.attrCase = attrCase;
    }

    Element toElement() {
        Element e = QueryXml.element("match");
        QueryXml.put(e, "name", name);
        QueryXml.put(e, "pattern", pattern);
        QueryXml.put(e, "case", attrCase);
        return e;
    }
}
