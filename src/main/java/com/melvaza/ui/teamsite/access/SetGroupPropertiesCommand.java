/*
 * Copies a new display name and description from CreateGroupContext onto the group held in
 * GroupContext. execute first logs both values at debug level, then writes the display name as the
 * group's full name, followed by the description. A CSException from either call adds an error
 * message and returns ERROR. The constructor passes its CommandParameters to AbstractGroupCommand.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SetGroupPropertiesCommand extends AbstractGroupCommand {

    private final static Log LOGGER = LogFactory.getLog(SetGroupPropertiesCommand.class);

    public SetGroupPropertiesCommand(CommandParameters params) {
        super(params);
    }

    public CommandForward execute(ContextSet contextSet) throws Exception {
        
        // get the ErrorContext
        ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);

        // get the client context
        CSClientContext csCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
        csCtx.getCSClient();

        // get the context holding the new group properties
        CreateGroupContext cgCtx = (CreateGroupContext) contextSet.getContext(CreateGroupContext.class);
        
        GroupContext gCtx = (GroupContext) contextSet.getContext(GroupContext.class);
        
        try {

            // set the full name and description
            CSGroup group = gCtx.getGroup();
            
            // The guard keeps the message from being built when debug logging is off.
            if (LOGGER.isDebugEnabled()) {
                StringBuffer msg = new StringBuffer("Setting Group properties for group: " + group.getName() + "\n");
                msg.append("Display Name: " + cgCtx.getDisplayName());
                msg.append("Description: " + cgCtx.getDescription());
                
                LOGGER.debug(msg.toString());
            }
            
            // The full name is written before the description, so if setDescription throws, this
            // method does not roll back the new full name.
            group.setFullName(cgCtx.getDisplayName());
            group.setDescription(cgCtx.getDescription());
           
        } catch (CSException cse) {
            // The message takes no arguments, so null is passed.
            errorCtx.addErrorMessage("set_group_properties_error.msg", "com.melvaza.ui.teamsite.access", null);
            LOGGER.error("Error saving group properties", cse);
            return Command.ERROR;
        }
        
        return Command.SUCCESS;
    }
    
    @Override
    public CommandContextDescriptor[] getNeededContexts() 
    {
        // Lists the four contexts that execute reads.
        return new CommandContextDescriptor[] {
                new CommandContextDescriptor(CreateGroupContext.class),
                new CommandContextDescriptor(GroupContext.class),
        		new CommandContextDescriptor(ErrorContext.class),
                new CommandContextDescriptor(CSClientContext.class) };
    }
}
