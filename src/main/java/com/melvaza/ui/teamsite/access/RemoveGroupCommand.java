/*
 * Deletes the group held in GroupContext, but only after a confirmation step. While the
 * confirm_delete ConfirmContext reports isConfirm as true, execute returns the prompt forward and
 * deletes nothing. A CSException from reading or deleting the group becomes an error message and
 * the error forward.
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
import com.melvaza.ui.teamsite.util.ConfirmContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoveGroupCommand extends AbstractGroupCommand
{
  private static final Log LOGGER = LogFactory.getLog(RemoveGroupCommand.class);
  
  private static final CommandForward PROMPT_FOR_CONFIRM = new CommandForward("prompt_for_confirm");
  
  public static final String CONFIRM_DELETE = "confirm_delete";
  
  
  public RemoveGroupCommand(CommandParameters params)
  {
    super(params);
  }

  public CommandForward execute(ContextSet contextSet)throws Exception
  {
    ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
    GroupContext gCtx = (GroupContext)contextSet.getContext(GroupContext.class);
    ConfirmContext confirmCtx =
      (ConfirmContext)contextSet.getContext(ConfirmContext.class, CONFIRM_DELETE);
    
    // Returns before the try block, so nothing is deleted on this pass.
    if (confirmCtx.isConfirm())
      return PROMPT_FOR_CONFIRM;
  	
  	try
    {
  	  CSGroup group = gCtx.getGroup();
      // Group lookup and deletion share one handler, so a failure in either gives the same
      // remove_group message.
      group.delete();
    }
    catch(CSException cse)
    {
      errorCtx.addErrorMessage("remove_group.error.msg", "com.melvaza.ui.teamsite.access", null);
      LOGGER.error("Error deleting group", cse);
      return Command.ERROR;
    }
    
    return Command.SUCCESS;
  }
  
  /**
   * @see AbstractCommand#getNeededContexts()
   */
  @Override
  public CommandContextDescriptor[] getNeededContexts()
  {
    // Registers ConfirmContext under CONFIRM_DELETE, the same key execute uses for its lookup, so
    // the two must change together.
    return new CommandContextDescriptor[]{
      new CommandContextDescriptor(
        ConfirmContext.class,
        CONFIRM_DELETE
      ),
      new CommandContextDescriptor(GroupContext.class), 
      new CommandContextDescriptor(ErrorContext.class),
      new CommandContextDescriptor(CSClientContext.class)
    };
  }
}
