/*
 * Lets the current user claim a workflow task by becoming its owner. isAllowed denies tasks that
 * are not of kind 2 or that have an owner named other than "<no user>". execute then refuses kinds
 * 9 and 10 with an error and otherwise sets the owner to the client's current user. Failures are
 * recorded in ErrorContext, found through findContext, and end in CommandForward.ERROR.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Take a task command.  Taking a task sets the current user as the task owner.
 */
public class TakeTaskCommand extends TaskBaseCommand
{
    /**
     * Logger.
     */
    private static final Log LOGGER =
        LogFactory.getLog(TakeTaskCommand.class);

    /**
     * Resource bundle id.
     */
    private static final String RESOURCE_BUNDLE =
        "com.melvaza.ui.teamsite.workflow";
    
    /**
     * Is this command allowed
     * @return 1 if allowed, 3 if not permitted
     */
    protected int isAllowed(CSTask task, TaskContext ctx,
                            ContextSet contextSet)
    {
        // The owner name is compared with the literal "<no user>", so an owner with that name
        // counts as unowned, just like a null owner.
        try
        {
            // only unowned tasks of kind 2 can be taken
            if (task.getKind() != 2
                || (task.getOwner() != null
                    && !task.getOwner().getName().equals("<no user>")))
            {
                return AuthorizationManager.IS_NEVER_ALLOWED;
            }
        }
        catch (CSException cse)
        {
            // treated as allowed
        }

        // Reached for an unowned task of kind 2, or after a CSException during the check.
        return AuthorizationManager.IS_ALLOWED;
    }


    /**
     * Makes the current user the owner of the task.
     * @return SUCCESS or ERROR
     * @throws Exception on client communication problems
     */
    public CommandForward execute(CSTask task, TaskContext tctx,
                                  ContextSet contextSet)
        throws Exception
    {
        // The client context is fetched with findContext and a null second argument, unlike the
        // getContext calls in the other task commands.
        CSClientContext cc = (CSClientContext)
            contextSet.findContext(CSClientContext.class, null);

        try
        {
            // Kinds 9 and 10 are rejected here whatever isAllowed returned; the message gets the
            // task id and name and no cause.
            switch (task.getKind())
            {
                // task kinds that cannot be taken
                case 9:
                case 10:
                {
                    ErrorContext ec = (ErrorContext)
                        contextSet.findContext(ErrorContext.class, null);
                    ec.addError(
                        "taketask.error.msg",
                        RESOURCE_BUNDLE,
                        new Object[]{new Integer(task.getId()),
                                     task.getName()}, null);
                    return CommandForward.ERROR;
                }
                
                default:
                {
                    // The new owner is the user the client session runs as; any existing owner is
                    // replaced without a further check here.
                    task.setOwner(cc.getCSClient().getCurrentUser());
                    break;
                }
            }
        }

        catch (CSAuthorizationException csa)
        {
            // Permission failures get a dedicated message, and this catch comes before the general
            // CSException one.
            ErrorContext ec = (ErrorContext)
                contextSet.findContext(ErrorContext.class, null);
            ec.addError("taketask.auth_error.msg",
                        RESOURCE_BUNDLE,
                        new Object[]{new Integer(task.getId()),
                                     task.getName()}, csa);
            return CommandForward.ERROR;
        }
        catch (CSException cse)
        {
            ErrorContext ec = (ErrorContext)
                contextSet.findContext(ErrorContext.class, null);
            // Other server errors reuse the message key of the kind rejection, adding the
            // exception as a third argument and as the cause.
            ec.addError("taketask.error.msg",
                        RESOURCE_BUNDLE,
                        new Object[]{new Integer(task.getId()),
                                     task.getName(), cse}, cse);
            return CommandForward.ERROR;
        }

        return CommandForward.SUCCESS;
    }

    
    /**
     * Returns the CommandContextDescriptor for required contexts.
     *
     * @return Returns the CommandContextDescriptor[] for this command.
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // Only CSClientContext is added to the base contexts, since execute reads the client from
        // it.
        return CommandManager.concatenate(super.getNeededContexts(),
                                          new CommandContextDescriptor[]
	        {
		        new CommandContextDescriptor(CSClientContext.class)
	        });
    }
}
