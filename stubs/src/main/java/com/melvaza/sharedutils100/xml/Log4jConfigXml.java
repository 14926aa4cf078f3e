/*
 * Stands in for the maker's shared utilities library (sharedutils100): a DOM wrapper around a log4j
 * 1.2 XML configuration file. Backed by JAXP and log4j's DOMConfigurator.
 */
package com.melvaza.sharedutils100.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.LogManager;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The parsed log4j XML configuration of one file: read, change appender parameters, save and apply.
 */
public class Log4jConfigXml
{
    private static final String[] ROTATION_PARAMS = { "MaxFileSize", "MaxBackupIndex", "DatePattern" };

    private final File file;
    private final Document document;

    /**
     * Parses the file.
     * @param file the log4j XML file
     * @throws Log4jConfigXmlException if it cannot be read or parsed
     */
    public Log4jConfigXml(File file) throws Log4jConfigXmlException
    {
        this.file = file;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setValidating(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            this.document = db.parse(file);
        }
        catch (Exception e)
        {
            throw new Log4jConfigXmlException("cannot read log4j configuration " + file + ": " + e.getMessage(), e);
        }
    }

    /** @return the file this configuration was read from */
    public File getFile()
    {
        return file;
    }

    /**
     * @param name the appender name
     * @return the <code>appender</code> element with that name, or null
     */
    public Element getAppender(String name)
    {
        NodeList list = document.getElementsByTagName("appender");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            if (name != null && name.equals(e.getAttribute("name")))
            {
                return e;
            }
        }
        return null;
    }

    /**
     * @param appender the appender element
     * @param name the parameter name
     * @return the value of the child <code>param</code> with that name, or null
     */
    public static String getAppenderParam(Element appender, String name)
    {
        Element p = findParam(appender, name);
        return (p == null) ? null : p.getAttribute("value");
    }

    /**
     * Creates or updates a parameter of the appender.
     * @param appender the appender element
     * @param name the parameter name
     * @param value the value
     * @throws Log4jConfigXmlException if the appender is null
     */
    public static void setAppenderParam(Element appender, String name, String value) throws Log4jConfigXmlException
    {
        if (appender == null)
        {
            throw new Log4jConfigXmlException("no appender to set " + name + " on");
        }
        Element p = findParam(appender, name);
        if (p == null)
        {
            p = appender.getOwnerDocument().createElement("param");
            p.setAttribute("name", name);
            Node first = firstNonParamChild(appender);
            appender.insertBefore(p, first);
        }
        p.setAttribute("value", value == null ? "" : value);
    }

    /**
     * Sets the appender class and drops the rotation parameters; other parameters are kept.
     * @param appender the appender element
     * @param className the new appender class
     * @throws Log4jConfigXmlException if the appender is null
     */
    public static void resetAppender(Element appender, String className) throws Log4jConfigXmlException
    {
        if (appender == null)
        {
            throw new Log4jConfigXmlException("no appender to reset");
        }
        appender.setAttribute("class", className);
        for (int i = 0; i < ROTATION_PARAMS.length; i++)
        {
            Element p = findParam(appender, ROTATION_PARAMS[i]);
            if (p != null)
            {
                appender.removeChild(p);
            }
        }
    }

    /**
     * Writes the DOM back to its file.
     * @throws IOException if it cannot be written
     */
    public void save() throws IOException
    {
        OutputStream out = new FileOutputStream(file);
        try
        {
            newTransformer().transform(new DOMSource(document), new StreamResult(out));
        }
        catch (Exception e)
        {
            throw new IOException("cannot write " + file + ": " + e.getMessage());
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Applies this configuration to the running log4j.
     * @throws Log4jConfigXmlException if log4j rejects it
     */
    public void register() throws Log4jConfigXmlException
    {
        try
        {
            LogManager.resetConfiguration();
            DOMConfigurator.configure(document.getDocumentElement());
        }
        catch (RuntimeException e)
        {
            throw new Log4jConfigXmlException("cannot apply log4j configuration: " + e.getMessage(), e);
        }
    }

    /** @return the XML text */
    public String toString()
    {
        try
        {
            StringWriter w = new StringWriter();
            newTransformer().transform(new DOMSource(document), new StreamResult(w));
            return w.toString();
        }
        catch (Exception e)
        {
            return "log4j configuration " + file;
        }
    }

    private static Transformer newTransformer() throws Exception
    {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        return t;
    }

    private static Element findParam(Element appender, String name)
    {
        if (appender == null)
        {
            return null;
        }
        NodeList children = appender.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node n = children.item(i);
            if (n instanceof Element && "param".equals(localName(n)) && name.equals(((Element) n).getAttribute("name")))
            {
                return (Element) n;
            }
        }
        return null;
    }

    private static Node firstNonParamChild(Element appender)
    {
        NodeList children = appender.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node n = children.item(i);
            if (n instanceof Element && !"param".equals(localName(n)))
            {
                return n;
            }
        }
        return null;
    }

    private static String localName(Node n)
    {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }
}
