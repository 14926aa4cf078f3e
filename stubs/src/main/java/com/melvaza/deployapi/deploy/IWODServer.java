/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * Queries about the deployment server itself.
 */
package com.melvaza.deployapi.deploy;

import java.rmi.RemoteException;

/**
 * A deployment server, as seen by one user.
 */
public class IWODServer
{
    private final IWDeployService service;
    private final IWUser user;

    /**
     * @param service the server's deployment service
     * @param user who asks
     */
    public IWODServer(IWDeployService service, IWUser user)
    {
        this.service = service;
        this.user = user;
    }

    /**
     * @return whether the server only receives deployments
     * @throws RemoteException if the server cannot be reached
     */
    public boolean isReceiverOnly() throws RemoteException
    {
        return service.isReceiverOnly(user);
    }

    /**
     * @return the server's API version
     * @throws RemoteException if the server cannot be reached
     */
    public IWODAPIServerVersion getODAPIServerVersion() throws RemoteException
    {
        return service.getODAPIServerVersion(user);
    }
}
