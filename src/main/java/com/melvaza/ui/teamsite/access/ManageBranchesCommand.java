/*
 * Gates access to branch management. The permission check refuses nodes on the config branch and
 * users with no administrable branches, while execute itself only returns success.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

public class ManageBranchesCommand extends AbstractCommand
{

	/**
	 * Checks run in order. A CSNode whose path is a config branch is refused without looking up
	 * the user; otherwise the user from CurrentUserContext must administer at least one branch. A
	 * CSException while fetching the user or their branches is printed and also refuses.
	 */
	@Override
	public int isAllowedOnContainer(ContextSet contextSet, Object currentObject)
	{
		// disallowed if you are on the config branch
		// or
		// user cannot administer any branch
		boolean allowed = true;
		if (currentObject != null)
		{
			if (currentObject instanceof CSNode)
			{
				if(ConfigBranchUtils.isConfigBranch(((CSNode)currentObject).getVPath()))
				{
					return AuthorizationManager.IS_NOT_ALLOWED;
				}
			}
		}
		
		CurrentUserContext userCtx = (CurrentUserContext)contextSet.getContext(CurrentUserContext.class);
					
		try
		{
			CSUser user = userCtx.getUser();			
						
			CSBranch[] destBranches = user.getAdministrableBranches();
			
			if (destBranches.length <= 0)
			{
				return AuthorizationManager.IS_NOT_ALLOWED;
			}
			
		}
		catch (CSException e)
		{
			e.printStackTrace();
			allowed = false;
		}
		
		if (!allowed)
		{
			return AuthorizationManager.IS_NOT_ALLOWED;
		}

		return AuthorizationManager.IS_ALLOWED;
	}
	
	public CommandForward execute(ContextSet contextSet) throws Exception
  {
		return CommandForward.SUCCESS;
  }

  public CommandContextDescriptor[] getNeededContexts()
  {
  	return new CommandContextDescriptor[]{};
  }


}
