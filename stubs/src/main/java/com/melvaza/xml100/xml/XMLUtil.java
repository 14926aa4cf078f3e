/*
 * Stands in for the maker's XML library (xml100): DOM helpers.
 */
package com.melvaza.xml100.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers.
 */
public final class XMLUtil
{
    private XMLUtil()
    {
    }

    /**
     * @param parent the element to look in
     * @return its first child element, or null if it has none
     */
    public static Element getFirstChildElement(Element parent)
    {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                return (Element) child;
            }
        }
        return null;
    }
}
