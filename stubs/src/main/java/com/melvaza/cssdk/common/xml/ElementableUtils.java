/*
 * Stand-in for the content server's client SDK (in-process stand-in): ElementableUtils, static XML helpers.
 */
package com.melvaza.cssdk.common.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Static XML helpers (dom4j).
 */
public class ElementableUtils {
    /** ToElement option: include children/related objects. */
    public static final int OPTIONS_RECURSIVE_ALL = 1;

    /** Detached element. */
    public static org.dom4j.Element newElement(String name) {
        return DocumentHelper.createElement(name);
    }

    /** Detached element carrying a type attribute for source: the simple name of its class. */
    public static org.dom4j.Element newElement(String name, Object source) {
        Element element = newElement(name);
        if (source != null) {
            String type = source.getClass().getSimpleName();
            element.addAttribute("type", type.length() != 0 ? type : source.getClass().getName());
        }
        return element;
    }

    /** <name>ISO-8601 date</name>. */
    public static org.dom4j.Element toElement(String name, Date date) {
        Element element = newElement(name);
        if (date != null) {
            element.setText(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date));
        }
        return element;
    }

    /**
     * <name> with one child per Elementable item, each named itemName (other items: an itemName element holding
     * their text).
     */
    public static org.dom4j.Element toElement(String name, Iterator items, String itemName) {
        Element element = newElement(name);
        while (items != null && items.hasNext()) {
            Object item = items.next();
            if (item instanceof Elementable) {
                Element child = ((Elementable) item).toElement(itemName);
                element.add(child.getParent() == null && child.getDocument() == null ? child
                    : (Element) child.clone());
            } else {
                element.addElement(itemName).setText(String.valueOf(item));
            }
        }
        return element;
    }

    /** Serialises an element. */
    public static String toString(org.dom4j.Element element, boolean pretty) {
        return write(element, pretty, false);
    }

    /** Serialises object.toElement(elementName). */
    public static String toString(Elementable object, String elementName, boolean pretty, boolean xmlDeclaration) {
        return write(object.toElement(elementName), pretty, xmlDeclaration);
    }

    private static String write(Element element, boolean pretty, boolean xmlDeclaration) {
        OutputFormat format = pretty ? OutputFormat.createPrettyPrint() : new OutputFormat();
        format.setEncoding("UTF-8");
        format.setSuppressDeclaration(!xmlDeclaration);
        format.setNewLineAfterDeclaration(false);
        StringWriter out = new StringWriter();
        XMLWriter writer = new XMLWriter(out, format);
        try {
            if (xmlDeclaration) {
                Element root = element.getParent() == null && element.getDocument() == null ? element
                    : (Element) element.clone();
                Document doc = DocumentHelper.createDocument(root);
                writer.write(doc);
            } else {
                writer.write(element);
            }
            writer.flush();
        } catch (IOException e) {
            throw new IllegalStateException("writing to a string failed", e);
        }
        return pretty ? out.toString().trim() : out.toString();
    }
}
