/*
 * Stands in for the maker's licence registry client (wcm.service.iwovregistry). Always refuses:
 * every licence key comes back as no licence (null), never as an error.
 */
package com.melvaza.wcm.service.iwovregistry.adaptorclients;

import com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ContextProperties;
import com.melvaza.wcm.service.iwovregistry.common.ConfigException;

/**
 * Reads licence values from the licence registry. This stand-in holds no licence.
 */
public class IWLicenseAdaptorClient
{
    /**
     * A client of the licence registry.
     */
    public IWLicenseAdaptorClient()
    {
    }

    /**
     * @param props the connection settings
     * @param keyName the licence key
     * @return always null: no licence
     * @throws ConfigException never; declared for the registry's lookup errors
     */
    public String getLicenseKeyValue(ContextProperties props, String keyName) throws ConfigException
    {
        return null;
    }
}
