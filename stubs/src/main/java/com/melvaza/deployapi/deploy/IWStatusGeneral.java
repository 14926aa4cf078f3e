/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * The status of one deployment.
 */
package com.melvaza.deployapi.deploy;

import java.io.Serializable;
import java.util.Date;

/**
 * Status of a deployment: its identity, status code (S_COMPLETED, S_RUNNING, S_FAILED, ...), start
 * time and details.
 */
public class IWStatusGeneral implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final IWDeployInfo deploy;
    private final String status;
    private final Date startTime;
    private final String statusMsgDetail;

    /**
     * @param deploy which deployment
     * @param status the status code, e.g. "S_COMPLETED"
     * @param startTime when it started
     * @param statusMsgDetail details of the status
     */
    public IWStatusGeneral(IWDeployInfo deploy, String status, Date startTime, String statusMsgDetail)
    {
        this.deploy = deploy;
        this.status = status;
        this.startTime = startTime;
        this.statusMsgDetail = statusMsgDetail;
    }

    /**
     * @return which deployment
     */
    public IWDeployInfo getDeploy()
    {
        return deploy;
    }

    /**
     * @return the status code, e.g. "S_COMPLETED"
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @return when it started
     */
    public Date getStartTime()
    {
        return startTime;
    }

    /**
     * @return details of the status
     */
    public String getStatusMsgDetail()
    {
        return statusMsgDetail;
    }
}
