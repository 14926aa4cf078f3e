/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * Starts deployments on a deployment server.
 */
package com.melvaza.deployapi.deploy;

import java.rmi.RemoteException;

/**
 * Starts deployments as one user.
 */
public class IWDeploy
{
    private final IWDeployService service;
    private final IWUser user;

    /**
     * @param service the server's deployment service
     * @param user who starts the deployments
     */
    public IWDeploy(IWDeployService service, IWUser user)
    {
        this.service = service;
        this.user = user;
    }

    /**
     * @param parm what to deploy and how
     * @return the status of the deployment
     * @throws IWDeployActionException if the request is refused
     * @throws IWAgentException if a deployment agent cannot take the request
     * @throws RemoteException if the server cannot be reached
     */
    public IWStatusGeneral startDeploy(IWDeployStartParm parm)
        throws IWDeployActionException, IWAgentException, RemoteException
    {
        return service.startDeploy(user, parm);
    }
}
