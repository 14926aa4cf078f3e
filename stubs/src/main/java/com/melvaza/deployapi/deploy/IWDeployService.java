/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * Plain in-process stand-in: the deployment service the client talks to.
 */
package com.melvaza.deployapi.deploy;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The deployment service of a deployment server.
 */
public interface IWDeployService extends Remote
{
    /**
     * Starts a deployment.
     *
     * @param user who starts it
     * @param parm what to deploy and how
     * @return the status of the deployment
     * @throws IWDeployActionException if the request is refused
     * @throws IWAgentException if a deployment agent cannot take the request
     * @throws RemoteException if the server cannot be reached
     */
    IWStatusGeneral startDeploy(IWUser user, IWDeployStartParm parm)
        throws IWDeployActionException, IWAgentException, RemoteException;

    /**
     * @param user who asks
     * @return whether the server only receives deployments
     * @throws RemoteException if the server cannot be reached
     */
    boolean isReceiverOnly(IWUser user) throws RemoteException;

    /**
     * @param user who asks
     * @return the server's API version
     * @throws RemoteException if the server cannot be reached
     */
    IWODAPIServerVersion getODAPIServerVersion(IWUser user) throws RemoteException;
}
