/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * Plain in-process stand-in: the lookup answers with the in-process deployment service of this JVM
 * instead of asking an RMI registry.
 */
package com.melvaza.deployapi.service;

import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks up deployment services by name.
 */
public final class IWODService
{
    /** The only service name known: the deployment service. */
    private static final String DEPLOY_SERVICE = "IWDeployService";

    /** //host[:port]/service */
    private static final Pattern NAME = Pattern.compile("//([^:/]+)(?::(\\d+))?/(\\w+)");

    private IWODService()
    {
    }

    /**
     * @param rmiName the service name, of the form //host:port/IWDeployService
     * @return the deployment service (an IWDeployService)
     * @throws IWODServiceLocator.UnknownDescriptorException if the name is not of that form
     * @throws IWODServiceLocator.UnknownServiceException if no service of that name exists
     * @throws RemoteException if the registry cannot be reached
     */
    public static Object locate(String rmiName)
        throws IWODServiceLocator.UnknownDescriptorException, IWODServiceLocator.UnknownServiceException,
        RemoteException
    {
        Matcher m = NAME.matcher(rmiName == null ? "" : rmiName);
        if (!m.matches())
        {
            throw new IWODServiceLocator.UnknownDescriptorException("Malformed service name: " + rmiName);
        }
        if (!DEPLOY_SERVICE.equals(m.group(3)))
        {
            throw new IWODServiceLocator.UnknownServiceException("No service " + m.group(3) + " at " + m.group(1));
        }
        return LocalDeployService.getInstance();
    }
}
