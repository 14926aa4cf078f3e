package com.melvaza.ui.base.command.config;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandParameters;

/**
 * One configured command: id, class, parameters, operations and forwards.
 */
public class CommandDescriptor
{
    /** The operations-map key of an operation configured without a type. */
    public static final String ANY_TYPE = "*";

    private String id;
    private String className;
    private boolean authenticate = true;
    private String defaultOperation;
    private boolean resetHigherLevelOp = false;
    private final Map parameters = new HashMap();
    private final Map operations = new LinkedHashMap();
    private final Map forwards = new HashMap();
    private Command sharedInstance;

    /** An empty descriptor (configuration). */
    public CommandDescriptor()
    {
    }

    /** @return the command id */
    public String getId()
    {
        return id;
    }

    /**
     * @param id the command id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /** @return the command class name */
    public String getClassName()
    {
        return className;
    }

    /**
     * @param className the command class name (configuration attribute <code>class</code>)
     */
    public void setClassName(String className)
    {
        this.className = className;
    }

    /** @return false if the command runs without authentication */
    public boolean isAuthenticate()
    {
        return authenticate;
    }

    /**
     * @param authenticate false to run the command without authentication
     */
    public void setAuthenticate(boolean authenticate)
    {
        this.authenticate = authenticate;
    }

    /** @return the operation of a simple command, or the default_op of a composite one; may be null */
    public String getDefaultOperation()
    {
        return defaultOperation;
    }

    /**
     * @param op the default operation (configuration attribute <code>default_op</code>)
     */
    public void setDefaultOperation(String op)
    {
        this.defaultOperation = op;
    }

    /**
     * The operation of a simple command: the default operation, also mapped for any type.
     * @param op the operation (configuration attribute <code>operation</code>)
     */
    public void setOperation(String op)
    {
        addOperation(null, op);
    }

    /** @return true if the command resets the implicit operation of an enclosing composite command */
    public boolean isResetHigherLevelOp()
    {
        return resetHigherLevelOp;
    }

    /**
     * @param reset configuration attribute <code>reset-higher-level-op</code>
     */
    public void setResetHigherLevelOp(boolean reset)
    {
        this.resetHigherLevelOp = reset;
    }

    /**
     * @param name the parameter name
     * @param value the value
     */
    public void addParameter(String name, String value)
    {
        parameters.put(name, value);
    }

    /**
     * Maps an object type to a server operation; without a type the operation becomes the default
     * operation too.
     * @param type a class or interface name, or null
     * @param name the operation name
     */
    public void addOperation(String type, String name)
    {
        if (type == null || type.length() == 0)
        {
            operations.put(ANY_TYPE, name);
            if (defaultOperation == null)
            {
                defaultOperation = name;
            }
        }
        else
        {
            operations.put(type, name);
        }
    }

    /** @return object type name to operation name; may be empty */
    public Map getOperations()
    {
        return operations;
    }

    /**
     * @param typeName a class or interface name
     * @return the operation mapped to it, or null
     */
    public String findOperationByType(String typeName)
    {
        return (String) operations.get(typeName);
    }

    /**
     * @param typeName a class or interface name
     * @param useDefault return the default operation when nothing matches
     * @return the operation, or null
     */
    public String findOperationByType(String typeName, boolean useDefault)
    {
        String op = findOperationByType(typeName);
        return (op == null && useDefault) ? defaultOperation : op;
    }

    /**
     * Maps a forward name to a target; exactly one of the targets is set.
     * @param name the forward name
     * @param jsp a view path in the web application
     * @param command another command id
     * @param redirect a URL to redirect to
     * @param cgi "true" to run the request's CGIContext
     */
    public void addForward(String name, String jsp, String command, String redirect, String cgi)
    {
        forwards.put(name, ForwardTarget.create(name, jsp, command, redirect, cgi));
    }

    /**
     * @param name the forward name
     * @return the target, or null
     */
    public ForwardTarget getForward(String name)
    {
        return (ForwardTarget) forwards.get(name);
    }

    /** @return a new CommandParameters from the configured params */
    public CommandParameters getCommandParameters()
    {
        return new CommandParameters(parameters);
    }

    /**
     * The single instance of the command, built on first use with the (CommandParameters)
     * constructor, else the no-arg one.
     * @return the command
     * @throws IllegalStateException if the class cannot be loaded or built
     */
    public synchronized Command getSharedInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = build();
        }
        return sharedInstance;
    }

    private Command build()
    {
        Class c;
        try
        {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            c = Class.forName(className, true, loader != null ? loader : CommandDescriptor.class.getClassLoader());
        }
        catch (Exception e)
        {
            throw new IllegalStateException("command " + id + ": cannot load class " + className + ": " + e, e);
        }
        catch (LinkageError e)
        {
            throw new IllegalStateException("command " + id + ": cannot load class " + className + ": " + e, e);
        }
        try
        {
            try
            {
                Constructor withParams = c.getConstructor(new Class[] { CommandParameters.class });
                return (Command) withParams.newInstance(new Object[] { getCommandParameters() });
            }
            catch (NoSuchMethodException e)
            {
                return (Command) c.getConstructor(new Class[0]).newInstance(new Object[0]);
            }
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalStateException("command " + id + ": constructor of " + className + " failed: "
                    + e.getTargetException(), e.getTargetException());
        }
        catch (Exception e)
        {
            throw new IllegalStateException("command " + id + ": cannot build " + className + ": " + e, e);
        }
    }
}
