/*
 * Stands in for the maker's XML library (xml100): iteration over the elements of a DOM node list.
 */
package com.melvaza.xml100.xml;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Iterates over the Element nodes of a NodeList, skipping text, comments and other nodes.
 */
public class ElementIterator implements Iterator
{
    private final NodeList nodes;
    private int next = 0;

    /**
     * @param nodes the node list to walk
     */
    public ElementIterator(NodeList nodes)
    {
        this.nodes = nodes;
        skipToElement();
    }

    private void skipToElement()
    {
        while (next < nodes.getLength() && nodes.item(next).getNodeType() != Node.ELEMENT_NODE)
        {
            next++;
        }
    }

    /**
     * @return whether another element follows
     */
    public boolean hasNext()
    {
        return next < nodes.getLength();
    }

    /**
     * @return the next element
     */
    public Element nextElement()
    {
        if (!hasNext())
        {
            throw new NoSuchElementException();
        }
        Element element = (Element) nodes.item(next++);
        skipToElement();
        return element;
    }

    /**
     * @return the next element
     */
    public Object next()
    {
        return nextElement();
    }

    /**
     * Not supported: the node list is read-only.
     */
    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
