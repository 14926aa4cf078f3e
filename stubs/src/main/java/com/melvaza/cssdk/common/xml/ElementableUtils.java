/*
 * Stand-in for the content server's client SDK (in-process stand-in): ElementableUtils, static XML helpers.
 */
package com.melvaza.cssdk.common.xml;

import java.util.Date;
import java.util.Iterator;

/**
 * Static XML helpers.
 */
public class ElementableUtils {
    /** ToElement option: include children/related objects. */
    public static final int OPTIONS_RECURSIVE_ALL = 1;

    /** Detached element. */
    public static org.dom4j.Element newElement(String name) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Detached element carrying a type attribute for source. */
    public static org.dom4j.Element newElement(String name, Object source) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** <name>ISO-8601 date</name>. */
    public static org.dom4j.Element toElement(String name, Date date) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** <name> with one child per Elementable item, each named itemName. */
    public static org.dom4j.Element toElement(String name, Iterator items, String itemName) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Serialises an element. */
    public static String toString(org.dom4j.Element element, boolean pretty) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Serialises object.toElement(elementName). */
    public static String toString(Elementable object, String elementName, boolean pretty, boolean xmlDeclaration) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
