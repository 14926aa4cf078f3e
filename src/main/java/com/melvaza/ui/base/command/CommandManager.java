package com.melvaza.ui.base.command;

/**
 * Helpers for commands.
 */
public final class CommandManager
{
    private CommandManager()
    {
    }

    /**
     * @param a the first descriptors, null counts as empty
     * @param b the second descriptors, null counts as empty
     * @return a new array: a followed by b
     */
    public static CommandContextDescriptor[] concatenate(CommandContextDescriptor[] a, CommandContextDescriptor[] b)
    {
        int la = (a == null) ? 0 : a.length;
        int lb = (b == null) ? 0 : b.length;
        CommandContextDescriptor[] result = new CommandContextDescriptor[la + lb];
        if (la > 0)
        {
            System.arraycopy(a, 0, result, 0, la);
        }
        if (lb > 0)
        {
            System.arraycopy(b, 0, result, la, lb);
        }
        return result;
    }
}
