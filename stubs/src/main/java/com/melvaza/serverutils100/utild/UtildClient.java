/*
 * Stands in for the maker's server utilities (serverutils100): the client of the local utility
 * daemon. Plain stand-in: no file-name charset map is configured, so there is no mapped encoding
 * and no valid map.
 */
package com.melvaza.serverutils100.utild;

/**
 * Queries of the local utility daemon.
 */
public final class UtildClient
{
    private UtildClient()
    {
    }

    /**
     * @param rowId the row of the file-name charset map
     * @return the charset mapped to the row; always null here, as no charset map is configured
     * @throws UtildClientException if the daemon cannot answer
     */
    public static String getFileEncoding(String rowId) throws UtildClientException
    {
        return null;
    }

    /**
     * @return whether a valid file-name charset map is configured; always false here
     * @throws UtildClientException if the daemon cannot answer
     */
    public static boolean isEncodingFileValid() throws UtildClientException
    {
        return false;
    }
}
