package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

/**
* Placeholder Command meant to look up a group through the CSClient.
* Note: this Command is not implemented; it does nothing and always returns SUCCESS.
*/

public class GetGroupCommand extends AbstractCommand
{

    /** 
     * Constructor that does nothing, since the parameters are not required by this Command.
     */
	public GetGroupCommand(CommandParameters params) {
    }

    /**
     * Does nothing; always returns SUCCESS.
     */
	public CommandForward execute(ContextSet contextSet) throws Exception
	{
        // Only the ErrorContext is fetched; no group lookup is made, so nothing here can fail.
        ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
		
		// Always SUCCESS, whatever the contexts hold.
		return Command.SUCCESS;
	}



    /**
     * Returns an array containing the GroupContext, ErrorContext and CSClientContext.
     */
	public CommandContextDescriptor[] getNeededContexts()
    {
		// The framework supplies these contexts before execute runs.
		return new CommandContextDescriptor[]
		{
            new CommandContextDescriptor(GroupContext.class),
			new CommandContextDescriptor(ErrorContext.class),
			new CommandContextDescriptor(CSClientContext.class)
		};
	}

}
