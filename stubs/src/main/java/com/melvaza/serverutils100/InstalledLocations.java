/*
 * Stands in for the maker's server utilities (serverutils100): the install locations of the content
 * server, which the real library asks the local utility daemon for. Stand-in: every path is derived
 * from the stand-in server's install folder, given by the system property "iw.home"; the OS flags
 * come from commons-lang SystemUtils.
 */
package com.melvaza.serverutils100;

import java.io.File;

import org.apache.commons.lang.SystemUtils;

import com.melvaza.serverutils100.utild.UtildClientException;

/**
 * Install paths of the content server and the OS it runs on.
 */
public class InstalledLocations
{
    /** System property naming the server's install folder. */
    public static final String IW_HOME_PROPERTY = "iw.home";

    private static final InstalledLocations INSTANCE = new InstalledLocations();

    private InstalledLocations()
    {
    }

    /**
     * @return the shared instance
     * @throws UtildClientException if the install folder is not known (the property is not set)
     */
    public static InstalledLocations getInstance() throws UtildClientException
    {
        if (getIWHome() == null)
        {
            throw new UtildClientException("Install folder unknown: system property " + IW_HOME_PROPERTY + " is not set");
        }
        return INSTANCE;
    }

    /**
     * @return the server's install folder, or null if the property is not set
     */
    public static String getIWHome()
    {
        return System.getProperty(IW_HOME_PROPERTY);
    }

    /**
     * @return the folder under which area vpaths are mounted: iwmount in the install folder
     */
    public static String getIwmount()
    {
        return new File(getIWHome(), "iwmount").getPath();
    }

    /**
     * @return the server's log folder: logs in the install folder
     * @throws UtildClientException if the install folder is not known
     */
    public String getIwlogs() throws UtildClientException
    {
        getInstance();
        return new File(getIWHome(), "logs").getPath();
    }

    /**
     * @return the server's local config folder: local/config in the install folder
     * @throws UtildClientException if the install folder is not known
     */
    public String getIwconfigs() throws UtildClientException
    {
        getInstance();
        return new File(getIWHome(), "local" + File.separator + "config").getPath();
    }

    /**
     * @return true on Windows
     */
    public static boolean isWindows()
    {
        return SystemUtils.IS_OS_WINDOWS;
    }

    /**
     * @return true on Linux
     */
    public static boolean isLinux()
    {
        return SystemUtils.IS_OS_LINUX;
    }

    /**
     * @return true on Solaris or SunOS
     */
    public static boolean isSolaris()
    {
        return SystemUtils.IS_OS_SOLARIS || SystemUtils.IS_OS_SUN_OS;
    }
}
