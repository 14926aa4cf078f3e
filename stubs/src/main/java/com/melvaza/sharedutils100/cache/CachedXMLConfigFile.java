/*
 * Stands in for the maker's shared utilities library (sharedutils100): an XML configuration file
 * whose parsed content is cached and read again when the file changes. Backed by JAXP DOM.
 */
package com.melvaza.sharedutils100.cache;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base class for an XML config file: the subclass names the file and turns the parsed document
 * into the cached object. The file is parsed again when its modification time or size changes.
 */
public abstract class CachedXMLConfigFile
{
    private static final Log LOGGER = LogFactory.getLog(CachedXMLConfigFile.class);

    private boolean validating = false;
    private boolean loaded = false;
    private long lastModified = -1L;
    private long length = -1L;
    private Object content = null;

    /**
     * Creates a config file that is read on the first call of getCachedContent.
     */
    public CachedXMLConfigFile()
    {
    }

    /**
     * @return the absolute path of the config file
     */
    protected abstract String getConfigFilePath();

    /**
     * Turns the parsed document into the object to cache.
     *
     * @param doc the parsed config file
     * @return the object to cache, may be null
     */
    protected abstract Object readConfigFile(Document doc);

    /**
     * Turns DTD validation on or off. When off, external DTDs are not read either.
     *
     * @param validating true to validate against the DTD
     */
    public void setValidating(boolean validating)
    {
        this.validating = validating;
    }

    /**
     * Returns the cached content, parsing the file first when it was never read or has changed.
     *
     * @return the object readConfigFile made, may be null
     * @throws IOException if the file is missing, unreadable or not well-formed XML
     */
    public synchronized Object getCachedContent() throws IOException
    {
        File file = new File(getConfigFilePath());
        if (!file.isFile() || !file.canRead())
        {
            throw new IOException("Cannot read config file " + file.getPath());
        }
        long modified = file.lastModified();
        long size = file.length();
        if (!loaded || modified != lastModified || size != length)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Reading config file " + file.getPath());
            }
            content = readConfigFile(parse(file));
            lastModified = modified;
            length = size;
            loaded = true;
        }
        return content;
    }

    private Document parse(File file) throws IOException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validating);
            DocumentBuilder builder = factory.newDocumentBuilder();
            if (!validating)
            {
                builder.setEntityResolver(new EntityResolver()
                {
                    public InputSource resolveEntity(String publicId, String systemId)
                    {
                        return new InputSource(new StringReader(""));
                    }
                });
            }
            return builder.parse(file);
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException("Cannot create XML parser for " + file.getPath(), e);
        }
        catch (SAXException e)
        {
            throw new IOException("Cannot parse config file " + file.getPath() + ": " + e.getMessage(), e);
        }
    }
}
