/*
 * Stands in for the maker's service registry client (wcm.service.iwovregistry): where a registered
 * service is reached. Only held as a bean property; no member is read.
 */
package com.melvaza.wcm.service.iwovregistry.adaptorclients.context;

import java.io.Serializable;

/**
 * Location of a registered service.
 */
public class ServiceInfoContext implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * An empty service location.
     */
    public ServiceInfoContext()
    {
    }
}
