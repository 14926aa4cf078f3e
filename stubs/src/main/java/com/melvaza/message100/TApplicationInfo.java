/*
 * Stands in for the maker's event-message library (message100): the identity of an application
 * that publishes events.
 */
package com.melvaza.message100;

import java.io.Serializable;

/**
 * Application id, version and description of an event publisher.
 */
public class TApplicationInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final short appId;
    private final short major;
    private final short minor;
    private final short micro;
    private final String description;
    private final String extra;

    /**
     * @param appId the application id
     * @param major the major version
     * @param minor the minor version
     * @param micro the micro version
     * @param description what the application is
     * @param extra further information, may be null
     */
    public TApplicationInfo(short appId, short major, short minor, short micro, String description, String extra)
    {
        this.appId = appId;
        this.major = major;
        this.minor = minor;
        this.micro = micro;
        this.description = description;
        this.extra = extra;
    }

    /**
     * @return the application id
     */
    public short getAppId()
    {
        return appId;
    }

    /**
     * @return the version as major.minor.micro
     */
    public String getVersion()
    {
        return major + "." + minor + "." + micro;
    }

    /**
     * @return what the application is
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return further information, may be null
     */
    public String getExtra()
    {
        return extra;
    }
}
