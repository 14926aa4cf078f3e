package com.melvaza.ui.base.command;

/**
 * Neither a forward group nor a command is configured under the id.
 */
public class UnknownCommandIDException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String commandID;

    /**
     * @param commandID the id that was not found
     */
    public UnknownCommandIDException(String commandID)
    {
        super("unknown command id: " + commandID);
        this.commandID = commandID;
    }

    /** @return the id that was not found */
    public String getCommandID()
    {
        return commandID;
    }
}
