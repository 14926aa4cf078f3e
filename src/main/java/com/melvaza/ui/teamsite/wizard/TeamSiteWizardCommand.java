/*
 * Adapts the generic wizard command to TeamSite. isAllowed adds a lock check, but only on the
 * first navigation step and only when the wizard requires it. getOperationType reports the first
 * selected node when it is a directory or file. doPermissionCheckOnExecute skips the execute-time
 * check once FileWizardContext marks the operation done. getNeededContexts adds the client context
 * to the inherited list.
 */
package com.melvaza.ui.teamsite.wizard;

import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.wizard.WizardCommand;
import com.melvaza.ui.base.wizard.WizardContext;
import com.melvaza.ui.teamsite.auth.CSAuthorizationManager;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TeamSiteWizardCommand extends WizardCommand
{
  private static final Log LOGGER = LogFactory.getLog(TeamSiteWizardCommand.class);

   public TeamSiteWizardCommand(){
      super();
   }

   public TeamSiteWizardCommand(CommandParameters params)
   {
      super(params);
   }

   public int isAllowed(ContextSet contextSet, Object objectToCheck)
   {
      // Looked up by the fixed name "iw_wizard_bean"; the wizard id is then set on it before
      // getNavigation and getWizard are read.
      WizardContext wc =  (WizardContext)contextSet.getContext(WizardContext.class,"iw_wizard_bean");

      // TeamSite specific override of lock test ...
      wc.setWizardId(this.getWizardID());
      // Boolean.TRUE.equals treats a null requiresLockCheck as false, and navigation 0 limits the
      // lock check to the first step.
      if (wc.getNavigation() == 0 && Boolean.TRUE.equals(wc.getWizard().getRequiresLockCheck()))
      {
         // A failed lock check returns IS_NOT_ALLOWED at once, without consulting the inherited
         // rules.
         if (!CSAuthorizationManager.canLock(contextSet, objectToCheck))
            return AuthorizationManager.IS_NOT_ALLOWED;
      }
      return super.isAllowed(contextSet, objectToCheck);
   }

   public Object getOperationType(ContextSet contextSet)
   {
      try
      {
         CSNodeContext srcFileCtx = (CSNodeContext) contextSet
               .getContext(CSNodeContext.class, true);
         // No node context means there is no operation type, and null is returned.
         if (srcFileCtx == null)
         {
            LOGGER.debug("TeamSiteWizardCommand getOperationType No CSNodeContext found.");
            return null;
         }

         CSNode[] nodes = srcFileCtx.getNodes();
         // Covers both an empty selection and a null first entry; only nodes[0] is ever examined.
         if (nodes.length < 1 || nodes[0] == null)
         {
            return null;
         }

         // Node kinds other than CSDir or CSFile fall through to the final null.
         if ((nodes[0] instanceof CSDir) || (nodes[0] instanceof CSFile))
            return nodes[0];
      }
      catch (ContextValidationException e)
      {
         // A validation failure is only printed, and the method then returns null.
         e.printStackTrace();
      }

      return null;
   }
   
   public boolean doPermissionCheckOnExecute(ContextSet contextSet)
   {
      FileWizardContext wizardCtx = null;
      try
      {
         wizardCtx = (FileWizardContext)contextSet.getContext(FileWizardContext.class,true);
         // True when there is no wizard context or the operation is still pending; false once
         // isOperationDone is set, which skips the execute-time check.
         return wizardCtx == null || !wizardCtx.isOperationDone();
      }
      catch (ContextValidationException e)
      {
         // If the context cannot be validated, the permission check still runs.
         return true;
      }
   }
   public CommandContextDescriptor[] getNeededContexts()
   {
      // Appends CSClientContext to the parent's descriptors rather than replacing them.
      return CommandManager.concatenate(super.getNeededContexts(),
                                        new CommandContextDescriptor[]
                                        {
                                            new CommandContextDescriptor(CSClientContext.class),
                                        });
   }

}
