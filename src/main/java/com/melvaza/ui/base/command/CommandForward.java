package com.melvaza.ui.base.command;

/**
 * The name of the place a command goes to next; resolved by the command configuration.
 */
public class CommandForward
{
    /** The success forward. */
    public static final CommandForward SUCCESS = new CommandForward("success");

    /** The error forward. */
    public static final CommandForward ERROR = new CommandForward("error");

    /** The "does not apply" sentinel of canHandle; never resolved. */
    public static final CommandForward CANTHANDLE = new CommandForward("canthandle");

    private final String name;

    /**
     * @param name the forward name, e.g. "prompt_for_name" or "success.windows"
     */
    public CommandForward(String name)
    {
        this.name = name;
    }

    /** @return the name */
    public String getName()
    {
        return name;
    }

    /** Equal by name. {@inheritDoc} */
    public boolean equals(Object o)
    {
        if (!(o instanceof CommandForward))
        {
            return false;
        }
        String other = ((CommandForward) o).name;
        return (name == null) ? other == null : name.equals(other);
    }

    /** {@inheritDoc} */
    public int hashCode()
    {
        return (name == null) ? 0 : name.hashCode();
    }

    /** {@inheritDoc} */
    public String toString()
    {
        return name;
    }
}
