package com.melvaza.ui.base.command;

import com.melvaza.ui.base.context.ContextSet;

/**
 * A command: the unit of work that the command servlet runs for a command id. Commands are shared by
 * all requests and keep no request state.
 */
public interface Command
{
    /** Go on to the success forward. */
    CommandForward SUCCESS = CommandForward.SUCCESS;

    /** Go on to the error forward. */
    CommandForward ERROR = CommandForward.ERROR;

    /** Returned by <code>canHandle</code> when the command does not apply; never resolved. */
    CommandForward CANTHANDLE = CommandForward.CANTHANDLE;

    /**
     * @param contextSet the contexts of the request
     * @return one of the AuthorizationManager codes: 1 allowed, 2 shown but disabled, 3 hidden
     */
    int isAllowed(ContextSet contextSet);

    /**
     * Runs the command.
     * @param contextSet the contexts of the request
     * @return the forward that names where to go next; null means SUCCESS
     * @throws Exception any failure, shown on the error page
     */
    CommandForward execute(ContextSet contextSet) throws Exception;

    /**
     * @return the contexts the framework creates and binds from the request before the command runs
     */
    CommandContextDescriptor[] getNeededContexts();
}
