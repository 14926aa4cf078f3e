package com.melvaza.ui.base.impl.command;

import java.util.Iterator;

import com.melvaza.ui.base.auth.AuthenticationContext;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.UnknownCommandIDException;
import com.melvaza.ui.base.command.config.CommandDescriptor;
import com.melvaza.ui.base.command.config.CommandDescriptorSet;
import com.melvaza.ui.base.command.config.Forward;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;

/**
 * Command lookup: forward groups with criteria, then plain commands.
 */
public final class CommandHandler
{
    private CommandHandler()
    {
    }

    /**
     * @param cd the descriptor
     * @param cs the contexts
     * @return <code>canHandle(cs, cs.getCurrentObject())</code> for an AbstractCommand, else SUCCESS; never null
     */
    public static CommandForward canHandleCommand(CommandDescriptor cd, ContextSet cs)
    {
        if (cd == null)
        {
            return Command.CANTHANDLE;
        }
        Command c = cd.getSharedInstance();
        if (c instanceof AbstractCommand)
        {
            CommandForward f = ((AbstractCommand) c).canHandle(cs, cs.getCurrentObject());
            return (f == null) ? Command.SUCCESS : f;
        }
        return Command.SUCCESS;
    }

    /**
     * Finds the command for an id: if the id is a forward group, the first available entry whose
     * command does not answer CANTHANDLE (null if all do); else the command with that id.
     * @param id the command or forward-group id
     * @param cs the contexts
     * @return the descriptor, or null if every entry of the group answered CANTHANDLE
     * @throws UnknownCommandIDException if nothing is configured under the id, or no entry is available
     */
    public static CommandDescriptor findCommandDescriptor(String id, ContextSet cs) throws UnknownCommandIDException
    {
        CommandDescriptorSet cds = (CommandDescriptorSet) ConfigManager.instance().getConfig(CommandDescriptorSet.class);
        if (cds == null || id == null)
        {
            throw new UnknownCommandIDException(id);
        }
        Iterator it = cds.getForwardIterator(id, cs);
        if (it == null)
        {
            CommandDescriptor cd = cds.getCommandDescriptor(id);
            if (cd == null)
            {
                throw new UnknownCommandIDException(id);
            }
            return cd;
        }
        if (!it.hasNext())
        {
            throw new UnknownCommandIDException(id);
        }
        try
        {
            // the entries' canHandle may read contexts that need the signed-in user; a failure here is shown when the
            // chosen command authenticates
            cs.getContext(AuthenticationContext.class, null, true);
        }
        catch (Exception notSignedIn)
        {
            // the command's run reports it
        }
        while (it.hasNext())
        {
            CommandDescriptor cd = cds.getCommandDescriptor(((Forward) it.next()).getCommandID());
            if (cd != null && !Command.CANTHANDLE.equals(canHandleCommand(cd, cs)))
            {
                return cd;
            }
        }
        return null;
    }
}
