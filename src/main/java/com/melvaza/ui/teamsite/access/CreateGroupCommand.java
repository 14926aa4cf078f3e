package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements a command to create a new group.
 */
public class CreateGroupCommand extends AbstractCommand
{
// ----------------------------- LOGGER ---------------------------------

/**
 * Class logger
 */
private final static Log LOGGER = LogFactory.getLog(CreateGroupCommand.class);


// ----------------------------------------------------- Command Parameters


/**
 * Constructor used by the CommandFactory.
 * If the command needs parameters, they are in the CommandParameters object.
 */
public CreateGroupCommand(CommandParameters cparams)
{
}


// ----------------------------------------------------- Command forwards


/** Prompt the user for the details for a new group. */
public static final CommandForward PROMPT_FOR_DETAILS =
        new CommandForward("prompt_for_details");


// ----------------------------------------------------- Command execution


/**
 * Executes the command.
 *
 * @see com.melvaza.ui.base.command.AbstractCommand#execute(com.melvaza.ui.base.context.ContextSet)
 */
public CommandForward execute(ContextSet contextSet) throws Exception
{
    ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
    CSClientContext csCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
    CSClient csClient = csCtx.getCSClient();
    // A null name returns false with no message; an empty name adds an info message. Either way
    // the user goes back to the details prompt, not to ERROR.
    CreateGroupContext cgCtx = (CreateGroupContext) contextSet.getContext(CreateGroupContext.class);

    // check if the group name is valid
    if (!cgCtx.isValidName(errorCtx))
        return PROMPT_FOR_DETAILS;

    try
    {
        CSPrincipalManager pMgr = csClient.getPrincipalManager();
        // The group starts with no users and no subgroups. The current user goes in the fourth
        // array as its only entry. Display name and description may be null or empty.
        pMgr.createTSGroup(cgCtx.getName(), new CSUser[0], new CSGroup[0],
                new CSUser[] { csClient.getCurrentUser() }, cgCtx.getDisplayName(),
                cgCtx.getDescription());
    }
    catch (CSObjectAlreadyExistsException cso)
    {
        // Each failure adds its own key from the com.melvaza.ui.teamsite.access bundle. Here
        // the argument is the group name.
        errorCtx.addErrorMessage(
                "create_group.group_exists.error.msg", "com.melvaza.ui.teamsite.access",
                new Object[]{ cgCtx.getName() });

        LOGGER.error("Group already exists: " + cgCtx.getName(), cso);
        return Command.ERROR;
    }
    catch (CSAuthorizationException csa)
    {
        // The argument is the acting user's name, not the group's. getName runs inside this catch,
        // so anything it throws leaves execute, which declares throws Exception.
        errorCtx.addErrorMessage(
                "create_group.not_authorized.error.msg", "com.melvaza.ui.teamsite.access",
                new Object[]{ csClient.getCurrentUser().getName() });

        LOGGER.error("Error creating the group: " + cgCtx.getName(), csa);
        return Command.ERROR;
    }
    catch (CSException cse)
    {
        // This generic message takes no arguments; the cause is only logged.
        errorCtx.addErrorMessage(
                "create_group.error.msg", "com.melvaza.ui.teamsite.access", null);

        LOGGER.error("Error creating group", cse);
        return Command.ERROR;
    }

    return Command.SUCCESS;
}


/**
 * Contexts needed by this command.
 *
 * @see com.melvaza.ui.base.command.AbstractCommand#getNeededContexts()
 */
public CommandContextDescriptor[] getNeededContexts()
{
    // The three contexts read by execute; a missing one would fail the casts there.
    return new CommandContextDescriptor[] {
        new CommandContextDescriptor(CreateGroupContext.class),
        new CommandContextDescriptor(ErrorContext.class),
        new CommandContextDescriptor(CSClientContext.class),
    };
}


}
