/*
 * Stands in for the maker's server utilities (serverutils100): the content server's web daemon
 * (webd), its config file and bin folder, and its graceful restart. Stand-in: the config file is
 * httpd/conf/iwwebd.conf and the bin folder httpd/bin in the stand-in server's install folder
 * (system property "iw.home"); the restart runs the stand-in script "apachectl graceful" there.
 */
package com.melvaza.serverutils100.webd;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.serverutils100.InstalledLocations;

/**
 * Locations and control of the web daemon.
 */
public final class WebdUtils
{
    private static final Log LOGGER = LogFactory.getLog(WebdUtils.class);

    /** The web daemon's config file. */
    public static final File CONF_FILE =
        new File(InstalledLocations.getIWHome(), "httpd" + File.separator + "conf" + File.separator + "iwwebd.conf");

    /** The web daemon's bin folder, with "/" separators. */
    public static final String BIN_DIR_PATH_UNIX_STYLE =
        new File(InstalledLocations.getIWHome(), "httpd" + File.separator + "bin").getPath().replace('\\', '/');

    private WebdUtils()
    {
    }

    /**
     * Restarts the web daemon gracefully, so that it reads its config file again.
     *
     * @param timeoutMillis how long to wait for the restart
     * @return the exit code of the restart: 0 on success; -1 if it did not end in time
     * @throws IOException if the restart cannot be started
     */
    public static int restartGracefully(long timeoutMillis) throws IOException
    {
        File binDir = new File(BIN_DIR_PATH_UNIX_STYLE);
        ProcessBuilder builder = new ProcessBuilder(new File(binDir, "apachectl").getPath(), "graceful");
        builder.directory(binDir);
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        Process process = builder.start();
        try
        {
            if (!process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS))
            {
                process.destroy();
                LOGGER.error("webd restart did not end within " + timeoutMillis + " ms");
                return -1;
            }
            return process.exitValue();
        }
        catch (InterruptedException e)
        {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for the webd restart", e);
        }
    }
}
