/*
 * Stands in for the maker's service registry client (wcm.service.iwovregistry): the service id
 * lookup. Plain stand-in: no registry is asked; the id is derived from the component name.
 */
package com.melvaza.wcm.service.iwovregistry.utils;

import com.melvaza.wcm.service.iwovregistry.common.ConfigException;

/**
 * Service id lookups.
 */
public final class ServiceIdUtil
{
    private ServiceIdUtil()
    {
    }

    /**
     * @param componentName a component name, such as IwovComponentNames.TeamSite.name()
     * @return the service id of the component: "service." and the lower-case name
     * @throws ConfigException never; declared for the registry's lookup errors
     */
    public static String getServiceIdForComponent(String componentName) throws ConfigException
    {
        return "service." + componentName.toLowerCase();
    }
}
