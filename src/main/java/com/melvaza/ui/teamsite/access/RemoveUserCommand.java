/*
 * Deletes the user held in UserContext once the request is past the confirmation check, and
 * reports failures through ErrorContext. execute reads four contexts from the ContextSet, the same
 * four that getNeededContexts declares. It returns PROMPT_FOR_CONFIRM when ConfirmContext's flag
 * is set, and otherwise calls delete on the user and returns SUCCESS. A CSException raised while
 * reading names or deleting becomes an error message, a log entry and the ERROR forward.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.util.ConfirmContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoveUserCommand extends AbstractUserMgmtCommand {

    private final static Log                 LOGGER              = LogFactory.getLog(RemoveUserCommand.class);

    /**
     * Forward named "prompt_for_confirm", returned in place of a delete when the confirmation flag
     * is set.
     */
    private final static CommandForward      PROMPT_FOR_CONFIRM  = new CommandForward("prompt_for_confirm");

    public  RemoveUserCommand() {
    }

    public CommandForward execute(ContextSet cs) {

        UserContext rmUserCxt = (UserContext) cs.getContext(UserContext.class);

        ConfirmContext confirmCxt = (ConfirmContext) cs.getContext(ConfirmContext.class);
        CSClientContext csCxt = (CSClientContext) cs.getContext(CSClientContext.class);
        ErrorContext errorCtx = (ErrorContext) cs.getContext(ErrorContext.class);


        // if user has not yet confirmed the operation, forward to confirmation page
        if (confirmCxt.isConfirm()) {
            return PROMPT_FOR_CONFIRM;
        }

        // user has confirmed the operation, delete user

        String currentUser = null, rmUserName = null;

        try {

            CSClient csClient = csCxt.getCSClient();
            // Read only for the not-authorized message and log line; a failure here lands in the
            // same catch blocks as the delete.
            currentUser = csClient.getCurrentUser().getName();
            rmUserName = rmUserCxt.getUserName();


            CSUser rmUser = rmUserCxt.getUser();
            rmUser.delete();

        }
        catch (CSAuthorizationException csa) {

            // If CSAuthorizationException is a CSException, this block has to precede the general
            // one, or Java rejects that block as unreachable. It names the acting user, not the
            // target, in the message.
            errorCtx.addErrorMessage("remove_user.not_authorized.error.msg", "com.melvaza.ui.teamsite.access",
                    new Object[] { currentUser });
            LOGGER.error("User " + currentUser + " is not permitted to remove users", csa);
            return Command.ERROR;
        }
        catch (CSException cse) {
            // Any other CSException, from the name lookups or from the delete, reports the name of
            // the user being removed.
            errorCtx.addErrorMessage("remove_user.error.msg", "com.melvaza.ui.teamsite.access",
                    new Object[] { rmUserName });
            LOGGER.error("Error removing user: " + rmUserName, cse);
            return Command.ERROR;
        }

        return CommandForward.SUCCESS;
    }

    /**
     * Lists exactly the contexts that execute reads.
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[] { new CommandContextDescriptor(ConfirmContext.class),
                new CommandContextDescriptor(UserContext.class), new CommandContextDescriptor(ErrorContext.class),
                new CommandContextDescriptor(CSClientContext.class) };
    }

}
