package com.melvaza.ui.base.widget;

import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;

/**
 * The command behind the tree browser: keeps the opened path within the ceiling (a missing path, or
 * one outside the ceiling, opens the ceiling) for the tree view, which lists the children.
 */
public class HierbrowserCommand extends AbstractCommand
{
    /** A command without parameters. */
    public HierbrowserCommand()
    {
        super();
    }

    /**
     * @param p the configured parameters
     */
    public HierbrowserCommand(CommandParameters p)
    {
        super(p);
    }

    /** {@inheritDoc} */
    public CommandForward execute(ContextSet cs) throws Exception
    {
        HierbrowserContext ctx = (HierbrowserContext) cs.getContext(HierbrowserContext.class);
        String ceiling = ctx.getCeiling();
        String current = ctx.getCurrent_path();
        if (current == null || current.length() == 0)
        {
            ctx.setCurrent_path(ceiling);
        }
        else if (ceiling != null && ceiling.length() > 0 && !isWithin(current, ceiling))
        {
            ctx.setCurrent_path(ceiling);
        }
        return SUCCESS;
    }

    private static boolean isWithin(String path, String ceiling)
    {
        if (("/" + path + "/").contains("/../"))
        {
            return false;
        }
        String c = ceiling.endsWith("/") ? ceiling.substring(0, ceiling.length() - 1) : ceiling;
        return path.equals(c) || path.startsWith(c + "/");
    }

    /** @return <code>{ HierbrowserContext }</code> */
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] { new CommandContextDescriptor(HierbrowserContext.class) };
    }
}
