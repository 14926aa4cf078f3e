/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * The parameters of a deployment request.
 */
package com.melvaza.deployapi.deploy;

import java.io.Serializable;
import java.util.Vector;

/**
 * What to deploy and how.
 */
public class IWDeployStartParm implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String deployName;
    private final String logLevel;
    private final boolean verify;
    private final boolean synch;
    private final Vector substKeyValues;
    private final boolean synchronous;
    private final String instName;
    private final String extTaskId;

    /**
     * @param deployName the deployment configuration to run
     * @param logLevel the log level of the run
     * @param verify whether only to check what would be deployed
     * @param synch whether to compare and transfer all files
     * @param substKeyValues "key=value" strings substituted into the configuration, may be null
     * @param synchronous whether the caller waits for the deployment to end
     * @param instName the deployment instance name, may be null
     * @param extTaskId the id of the workflow task that asks, may be null
     */
    public IWDeployStartParm(String deployName, String logLevel, boolean verify, boolean synch, Vector substKeyValues,
        boolean synchronous, String instName, String extTaskId)
    {
        this.deployName = deployName;
        this.logLevel = logLevel;
        this.verify = verify;
        this.synch = synch;
        this.substKeyValues = substKeyValues;
        this.synchronous = synchronous;
        this.instName = instName;
        this.extTaskId = extTaskId;
    }

    /**
     * @return the deployment configuration to run
     */
    public String getDeployName()
    {
        return deployName;
    }

    /**
     * @return the deployment instance name, may be null
     */
    public String getInstName()
    {
        return instName;
    }

    /**
     * @return the id of the workflow task that asks, may be null
     */
    public String getExtTaskId()
    {
        return extTaskId;
    }

    /**
     * @return the "key=value" substitutions, may be null
     */
    public Vector getSubstKeyValues()
    {
        return substKeyValues;
    }

    @Override
    public String toString()
    {
        return "IWDeployStartParm[deployName=" + deployName + ", instName=" + instName + ", logLevel=" + logLevel
            + ", verify=" + verify + ", synch=" + synch + ", synchronous=" + synchronous + ", extTaskId=" + extTaskId
            + ", subst=" + substKeyValues + "]";
    }
}
