/*
 * Stands in for the maker's server utilities (serverutils100): the check that the content server is
 * reachable. Stand-in: answers from the in-process content server of the SDK stand-in.
 */
package com.melvaza.serverutils100.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.cssdk.impl.Server;

/**
 * Status of the content server.
 */
public final class TeamSiteServerStatus
{
    private static final Log LOGGER = LogFactory.getLog(TeamSiteServerStatus.class);

    private TeamSiteServerStatus()
    {
    }

    /**
     * @return true if the in-process content server runs or can be started; false if starting it
     *         fails
     */
    public static boolean isTSServerRunning()
    {
        try
        {
            return Server.getDefault() != null;
        }
        catch (RuntimeException e)
        {
            LOGGER.error("The content server could not be started.", e);
            return false;
        }
    }
}
