package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.util.ConfirmContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A simple base class for group commands.
 *
 */
public abstract class AbstractGroupCommand extends AbstractCommand
{
   
   private static final Log LOGGER = LogFactory.getLog(AbstractGroupCommand.class);

   /**
    * Group command forward URI if user is prompted to confirm group.
    */
   protected static final CommandForward PROMPT_FOR_CONFIRM = new CommandForward("prompt_for_confirm");

   /**
    * Context name of the parent group.
    */
   
   public static final String PARENT_PARAM = "parent";

   /**
    * Command parameter telling whether the command applies to members.
    */
   public static final String MEMBERS_PARAM = "members";

   /**
    * Command parameter telling whether the command applies to managers.
    */
   public static final String MANAGERS_PARAM = "managers";

   /**
    * Context name of the delete confirmation.
    */
   public static final String CONFIRM_DELETE = "confirm_delete";
   
   /**
    * Builtin unmovable group name.
    */
   public static final String EVERYONE_GROUP = "iwEveryone";

   /**
    * Whether the command applies to members.
    */
   protected final boolean members;

   /**
    * Whether the command applies to managers.
    */
   protected final boolean managers;

   /**
    * Create a new AbstractGroupCommand instance.
    * @param params command parameters
    */
   public AbstractGroupCommand(CommandParameters params)
   {
      super(params);
      // Boolean.valueOf gives false for a missing parameter or any value other than "true"
      // (case-insensitive), so each flag is off unless explicitly set.
      members = Boolean.valueOf(params.getParameter(MEMBERS_PARAM)).booleanValue();
      managers = Boolean.valueOf(params.getParameter(MANAGERS_PARAM)).booleanValue();
   }

   /* (non-Javadoc)
    * @see com.melvaza.ui.base.command.AbstractCommand
    * #isAllowed(com.melvaza.ui.base.context.ContextSet)
    */
   public int isAllowed(ContextSet contextSet)
   {

      // The context-level check uses the group the command acts on: the parent GroupContext of the
      // member commands, else the unnamed one.
      GroupContext groupCtx = (GroupContext) contextSet.findContext(GroupContext.class, PARENT_PARAM);
      if (groupCtx == null)
         groupCtx = (GroupContext) contextSet.getContext(GroupContext.class);

      try
      {
         // check authorization for group context.
         return isAllowed(contextSet, groupCtx.getGroup());
      }
      catch (CSException ignore)
      {
         LOGGER.debug("exception in isAllowed for " + getClass().getName(), ignore);
      }

      // If resolving the group fails, the result is 3, the same code used below for no rights at
      // all.
      return AuthorizationManager.IS_NEVER_ALLOWED;
   }

   /* (non-Javadoc)
    * @see com.melvaza.ui.base.command.AbstractCommand
    * #isAllowed(com.melvaza.ui.base.context.ContextSet, Object)
    */
   public int isAllowed(ContextSet contextSet, Object objectForEntry)
   {
      CSClientContext csCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
      CSClient csClient = csCtx.getCSClient();

      GroupContext groupCtx = (GroupContext) contextSet.getContext(GroupContext.class);

      try
      {

         CSGroup group;

         // A null entry means the group held in context is checked instead of a listed object.
         if (objectForEntry == null)
         {
            group = groupCtx.getGroup();
         }
         else
         {
            group = (CSGroup) objectForEntry;
         }

         // Groups of kind 1 and the builtin iwEveryone group always get 2 (viewable only),
         // whatever rights the current user holds.
         if (group.getKind() != 1 && !group.getName().equals(EVERYONE_GROUP))
         {
            // check if user is master.
            CSUser user = csClient.getCurrentUser();
            if (user.isMaster())
            {
               return AuthorizationManager.IS_ALLOWED;
            }
            else
            {
               // check if user is admin.
               CSIterator groups = user.getAdministrableGroups();
               // An empty administrable set gives 3 rather than 2, so a non-master with no admin
               // groups gets no rights on the group.
               if (groups.getTotalSize() == 0)
               {
                  // has no right to do anything
                  return AuthorizationManager.IS_NEVER_ALLOWED;
               }
               CSGroup adminGroup;
               while(groups.hasNext())
               {
                  adminGroup = (CSGroup) groups.next();
                  // Only an exact match with the checked group counts as admin. Administering any
                  // other group still yields 2.
                  if (adminGroup.equals(group))
                  {
                     // user is admin
                     return AuthorizationManager.IS_ALLOWED;
                  }
               }

               // has right to view, but can't do anything with it.
               return AuthorizationManager.IS_NOT_ALLOWED;
            }
         }
         else
         {

            // has right to view, but can't move it.
            return AuthorizationManager.IS_NOT_ALLOWED;
         }

      }
      catch (CSException ignore)
      {
         LOGGER.debug("exception in isAllowed for " + getClass().getName(), ignore);
         return AuthorizationManager.IS_NEVER_ALLOWED;
      }
   }
   
   /* (non-Javadoc)
    * @see com.melvaza.ui.base.command.Command#getNeededContexts()
    */
   public CommandContextDescriptor[] getNeededContexts()
   {

      return new CommandContextDescriptor[]
         {

            new CommandContextDescriptor(ConfirmContext.class, CONFIRM_DELETE),
            new CommandContextDescriptor(GroupListContext.class),
            new CommandContextDescriptor(GroupContext.class, PARENT_PARAM),
            new CommandContextDescriptor(UserListContext.class),
            new CommandContextDescriptor(ErrorContext.class),
            new CommandContextDescriptor(CSClientContext.class)
         };
   }

}
