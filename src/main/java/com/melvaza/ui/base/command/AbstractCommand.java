package com.melvaza.ui.base.command;

import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.context.ContextSet;

/**
 * Base class of most commands: object-level permission hooks with permissive defaults.
 */
public abstract class AbstractCommand implements Command
{
    private final CommandParameters parameters;

    /** A command without configured parameters. */
    public AbstractCommand()
    {
        this(null);
    }

    /**
     * @param parameters the configured parameters of the command
     */
    public AbstractCommand(CommandParameters parameters)
    {
        this.parameters = parameters;
    }

    /**
     * @return the configured parameters, or null
     */
    protected CommandParameters getParameters()
    {
        return parameters;
    }

    /**
     * Same as <code>isAllowedOrOnContainer(contextSet, contextSet.getCurrentObject())</code>.
     * {@inheritDoc}
     */
    public int isAllowed(ContextSet contextSet)
    {
        return isAllowedOrOnContainer(contextSet, contextSet.getCurrentObject());
    }

    /**
     * <code>isAllowed(contextSet, obj)</code>; where the command gives no answer of its own (it has no
     * <code>isAllowed(ContextSet, Object)</code> of its own, or answers negative as the principal lists do),
     * <code>isAllowedOnContainer(contextSet, obj)</code>.
     * @param contextSet the contexts
     * @param obj the object, may be null
     * @return an AuthorizationManager code
     */
    public int isAllowedOrOnContainer(ContextSet contextSet, Object obj)
    {
        int code = checksObjects() ? isAllowed(contextSet, obj) : -1;
        return (code < 0) ? isAllowedOnContainer(contextSet, obj) : code;
    }

    private boolean checksObjects()
    {
        try
        {
            return getClass().getMethod("isAllowed", ContextSet.class, Object.class).getDeclaringClass() != AbstractCommand.class;
        }
        catch (NoSuchMethodException e)
        {
            return true;
        }
    }

    /**
     * Object-level check.
     * @param contextSet the contexts
     * @param objectToCheck the object, may be null
     * @return an AuthorizationManager code; IS_ALLOWED by default
     */
    public int isAllowed(ContextSet contextSet, Object objectToCheck)
    {
        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * The check for a container, such as the directory listed.
     * @param contextSet the contexts
     * @param container the container
     * @return an AuthorizationManager code; IS_ALLOWED by default
     */
    public int isAllowedOnContainer(ContextSet contextSet, Object container)
    {
        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * Whether this command applies to the object.
     * @param contextSet the contexts
     * @param obj the object, may be null
     * @return SUCCESS, or CANTHANDLE to let the next command of a forward group try
     */
    public CommandForward canHandle(ContextSet contextSet, Object obj)
    {
        return SUCCESS;
    }

    /**
     * The container counterpart of canHandle.
     * @param contextSet the contexts
     * @param container the container
     * @return <code>canHandle(contextSet, container)</code> by default
     */
    public CommandForward canHandleContainer(ContextSet contextSet, Object container)
    {
        return canHandle(contextSet, container);
    }

    /**
     * The object whose type chooses the operation of the execute-time permission check when no
     * current object is known.
     * @param contextSet the contexts
     * @return null by default
     */
    public Object getOperationType(ContextSet contextSet)
    {
        return null;
    }

    /**
     * @param contextSet the contexts
     * @return false to skip the generic permission check at execute time; true by default
     */
    public boolean doPermissionCheckOnExecute(ContextSet contextSet)
    {
        return true;
    }
}
