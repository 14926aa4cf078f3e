/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * The identity of one started deployment.
 */
package com.melvaza.deployapi.deploy;

import java.io.Serializable;

/**
 * Identifies a started deployment.
 */
public class IWDeployInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int deployId;
    private final String deployUuid;
    private final String externalTaskId;

    /**
     * @param deployId the server's number for the deployment
     * @param deployUuid the deployment's unique id
     * @param externalTaskId the id of the workflow task that asked, may be null
     */
    public IWDeployInfo(int deployId, String deployUuid, String externalTaskId)
    {
        this.deployId = deployId;
        this.deployUuid = deployUuid;
        this.externalTaskId = externalTaskId;
    }

    /**
     * @return the server's number for the deployment
     */
    public int getDeployID()
    {
        return deployId;
    }

    /**
     * @return the deployment's unique id
     */
    public String getDeployUuid()
    {
        return deployUuid;
    }

    /**
     * @return the id of the workflow task that asked, may be null
     */
    public String getExternalTaskID()
    {
        return externalTaskId;
    }
}
