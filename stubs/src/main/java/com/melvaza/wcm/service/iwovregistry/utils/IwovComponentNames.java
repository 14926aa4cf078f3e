/*
 * Stands in for the maker's service registry client (wcm.service.iwovregistry): the names of the
 * components known to the service registry.
 */
package com.melvaza.wcm.service.iwovregistry.utils;

/**
 * Component names in the service registry.
 */
public enum IwovComponentNames
{
    /** The content server. */
    TeamSite
}
