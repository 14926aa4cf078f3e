/*
 * Stands in for the maker's service registry client (wcm.service.iwovregistry): the connection
 * settings of a registry request.
 */
package com.melvaza.wcm.service.iwovregistry.adaptorclients.context;

/**
 * Connection settings of a registry request.
 */
public class ContextProperties
{
    private String requestType;
    private boolean secure;
    private boolean encrypted;
    private boolean compressed;
    private String serviceId;
    private int maxRetry;
    private int connectionTimeOut;

    /**
     * Empty settings.
     */
    public ContextProperties()
    {
    }

    /** @return the request protocol, e.g. "REST" */
    public String getRequestType()
    {
        return requestType;
    }

    /** @param requestType the request protocol, e.g. "REST" */
    public void setRequestType(String requestType)
    {
        this.requestType = requestType;
    }

    /** @return whether the connection is secure */
    public boolean isSecure()
    {
        return secure;
    }

    /** @param secure whether the connection is secure */
    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }

    /** @return whether the payload is encrypted */
    public boolean isEncrypted()
    {
        return encrypted;
    }

    /** @param encrypted whether the payload is encrypted */
    public void setEncrypted(boolean encrypted)
    {
        this.encrypted = encrypted;
    }

    /** @return whether the payload is compressed */
    public boolean isCompressed()
    {
        return compressed;
    }

    /** @param compressed whether the payload is compressed */
    public void setCompressed(boolean compressed)
    {
        this.compressed = compressed;
    }

    /** @return the service id, may be null */
    public String getServiceId()
    {
        return serviceId;
    }

    /** @param serviceId the service id, may be null */
    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    /** @return how often a failed request is retried */
    public int getMaxRetry()
    {
        return maxRetry;
    }

    /** @param maxRetry how often a failed request is retried */
    public void setMaxRetry(int maxRetry)
    {
        this.maxRetry = maxRetry;
    }

    /** @return the connection timeout in milliseconds */
    public int getConnectionTimeOut()
    {
        return connectionTimeOut;
    }

    /** @param connectionTimeOut the connection timeout in milliseconds */
    public void setConnectionTimeOut(int connectionTimeOut)
    {
        this.connectionTimeOut = connectionTimeOut;
    }
}
