/*
 * Stands in for the maker's event-message library (message100): the identity of an application
 * that publishes events.
 */
package com.melvaza.message100;

import java.io.Serializable;

/**
 * Identity of an event publisher. Only the application id is kept: it is what the event records carry.
 */
public class TApplicationInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final short appId;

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
    }

    /**
     * @return the application id
     */
    public short getAppId()
    {
        return appId;
    }
}
