/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * The role names of deployment users.
 */
package com.melvaza.deployapi.deploy;

/**
 * Role names of deployment users.
 */
public final class IWSecure
{
    /** Administrator of the deployment server. */
    public static final String OD_ADMIN = "admin";
    /** Ordinary deployment user. */
    public static final String OD_USER = "user";

    private IWSecure()
    {
    }
}
