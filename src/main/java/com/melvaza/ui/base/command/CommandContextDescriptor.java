package com.melvaza.ui.base.command;

/**
 * A context a command needs: its class, its id (also the prefix of its request parameters) and,
 * optionally, the id whose request parameters it is bound from.
 */
public class CommandContextDescriptor
{
    private final Class contextClass;
    private final String contextId;
    private final Class sourceClass;
    private final String sourceId;

    /**
     * @param contextClass the context class
     */
    public CommandContextDescriptor(Class contextClass)
    {
        this(contextClass, null);
    }

    /**
     * @param contextClass the context class
     * @param contextId the id, also the prefix of its parameters
     */
    public CommandContextDescriptor(Class contextClass, String contextId)
    {
        this(contextClass, contextId, contextClass, contextId);
    }

    /**
     * A context created as (contextClass, contextId) but bound from the parameters of sourceId.
     * @param contextClass the context class
     * @param contextId the id it is kept under
     * @param sourceClass the class whose parameters are read
     * @param sourceId the id (parameter prefix) the parameters are read from
     */
    public CommandContextDescriptor(Class contextClass, String contextId, Class sourceClass, String sourceId)
    {
        this.contextClass = contextClass;
        this.contextId = contextId;
        this.sourceClass = sourceClass;
        this.sourceId = sourceId;
    }

    /** @return the context class */
    public Class getContextClass()
    {
        return contextClass;
    }

    /** @return the context id, may be null */
    public String getContextId()
    {
        return contextId;
    }

    /** @return the class whose parameters are read */
    public Class getSourceClass()
    {
        return sourceClass;
    }

    /** @return the id whose parameters are read, may be null */
    public String getSourceId()
    {
        return sourceId;
    }
}
