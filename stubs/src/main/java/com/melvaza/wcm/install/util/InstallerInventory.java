/*
 * Stands in for the maker's installer library (wcm.install): the inventory of installed components.
 * Stand-in: read from install/inventory.properties in the stand-in server's install folder (system
 * property "iw.home"), with the keys <component>.version, <component>.installDate and
 * <component>.updateDate (dates as yyyy-MM-dd). No file means nothing is installed.
 */
package com.melvaza.wcm.install.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;

import com.melvaza.serverutils100.InstalledLocations;

/**
 * The components listed in the install inventory.
 */
public class InstallerInventory
{
    private static final String VERSION_SUFFIX = ".version";

    private final Properties inventory = new Properties();

    /**
     * Reads the inventory file, if there is one.
     *
     * @throws InstallException if the file exists but cannot be read
     */
    public InstallerInventory() throws InstallException
    {
        File file = new File(InstalledLocations.getIWHome(), "install" + File.separator + "inventory.properties");
        if (!file.exists())
        {
            return;
        }
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            inventory.load(in);
        }
        catch (IOException e)
        {
            throw new InstallException("Cannot read install inventory " + file, e);
        }
        finally
        {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * @return one entry per component that has a version in the inventory
     * @throws InstallException if a date in the inventory is malformed
     */
    public Set<InstalledComponent> getInstalledComponents() throws InstallException
    {
        Set<InstalledComponent> components = new HashSet<InstalledComponent>();
        for (String key : inventory.stringPropertyNames())
        {
            if (key.endsWith(VERSION_SUFFIX))
            {
                String name = key.substring(0, key.length() - VERSION_SUFFIX.length());
                components.add(new InstalledComponent(name, inventory.getProperty(key),
                    date(name + ".installDate"), date(name + ".updateDate")));
            }
        }
        return components;
    }

    private Date date(String key) throws InstallException
    {
        String value = inventory.getProperty(key);
        if (value == null || value.trim().length() == 0)
        {
            return null;
        }
        try
        {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.trim());
        }
        catch (ParseException e)
        {
            throw new InstallException("Malformed date in install inventory: " + key + "=" + value, e);
        }
    }
}
