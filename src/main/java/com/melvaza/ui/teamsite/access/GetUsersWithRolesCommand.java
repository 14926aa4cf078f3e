package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Using the context, discover the vpath of the entity and call its CSNode API method getUsersWithAnyRoles(....)<br>
* to get all users with roles of the entity specified by the vpath.
*  
* @see com.melvaza.cssdk.filesys.CSNode
*/
public class GetUsersWithRolesCommand extends AbstractCommand
{

    private static final Log LOGGER = LogFactory.getLog(GetUsersWithRolesCommand.class);

    /**
	 * Looks up the node for the context's vpath and stores its users with any of the requested roles.
	 */
    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
        GetUsersWithRolesContext getUsersCtx = (GetUsersWithRolesContext)contextSet.getContext(GetUsersWithRolesContext.class);
        CSClientContext clientCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
        // Never null here, because create rejects a context without a vpath.
        CSVPath vpath = new CSVPath(getUsersCtx.getVpath());
        final CSClient client = clientCtx.getCSClient();

        final CSRoot root = client.getRoot();
        CSNode node = null;
        
        try
        {
            // A missing vpath gives a file-not-found message that shows the vpath string as passed
            // in, and returns ERROR.
            node = root.lookupByVPath( vpath );
        }
        catch (CSObjectNotFoundException notFound)
        {
            LOGGER.error("vpath \"" + vpath + "\" was not found", notFound);

            errorCtx.addErrorMessage(
                    "common.file_not_found.error.msg",
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[]{ getUsersCtx.getVpath() } );
            return CommandForward.ERROR;
        }

        // Roles come straight from the "role" parameter and may be null when none were given.
        CSUser[] users = node.getUsersWithAnyRoles( getUsersCtx.getRoles() );
        getUsersCtx.setUsers( users );
        return CommandForward.SUCCESS;
    }
    /**
	 * Returns that only context needed: GetUsersWithRolesContext.
	 */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // Only this context is declared here; ErrorContext and CSClientContext are still read in
        // execute.
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(GetUsersWithRolesContext.class)
        };
    }
}
