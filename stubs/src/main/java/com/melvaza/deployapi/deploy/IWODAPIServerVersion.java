/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * The API version of the server.
 */
package com.melvaza.deployapi.deploy;

import java.io.Serializable;

/**
 * The server's deployment API version.
 */
public class IWODAPIServerVersion implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int version;

    /**
     * @param version the API version
     */
    public IWODAPIServerVersion(int version)
    {
        this.version = version;
    }

    /**
     * @return the API version
     */
    public int getAPISvrVersion()
    {
        return version;
    }
}
