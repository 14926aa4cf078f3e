/*
 * Saves the task-details form for a workflow task. execute first adds the comment from
 * CommentContext. It then walks the key/value pairs from KeyValuePairContext in sorted key order
 * and writes each changed one through SetTaskAttributesCommand's static propertyName, getProperty
 * and setProperty helpers. Failures at either stage are recorded in ErrorContext without stopping
 * later steps, and the command ends in ERROR if any step failed. isAllowed gates the command on
 * the task being active and on either the task-property or the owner-change operation being
 * permitted, and getNeededContexts adds the three contexts execute reads to those of the base
 * class.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSInactiveTaskException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.CommentContext;
import com.melvaza.ui.base.util.KeyValuePairContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Save persistant changes to a workflow task
 */
public class SaveChangesTaskDetailsCommand extends TaskBaseCommand
{
    /**
     * logger
     */
    private static final Log LOGGER =
        LogFactory.getLog(SaveChangesTaskDetailsCommand.class);

    /**
     * Is this command allowed
     * @return 1 if allowed, 2 if the task is inactive, 3 if not permitted
     */
    protected int isAllowed(CSTask task, TaskContext tctx,
                            ContextSet contextSet)
    {
        try
        {
            // An inactive task is rejected before any permission lookup, so no client call is made
            // for it.
            if (!task.isActive())
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }

            CSClientContext ccCtx = 
                (CSClientContext)contextSet.getContext(CSClientContext.class);
            CSClient client = ccCtx.getCSClient();

            CSOperation opModifyTaskProperties = 
                client.getOperation("ModifyTaskProperties", true);
            CSOperation opChangeTaskOwner =
                client.getOperation("ChangeTaskOwner", true);

            // Either operation is enough to open the command; a write the user may not make is
            // reported per property later by setProperty.
            if (task.isPermitted(opModifyTaskProperties)||
                task.isPermitted(opChangeTaskOwner))
            {
                return AuthorizationManager.IS_ALLOWED;
            }
        }
        catch(CSException e)
        {
            // A CSException from any of the checks above yields IS_ALLOWED instead of a denial.
            return AuthorizationManager.IS_ALLOWED;
        }

        // Reached only when the task is active and neither operation is permitted.
        return AuthorizationManager.IS_NEVER_ALLOWED;
    }


	/**
	 * Execute the command
	 * @return SUCCESS or ERROR to exit the command
	 * @throws Exception on client communication problems
	 */
	public CommandForward execute(CSTask task, TaskContext context,
	                              ContextSet contextSet)
        throws Exception
	{
		CSClientContext ccCtx = 
			(CSClientContext)contextSet.getContext(CSClientContext.class);
		CSClient client = ccCtx.getCSClient();
        
		CommentContext ctxComment =
            (CommentContext)contextSet.getContext(CommentContext.class);
		// hasError accumulates over the comment step and every property write, so one failure does
		// not skip the rest.
		boolean hasError = false;
		try
		{
			String newComment = ctxComment.getComment();
			// Null or empty comments are skipped, so submitting the form without a comment adds
			// nothing.
			if ((newComment != null) && (newComment.length() != 0))
			{
				task.addComment(newComment);
			}
		}
		catch (CSInactiveTaskException e)
		{
			// Adding a comment to an inactive task gets a dedicated message with no arguments.
			ErrorContext ctxError =
				(ErrorContext)contextSet.getContext(ErrorContext.class);
			ctxError.addError(
                "task.add_comment.inactive_task.error.msg",
                "com.melvaza.ui.teamsite.workflow",
				new Object[] {}, e);
			hasError = true;
		}
		catch (CSException e)
		{
			// Other server errors pass the exception both as the message argument and as the
			// cause.
			ErrorContext ctxError =
				(ErrorContext)contextSet.getContext(ErrorContext.class);
			ctxError.addError(
				"task.add_comment.cs.error.msg",
				"com.melvaza.ui.teamsite.workflow",
				new Object[] {e}, e);
			hasError = true;
		}

		KeyValuePairContext ctxMap =
			(KeyValuePairContext)contextSet.getContext(KeyValuePairContext.class);
        
		// The TreeMap orders entries by their raw key strings, so properties are written in the
		// same order on every request.
		Map sorted = new TreeMap(ctxMap.getKeyValues());
		Iterator iter = sorted.entrySet().iterator();
        
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
            
			// Keys are normalised, e.g. "Owner" becomes "owner" while "Custom-MyVar" keeps the
			// variable's case as "custom-MyVar".
			String property = SetTaskAttributesCommand.propertyName((String)entry.getKey());
			String newValue = (String)entry.getValue();
			// Unlike SetTaskAttributesCommand.execute, this call has no ClassCastException guard,
			// so reading a flag the task's type lacks propagates out of execute.
			String oldValue =
				SetTaskAttributesCommand.getProperty(task, property);
			//We only care if thing are not equal
			if ((newValue == null) ||
				((oldValue != null) && newValue.equals(oldValue)) ||
				SetTaskAttributesCommand.setProperty(task,
				                                     property,
                                                     newValue,
				                                     client,
				                                     contextSet))
			{
				// Success
			}
			else
			{
				// Failure
				hasError = true;
			}
		}
        
		// ERROR is returned even when only some writes failed; the writes that succeeded stay
		// applied.
		if (hasError)
		{
			return Command.ERROR;
		}
		return Command.SUCCESS;
	}

    
	/**
	 * Returns the contexts this command needs.
	 * @return the needed CommandContextDescriptors
	 */
	public CommandContextDescriptor[] getNeededContexts()
	{
		return CommandManager.concatenate(super.getNeededContexts(),
		                                  new CommandContextDescriptor[]
                        {
                            new CommandContextDescriptor(KeyValuePairContext.class),
                            new CommandContextDescriptor(CSClientContext.class),
                            new CommandContextDescriptor(CommentContext.class)
                        }
            );
	}

}
