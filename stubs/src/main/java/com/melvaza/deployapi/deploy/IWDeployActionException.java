/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * The error for a deployment request the server refuses.
 */
package com.melvaza.deployapi.deploy;

/**
 * The server refuses a deployment action.
 */
public class IWDeployActionException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String action;
    private final String reason;
    private final String item;

    /**
     * @param message the detail message
     * @param action the refused action, e.g. "start"
     * @param reason the reason code
     * @param item what the refusal concerns
     */
    public IWDeployActionException(String message, String action, String reason, String item)
    {
        super(message);
        this.action = action;
        this.reason = reason;
        this.item = item;
    }

    /**
     * @return the refused action
     */
    public String getAction()
    {
        return action;
    }

    /**
     * @return the reason code
     */
    public String getReason()
    {
        return reason;
    }

    /**
     * @return what the refusal concerns
     */
    public String getItem()
    {
        return item;
    }
}
