/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSExtendedAttribute, extended attribute
 * name/value.
 */
package com.melvaza.cssdk.filesys;

/**
 * Extended attribute name/value.
 */
public class CSExtendedAttribute {
    private final String name;
    private final String value;

    /** Value null = delete when passed to setExtendedAttributes. */
    public CSExtendedAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Attribute name. */
    public String getName() {
        return name;
    }

    /** Attribute value (null if unset). */
    public String getValue() {
        return value;
    }

    /** "name=value". */
    public String toString() {
        return name + "=" + value;
    }
}
