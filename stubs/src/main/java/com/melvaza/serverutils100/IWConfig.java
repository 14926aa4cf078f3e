/*
 * Stands in for the maker's server utilities (serverutils100): a read-only view of the content
 * server's INI-style config file. Stand-in: reads iw.cfg in the stand-in server's install folder
 * (system property "iw.home").
 */
package com.melvaza.serverutils100;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The server config file: "[section]" lines followed by "key=value" lines. Blank lines and lines
 * starting with "#" or ";" are skipped; keys and values are trimmed. Read on first use and again
 * when the file's modification time changes; a missing or unreadable file gives an empty config.
 */
public class IWConfig
{
    private static final Log LOGGER = LogFactory.getLog(IWConfig.class);

    /** Name of the config file in the install folder. */
    public static final String FILE_NAME = "iw.cfg";

    private static IWConfig instance = null;

    private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

    /** Modification time of the file when it was read. */
    private final long readStamp;

    private IWConfig(File file)
    {
        readStamp = file.lastModified();
        load(file);
    }

    /**
     * @return the config of iw.cfg in the install folder; never throws
     */
    public static synchronized IWConfig getConfig()
    {
        File file = new File(InstalledLocations.getIWHome(), FILE_NAME);
        if (instance == null || instance.readStamp != file.lastModified())
        {
            instance = new IWConfig(file);
        }
        return instance;
    }

    private void load(File file)
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            Map<String, String> section = null;
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#") || line.startsWith(";"))
                {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]"))
                {
                    String name = line.substring(1, line.length() - 1).trim();
                    section = sections.get(name);
                    if (section == null)
                    {
                        section = new HashMap<String, String>();
                        sections.put(name, section);
                    }
                    continue;
                }
                int eq = line.indexOf('=');
                if (section != null && eq > 0)
                {
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
        catch (IOException e)
        {
            LOGGER.error("Cannot read server config file " + file.getPath() + "; using an empty config.", e);
        }
        finally
        {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * @param section the section name
     * @param key the key in the section
     * @return the value, or null if absent
     */
    public String getString(String section, String key)
    {
        Map<String, String> values = sections.get(section);
        return (values == null) ? null : values.get(key);
    }

    /**
     * @param section the section name
     * @param key the key in the section
     * @param defaultValue what to return if the key is absent
     * @return the value, or defaultValue if absent
     */
    public String getString(String section, String key, String defaultValue)
    {
        String value = getString(section, key);
        return (value == null) ? defaultValue : value;
    }

    /**
     * @param section the section name
     * @param key the key in the section
     * @param defaultValue what to return if the key is absent or not a boolean
     * @return true for true/yes/on/1, false for false/no/off/0 (ignoring case), else defaultValue
     */
    public boolean getBoolean(String section, String key, boolean defaultValue)
    {
        String value = getString(section, key);
        if (value == null)
        {
            return defaultValue;
        }
        if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value)
            || "1".equals(value))
        {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value) || "off".equalsIgnoreCase(value)
            || "0".equals(value))
        {
            return false;
        }
        return defaultValue;
    }
}
