/*
 * Stand-in for the content server's client SDK (in-process stand-in): Elementable, objects that render themselves as
 * dom4j elements (implemented by UI classes too).
 */
package com.melvaza.cssdk.common.xml;

import java.util.Map;

/**
 * Objects that render themselves as dom4j elements (implemented by UI classes too).
 */
public interface Elementable {
    /** Element with the default name. */
    org.dom4j.Element toElement();

    /** Element with the given name. */
    org.dom4j.Element toElement(String elementName);

    /** Options may be null. */
    org.dom4j.Element toElement(String elementName, Map options);
}
