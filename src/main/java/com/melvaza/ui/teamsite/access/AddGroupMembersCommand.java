/*
 * Adds the selected users and groups to the parent group named "parent", as members, managers or
 * both, according to the members and managers flags set in the base constructor. Users can become
 * members and administrators, but groups only ever become members, and a group is never added to
 * itself. Any CSException ends the request with ERROR and a message in the ErrorContext; otherwise
 * the result is SUCCESS.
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
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Commands adds users and/or group to a another group as members and/or
 * managers depending on command parameters.
 *
 */
public class AddGroupMembersCommand extends AbstractGroupCommand
{
   
   /**
    * Logger
    */
   private static final Log LOGGER = LogFactory.getLog(AddGroupMembersCommand.class);

   /**
    * Creates instance of command.
    */
   public AddGroupMembersCommand(CommandParameters params)
   {
      // The base constructor reads "members" and "managers" with Boolean.valueOf, so a missing
      // value or anything other than "true" (case ignored) leaves that flag false.
      super(params);
   }

   
   /* (non-Javadoc)
    * @see com.melvaza.ui.base.command.AbstractCommand
    * #execute(com.melvaza.ui.base.context.ContextSet)
    */
   public CommandForward execute(ContextSet contextSet) throws Exception
   {
      ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
      GroupContext parent_groupCtx = (GroupContext)contextSet.getContext(GroupContext.class, PARENT_PARAM);
      GroupListContext group_listCtx = (GroupListContext)contextSet.getContext(GroupListContext.class);
      UserListContext user_listCtx = (UserListContext)contextSet.getContext(UserListContext.class);
      
      try
      {
         CSGroup group = parent_groupCtx.getGroup();
         // Without a parent group there is nothing to add to, so the command stops before reading
         // either list.
         if(group == null)
         {
            return Command.ERROR;
         }
         CSUser[] users = user_listCtx.getUsers();
         if(users != null && users.length > 0)
         {
            // Only the first selected user is named in the debug message, even when several are
            // added.
            if(LOGGER.isDebugEnabled())
            {
               LOGGER.debug("adding user "+users[0].getName()+" to "+group.getName());
            }

            // With both flags set, the same users are added first as members and then as
            // administrators; with neither flag they are left untouched.
            if (members)
            {
               group.addUsers(users);
            }
            if (managers)
            {

               group.addAdministrators(users);
            }
         }
         CSGroup[] groups = group_listCtx.getGroups();
         if(groups != null && groups.length > 0)
         {
            if (members)
            {
               if(LOGGER.isDebugEnabled())
               {
                  LOGGER.debug("adding subgroup "+groups[0].getName()+" to "+group.getName());
               }
               // Groups equal to the parent are dropped and reported, and the rest are kept. For
               // example, selecting the parent and two other groups adds the two others, records
               // one message and still ends with SUCCESS.
               ArrayList groupList = new ArrayList(groups.length);
               for(int n=0; n<groups.length; n++)
               { // a group is not added to itself
                  if (group.equals(groups[n]))
                  {
                       errorCtx.addErrorMessage(
                            "add_group_member.to_itself.error.msg",
                            AccessConstants.ACCESS_RESOURCE_BUNDLE, null);
                  }
                  else
                  {
                     groupList.add(groups[n]);
                  }
               }
               groups = (CSGroup[])groupList.toArray(new CSGroup[0]);
               // If every selected group was the parent itself, addGroups is never called and
               // ERROR is returned with the message already recorded.
               if (groups.length == 0) // nothing left to add
               {
                  return Command.ERROR;
               }
               group.addGroups(groups);
            }
            if (managers)
            {

               // groups are not added as administrators
            }
         }
      }
      catch(CSException cse)
      {
         errorCtx.addErrorMessage(
            "add_group_member.error.msg",
            AccessConstants.ACCESS_RESOURCE_BUNDLE, null);
         LOGGER.error("Error adding a group member", cse);
         return Command.ERROR;   
      }
      return Command.SUCCESS;
   }
   
   /**
    * @see com.melvaza.ui.base.command.AbstractCommand
    */
   public CommandContextDescriptor[] getNeededContexts()
   {
      // This list replaces the base class list and leaves out ConfirmContext; the group to add to
      // is still the GroupContext named "parent".
      return new CommandContextDescriptor[]{
         new CommandContextDescriptor(GroupContext.class, PARENT_PARAM),
         new CommandContextDescriptor(GroupListContext.class),
         new CommandContextDescriptor(UserListContext.class),
         new CommandContextDescriptor(ErrorContext.class),
         new CommandContextDescriptor(CSClientContext.class)
      };
   }
}
