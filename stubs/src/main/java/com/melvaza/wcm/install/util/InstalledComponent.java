/*
 * Stands in for the maker's installer library (wcm.install): one entry of the install inventory.
 */
package com.melvaza.wcm.install.util;

import java.util.Date;

/**
 * An installed component: name, version, install and update dates.
 */
public class InstalledComponent
{
    private final String name;
    private final String version;
    private final Date installDate;
    private final Date updateDate;

    /**
     * @param name the component name
     * @param version the installed version
     * @param installDate when it was installed, may be null
     * @param updateDate when it was last updated, may be null
     */
    public InstalledComponent(String name, String version, Date installDate, Date updateDate)
    {
        this.name = name;
        this.version = version;
        this.installDate = installDate;
        this.updateDate = updateDate;
    }

    /**
     * @return the component name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the installed version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * @return when it was installed, may be null
     */
    public Date getInstallDate()
    {
        return installDate;
    }

    /**
     * @return when it was last updated, may be null
     */
    public Date getUpdateDate()
    {
        return updateDate;
    }
}
