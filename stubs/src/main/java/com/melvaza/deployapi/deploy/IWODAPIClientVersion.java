/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * The API version of the client.
 */
package com.melvaza.deployapi.deploy;

import java.io.Serializable;

/**
 * The client's deployment API version.
 */
public class IWODAPIClientVersion implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int version;

    /**
     * @param version the API version, e.g. 120
     */
    public IWODAPIClientVersion(int version)
    {
        this.version = version;
    }

    @Override
    public String toString()
    {
        return "deployment API client version " + version;
    }
}
