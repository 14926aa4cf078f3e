/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * Plain in-process stand-in for the deployment server, which commands other machines: it takes each
 * deployment request, records it in the log under a new deployment id, and answers with its status. There are
 * no target machines, so a request with a deployment name completes at once.
 */
package com.melvaza.deployapi.service;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.deployapi.deploy.IWDeployActionException;
import com.melvaza.deployapi.deploy.IWDeployInfo;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWDeployStartParm;
import com.melvaza.deployapi.deploy.IWODAPIServerVersion;
import com.melvaza.deployapi.deploy.IWStatusGeneral;
import com.melvaza.deployapi.deploy.IWUser;

/**
 * The in-process deployment service of this JVM.
 */
final class LocalDeployService implements IWDeployService
{
    private static final Log LOGGER = LogFactory.getLog(LocalDeployService.class);

    /** The API version this service speaks. */
    private static final int API_VERSION = 120;

    private static final LocalDeployService INSTANCE = new LocalDeployService();

    /** Number of deployments started so far. */
    private int count = 0;

    private LocalDeployService()
    {
    }

    /**
     * @return the in-process deployment service
     */
    static LocalDeployService getInstance()
    {
        return INSTANCE;
    }

    /**
     * Records the request in the log and answers with status S_COMPLETED.
     *
     * @throws IWDeployActionException if the request names no deployment
     */
    public synchronized IWStatusGeneral startDeploy(IWUser user, IWDeployStartParm parm) throws IWDeployActionException
    {
        String name = parm.getDeployName();
        if (name == null || name.length() == 0)
        {
            throw new IWDeployActionException("No deployment name given", "start", "NO_DEPLOYMENT_NAME", "deployment name");
        }
        int id = ++count;
        int substitutions = (parm.getSubstKeyValues() == null) ? 0 : parm.getSubstKeyValues().size();
        String detail = "Deployment " + name + (parm.getInstName() == null ? "" : " instance " + parm.getInstName())
            + " recorded for " + user.getName() + " with " + substitutions + " substitution(s); no target machines.";
        IWStatusGeneral status = new IWStatusGeneral(
            new IWDeployInfo(id, UUID.randomUUID().toString(), parm.getExtTaskId()), "S_COMPLETED", new Date(), detail);
        LOGGER.info("Deployment #" + id + " by " + user + ": " + parm);
        return status;
    }

    /**
     * @return false: this service sends deployments
     */
    public boolean isReceiverOnly(IWUser user)
    {
        return false;
    }

    /**
     * @return the API version of this service
     */
    public IWODAPIServerVersion getODAPIServerVersion(IWUser user)
    {
        return new IWODAPIServerVersion(API_VERSION);
    }
}
