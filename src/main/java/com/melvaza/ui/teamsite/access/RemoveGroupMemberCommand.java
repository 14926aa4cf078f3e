/*
 * Removes selected subgroups and users from a parent group. execute first honours the
 * confirm_delete confirmation step. It then takes the parent from the GroupContext stored under
 * "parent" and the selections from GroupListContext and UserListContext. Subgroups are always
 * removed when present, while selected users are removed as members, as administrators, or both,
 * according to the inherited members and managers flags. A CSException adds an error message and
 * returns the error forward.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.util.ConfirmContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoveGroupMemberCommand extends AbstractGroupCommand
{
  private static final Log LOGGER = LogFactory.getLog(RemoveGroupMemberCommand.class);

  public RemoveGroupMemberCommand(CommandParameters params)
  {
    super(params);
  }

  /**
   * @see AbstractCommand#execute(ContextSet)
   */
  public CommandForward execute(ContextSet contextSet)throws Exception
  {
    //get the contexts
    ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
    //the group to remove from
    GroupContext parentGroupCtx = (GroupContext)contextSet.getContext(GroupContext.class, "parent");
    GroupListContext groupListCtx = (GroupListContext)contextSet.getContext(GroupListContext.class);
    UserListContext userListCtx = (UserListContext)contextSet.getContext(UserListContext.class);
    
    //confirmation for remove group member
    ConfirmContext confirmCtx = (ConfirmContext)contextSet.getContext(ConfirmContext.class, "confirm_delete");
    
    // While confirmation is requested, the command returns the prompt forward before touching the
    // group.
    if(confirmCtx.isConfirm())
      return PROMPT_FOR_CONFIRM;

    try
    {
      //get the parent group
      CSGroup pgroup = parentGroupCtx.getGroup();
      // A missing parent group returns the error forward without adding any error message.
      if(pgroup == null)
        return Command.ERROR;

      //remove sub groups from the parent group
      CSGroup[] subgroups = groupListCtx.getGroups();
      // Empty or null selections are skipped; the debug line names only the first selected item.
      if(subgroups != null && subgroups.length > 0)
      {
        if (LOGGER.isDebugEnabled()) 
          LOGGER.debug("removing " + subgroups[0].getName() + " from " + pgroup.getName());

        pgroup.removeGroups(subgroups);
      }

      CSUser[] users = userListCtx.getUsers();
      if(users != null && users.length > 0)
      {
        if (LOGGER.isDebugEnabled()) 
          LOGGER.debug("removing " + users[0].getName() + " from " + pgroup.getName());
  
        // The flags are checked separately: with both set, the same users leave both membership
        // and administration, and with neither set, no user is removed.
        if(members)
          pgroup.removeUsers(users);

        if(managers)
          pgroup.removeAdministrators(users);
      }
    }
    catch(CSException cse)
    {
      errorCtx.addErrorMessage("remove_group_member.error.msg", "com.melvaza.ui.teamsite.access", null);
      LOGGER.error("Error deleting member", cse);
      return Command.ERROR;
    }

    return Command.SUCCESS;
  }

  @Override
  public CommandContextDescriptor[] getNeededContexts()
  {
    // Reuses the parent class's context list unchanged.
    return super.getNeededContexts();
  }
}
