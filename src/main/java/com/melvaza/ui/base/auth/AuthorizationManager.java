package com.melvaza.ui.base.auth;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.base.widget.config.UIElement;

/**
 * Decides what the user may do. The implementation class is configured in the UI configuration
 * (<code>&lt;implementation base="...AuthorizationManager" class="..."/&gt;</code>); without one, everything is
 * allowed.
 */
public abstract class AuthorizationManager
{
    /** Allowed. */
    public static final int IS_ALLOWED = 1;
    /** Shown but disabled. */
    public static final int IS_NOT_ALLOWED = 2;
    /** Hidden. */
    public static final int IS_NEVER_ALLOWED = 3;

    private static final Log LOGGER = LogFactory.getLog(AuthorizationManager.class);

    private static AuthorizationManager instance = null;
    private static ConfigManager instanceConfig = null;

    /** A new manager. */
    public AuthorizationManager()
    {
    }

    /**
     * @return the configured manager (one per loaded configuration)
     */
    public static AuthorizationManager instance()
    {
        ConfigManager cfg = ConfigManager.instance();
        synchronized (AuthorizationManager.class)
        {
            if (instance == null || instanceConfig != cfg)
            {
                instance = create(cfg);
                instanceConfig = cfg;
            }
            return instance;
        }
    }

    private static AuthorizationManager create(ConfigManager cfg)
    {
        UIConfig ui = (UIConfig) cfg.getConfig(UIConfig.class);
        Class impl = (ui == null) ? null : ui.getImplementation(AuthorizationManager.class);
        if (impl == null)
        {
            return new AllowAll();
        }
        try
        {
            return (AuthorizationManager) impl.newInstance();
        }
        catch (Exception e)
        {
            LOGGER.error("cannot create authorization manager " + impl.getName(), e);
            throw new IllegalStateException("cannot create authorization manager " + impl.getName() + ": " + e);
        }
    }

    /**
     * @param operationID a command id, forward-group id or server operation name
     * @param cs the contexts
     * @param currentObject the object checked, may be null
     * @return IS_ALLOWED, IS_NOT_ALLOWED or IS_NEVER_ALLOWED
     */
    public abstract int isPermitted(String operationID, ContextSet cs, Object currentObject);

    /**
     * Same as <code>isPermitted(operationID, cs, null)</code>.
     * @param operationID the id
     * @param cs the contexts
     * @return the code
     */
    public int isPermitted(String operationID, ContextSet cs)
    {
        return isPermitted(operationID, cs, null);
    }

    /**
     * The check for a container.
     * @param operationID the id
     * @param cs the contexts
     * @param container the container
     * @return <code>isPermitted(operationID, cs, container)</code> by default
     */
    public int isPermittedOnContainer(String operationID, ContextSet cs, Object container)
    {
        return isPermitted(operationID, cs, container);
    }

    /**
     * The permission of a configured UI element: its required operation (<code>operation</code>
     * property of a Widget), if any.
     * @param element the element
     * @param cs the contexts
     * @return the code; IS_ALLOWED when the element requires nothing
     */
    public int isPermittedObject(UIElement element, ContextSet cs)
    {
        String op = (element instanceof com.melvaza.ui.base.widget.Widget)
                ? ((com.melvaza.ui.base.widget.Widget) element).getOperation() : null;
        if (op == null || op.length() == 0)
        {
            return IS_ALLOWED;
        }
        return isPermitted(op, cs, null);
    }

    /**
     * @param it the elements (UIElements)
     * @param cs the contexts
     * @return the elements, without those whose isPermittedObject is IS_NEVER_ALLOWED
     */
    public Iterator getCheckedIterator(final Iterator it, final ContextSet cs)
    {
        return new Iterator()
        {
            private Object next = advance();

            private Object advance()
            {
                while (it.hasNext())
                {
                    Object o = it.next();
                    if (!(o instanceof UIElement) || isPermittedObject((UIElement) o, cs) != IS_NEVER_ALLOWED)
                    {
                        return o;
                    }
                }
                return null;
            }

            public boolean hasNext()
            {
                return next != null;
            }

            public Object next()
            {
                if (next == null)
                {
                    throw new NoSuchElementException();
                }
                Object result = next;
                next = advance();
                return result;
            }

            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * The execute-time check of a command; calls isPermittedForComposite with isExecuteCommand true.
     * @param commandID the command id
     * @param cs the contexts
     * @return the code
     */
    public final int isPermittedToExecute(String commandID, ContextSet cs)
    {
        return isPermittedForComposite(commandID, cs, null, true);
    }

    /**
     * @param commandID the command id
     * @param cs the contexts
     * @param currentObject the object, may be null
     * @param isExecuteCommand true when the command is about to run
     * @return <code>isPermitted(commandID, cs, currentObject)</code> by default
     */
    protected int isPermittedForComposite(String commandID, ContextSet cs, Object currentObject, boolean isExecuteCommand)
    {
        return isPermitted(commandID, cs, currentObject);
    }

    /**
     * Called before a command runs.
     * @param cs the contexts
     */
    public void setImplicitOperation(ContextSet cs)
    {
    }

    /**
     * Called after a command ran, also after a failure.
     * @param cs the contexts
     */
    public void resetImplicitOperation(ContextSet cs)
    {
    }

    /**
     * The manager used when none is configured: everything is allowed.
     */
    private static final class AllowAll extends AuthorizationManager
    {
        public int isPermitted(String operationID, ContextSet cs, Object currentObject)
        {
            return IS_ALLOWED;
        }
    }
}
