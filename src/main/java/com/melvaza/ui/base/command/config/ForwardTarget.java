package com.melvaza.ui.base.command.config;

/**
 * Where a forward name leads: a JSP, another command, a redirect URL or the request's CGI.
 */
public class ForwardTarget
{
    /** A view in the web application. */
    public static final int JSP = 1;
    /** Another command id, run with the same contexts. */
    public static final int COMMAND = 2;
    /** A redirect URL; a leading "/" is relative to the context path. */
    public static final int REDIRECT = 3;
    /** Run the request's CGIContext. */
    public static final int CGI = 4;

    private final String name;
    private final int kind;
    private final String value;

    private ForwardTarget(String name, int kind, String value)
    {
        this.name = name;
        this.kind = kind;
        this.value = value;
    }

    static ForwardTarget create(String name, String jsp, String command, String redirect, String cgi)
    {
        if (jsp != null)
        {
            return new ForwardTarget(name, JSP, jsp);
        }
        if (command != null)
        {
            return new ForwardTarget(name, COMMAND, command);
        }
        if (redirect != null)
        {
            return new ForwardTarget(name, REDIRECT, redirect);
        }
        if (cgi != null && Boolean.valueOf(cgi.trim()).booleanValue())
        {
            return new ForwardTarget(name, CGI, null);
        }
        throw new IllegalArgumentException("forward " + name + " has no jsp, command, redirect or cgi target");
    }

    /** @return the forward name */
    public String getName()
    {
        return name;
    }

    /** @return JSP, COMMAND, REDIRECT or CGI */
    public int getKind()
    {
        return kind;
    }

    /** @return the path, command id or URL; null for CGI */
    public String getValue()
    {
        return value;
    }
}
