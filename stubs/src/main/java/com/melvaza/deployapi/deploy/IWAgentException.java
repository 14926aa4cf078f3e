/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * The error of a deployment agent that cannot take a request.
 */
package com.melvaza.deployapi.deploy;

/**
 * A deployment agent cannot take the request, e.g. because it is queued ("DEPLOYMENT_QUEUED").
 */
public class IWAgentException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String reason;
    private final String detail;

    /**
     * @param reason the reason code, e.g. "DEPLOYMENT_QUEUED"
     * @param detail what happened
     */
    public IWAgentException(String reason, String detail)
    {
        super(reason + ": " + detail);
        this.reason = reason;
        this.detail = detail;
    }

    /**
     * @return the reason code
     */
    public String getReason()
    {
        return reason;
    }

    /**
     * @return what happened
     */
    public String getDetail()
    {
        return detail;
    }
}
