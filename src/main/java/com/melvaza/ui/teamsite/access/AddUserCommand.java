/*
 * Creates one or more users on the server from the parallel arrays held in AddUserContext, once
 * the inherited check has required that user attributes may be modified. Users of the OS database
 * are created one at a time with createTSUser. Users of other databases are gathered as CSNewUser
 * objects and created together in one createTSUsers call after the loop. Failures are recorded in
 * the ErrorContext, and whether one stops the request depends on its kind and on whether only one
 * login ID was given.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSInvalidUserException;
import com.melvaza.cssdk.access.CSNewUser;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUserDatabase;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSErrorRecord;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command that uses the principal manager to add users to the server.
 */
public class AddUserCommand extends AbstractUserMgmtCommand
{
   /** Forwards to jsp that asks for the required data for a user. */
   public static final CommandForward PROMPT_FOR_REQUIRED_DATA =
      new CommandForward("prompt_for_required_data");

   /** Logger object for this class. */
   private static final Log LOGGER = LogFactory.getLog(AddUserCommand.class);

   /**
    * Adds a user to the server.
    * @param cs the context set
    * @return the command forward
    */
   public CommandForward execute(ContextSet cs)
   {
      ErrorContext errorCtx = (ErrorContext) cs.getContext(ErrorContext.class);

      CSClientContext csCxt =
         (CSClientContext) cs.getContext(CSClientContext.class);
      CSClient csClient = csCxt.getCSClient();

      AddUserContext addUserCxt =
         (AddUserContext) cs.getContext(AddUserContext.class);

      // No login IDs means the form has not been filled in yet, so the request goes to the
      // data-entry page instead of ending in error.
      if (addUserCxt.getLoginIDs() == null)
      {
         return PROMPT_FOR_REQUIRED_DATA;
      }

      String[] loginids = addUserCxt.getLoginIDs();
      String[] fullnames = addUserCxt.getFullNames();
      String[] emails = addUserCxt.getEmails();
      String[] preferredUIs = addUserCxt.getPreferredUIs();
      boolean[] isMasters = addUserCxt.getIsMasters();
      String[] databases = addUserCxt.getDatabases();
      CSUserDatabase[] userDatabases = null;

      // The loop below reads all six arrays at the same index i, so they must have equal lengths;
      // a mismatch sends the user back to the form with the no-login-id message.
      if (loginids.length != emails.length
         || emails.length != preferredUIs.length
         || preferredUIs.length != databases.length
         || databases.length != isMasters.length
         || isMasters.length != fullnames.length)
      {
         errorCtx.addErrorMessage(
            "add_user.no_loginid.error.msg",
            AccessConstants.ACCESS_RESOURCE_BUNDLE, null);
         return PROMPT_FOR_REQUIRED_DATA;
      }

      CSPrincipalManager principalMgr = null;

      try
      {
         principalMgr = csClient.getPrincipalManager();
      }
      catch (CSException e)
      {
         errorCtx.addErrorMessage(
            "access_principal_manager_failed",
            AccessConstants.ACCESS_RESOURCE_BUNDLE, null);
         return CommandForward.ERROR;
      }

      ArrayList newUsers = new ArrayList();

      for (int i = 0; i < loginids.length; i++)
      {
         // An empty login ID falls back to the full name, which is written into loginids so later
         // messages and create calls use it. If both are empty, the request returns to the form,
         // but rows handled earlier in the loop are already created.
         if ("".equals(loginids[i]))
         {
            loginids[i] = fullnames[i];
            if ("".equals(loginids[i]))
            {
               errorCtx.addErrorMessage(
                  "add_user.no_loginid.error.msg",
                  AccessConstants.ACCESS_RESOURCE_BUNDLE,
                  null);
               return PROMPT_FOR_REQUIRED_DATA;
            }
         }

         try
         {
            // The database list is fetched again for every row. It decides from the row's database
            // name whether the user is an OS user and, if not, which user type to pass.
            userDatabases = principalMgr.searchDatabases(3);

            boolean isNonOSUser =
               AddUserContext.checkIfNonOSUser(databases[i], userDatabases);

            int userType = 0;

            if (!isNonOSUser)
            {
               principalMgr.createTSUser(
                  loginids[i],
                  1,
                  null,
                  fullnames[i],
                  null,
                  emails[i],
                  preferredUIs[i],
                  isMasters[i]);
            }
            else
            {
               // A non-OS row is only prepared here; nothing is created on the server until the
               // batch call after the loop.
               userType =
                  AddUserContext.getUserType(databases[i], userDatabases);
               CSNewUser temp =
                  principalMgr.makeCSNewUser(
                     loginids[i],
                     fullnames[i],
                     null,
                     emails[i],
                     preferredUIs[i],
                     isMasters[i],
                     userType,
                     databases[i]);

               newUsers.add(temp);
            }
         }
         catch (CSObjectAlreadyExistsException cso)
         {
            errorCtx.addErrorMessage(
               "add_user.user_exists.error.msg",
               AccessConstants.ACCESS_RESOURCE_BUNDLE,
               new Object[] { loginids[i] });
            LOGGER.error("User already exists: " + loginids[i], cso);
            // With several rows, an existing user is only reported and the loop goes on; with a
            // single row, the request ends with ERROR.
            if (loginids.length == 1)
            {
               return Command.ERROR;
            }
         }
         catch (CSAuthorizationException csa)
         {
            // An authorization failure ends the request whatever the number of rows: OS users
            // already created stay created, and the batch below is never sent.
            errorCtx.addErrorMessage(
               "add_user.not_authorized.error.msg",
               AccessConstants.ACCESS_RESOURCE_BUNDLE,
               new Object[] { csClient.getCurrentUser().getName()});
            LOGGER.error("Error adding the user: " + loginids[i], csa);
            return Command.ERROR;
         }
         catch (CSInvalidUserException csi)
         {
            errorCtx.addErrorMessage(
               "add_user.invalid_user.error.msg",
               AccessConstants.ACCESS_RESOURCE_BUNDLE,
               new Object[] { loginids[i]});
            LOGGER.debug("Invalid user: " + loginids[i], csi);
            if (loginids.length == 1)
            {
               return Command.ERROR;
            }

         }
         catch (CSException cse)
         {
            // Any other failure also ends the request and skips the batch, but adds no message to
            // the ErrorContext.
            LOGGER.error("Error adding user ", cse);
            return Command.ERROR;
         }
      }

      try
      {
         if (!newUsers.isEmpty())
         {
            CSNewUser toaddUsers[] =
               (CSNewUser[]) newUsers.toArray(new CSNewUser[newUsers.size()]);

            CSErrorRecord records[] =
               principalMgr.createTSUsers(toaddUsers);
            // Each record is paired with the user at the same index in toaddUsers. The single-row
            // checks use loginids.length, not the batch size: with three rows, one OS and two
            // non-OS, a failed batch user only adds a message and the request still ends with
            // SUCCESS.
            for (int i = 0; i < records.length; i++)
            {
               // error code 17: user already exists
               if (records[i].getErrorCode() == 17)
               {
                  errorCtx.addErrorMessage(
                     "add_user.user_exists.error.msg",
                     AccessConstants.ACCESS_RESOURCE_BUNDLE,
                     new Object[] { toaddUsers[i].getName()});
                  if (loginids.length == 1)
                  {
                     return CommandForward.ERROR;
                  }
               }
               // Error code 1 is reported as a general failure to add that user and is also
               // logged; codes other than 1 and 17 are passed over.
               if (records[i].getErrorCode() == 1)
               {
                  errorCtx.addErrorMessage(
                     "add_user.error.msg",
                     AccessConstants.ACCESS_RESOURCE_BUNDLE,
                     new Object[] { toaddUsers[i].getName()});
                  LOGGER.error(
                     "Error adding the LDAP user: "
                        + toaddUsers[i].getName());
                  if (loginids.length == 1)
                  {
                     return CommandForward.ERROR;
                  }
               }
            }
         }
      }
      catch (CSException e)
      {
         // A failed batch call is logged and the request ends with ERROR.
         LOGGER.error(e);
         return CommandForward.ERROR;
      }
      // With several rows, reaching this point does not mean every user was created; per-row
      // problems remain as messages in the ErrorContext.
      return CommandForward.SUCCESS;
   }

   public CommandContextDescriptor[] getNeededContexts()
   {
      return new CommandContextDescriptor[] {
         new CommandContextDescriptor(AddUserContext.class),
         new CommandContextDescriptor(CSClientContext.class)};
   }

}
