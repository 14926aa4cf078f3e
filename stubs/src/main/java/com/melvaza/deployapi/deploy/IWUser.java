/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * The user a deployment runs as.
 */
package com.melvaza.deployapi.deploy;

import java.io.Serializable;

/**
 * The user a deployment request is made by.
 */
public class IWUser implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String role;
    private final IWODAPIClientVersion clientVersion;
    private final boolean enforcePolicy;
    private String clntApp;
    private String csContextString;

    /**
     * Never throws.
     *
     * @param name the user name
     * @param role the role, IWSecure.OD_ADMIN or IWSecure.OD_USER
     * @param clientVersion the client's API version
     * @param enforcePolicy whether the server applies its user policy
     */
    public IWUser(String name, String role, IWODAPIClientVersion clientVersion, boolean enforcePolicy)
    {
        this.name = name;
        this.role = role;
        this.clientVersion = clientVersion;
        this.enforcePolicy = enforcePolicy;
    }

    /**
     * @return the user name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param clntApp the client application, e.g. "APP_WORKFLOW"
     */
    public void setClntApp(String clntApp)
    {
        this.clntApp = clntApp;
    }

    /**
     * @param csContextString the content server session the request comes from
     */
    public void setCSContextString(String csContextString)
    {
        this.csContextString = csContextString;
    }

    @Override
    public String toString()
    {
        return name + " (role " + role + ", app " + clntApp + ", " + clientVersion
            + (enforcePolicy ? ", policy enforced" : "") + (csContextString != null ? ", with session" : "") + ")";
    }
}
