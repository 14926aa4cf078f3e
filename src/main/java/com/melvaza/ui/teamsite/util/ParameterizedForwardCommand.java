/*
 * Turns a configured parameter into a navigation forward. The constructor captures the required
 * param_id. execute then reads the parameter of that name from the application chosen by the
 * current WhichUIContext and returns its value as the forward name. When the application lacks the
 * parameter, execute only logs a warning and returns CommandForward.ERROR. When an exception
 * occurs, it first records a localized error in the ErrorContext and then returns the same ERROR
 * forward.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.application.Application;
import com.melvaza.ui.base.application.ApplicationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.access.WhichUIContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * required parameter:
 * param_id
 **/
public class ParameterizedForwardCommand extends AbstractCommand
{
    private static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite";
    public static final String PARAM_ID_PARAM = "param_id";
    private final String paramId;
    private static final Log LOGGER = LogFactory.getLog(ParameterizedForwardCommand.class);

    /**
     * Fails at construction with a NullPointerException when param_id is absent, so every instance
     * holds a non-null paramId.
     */
    public ParameterizedForwardCommand (CommandParameters params)
    {
        paramId = params.getParameter(PARAM_ID_PARAM);
        if(paramId==null)
        {
            throw new NullPointerException("required parameter " + PARAM_ID_PARAM + " missing");
        }
    }

    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        WhichUIContext uiCtx = (WhichUIContext)contextSet.findContext(WhichUIContext.class);

        try
        {
            ApplicationManager appManager = (ApplicationManager) ConfigManager.instance().getConfig(ApplicationManager.class);
            // The UI name from the context picks whose parameters are read; getNeededContexts
            // declares WhichUIContext so the command framework can supply it.
            Application application = appManager.getApplication(uiCtx.getWhichUI());

            TDebug.ASSERT(paramId!=null);
            // Example: with param_id set to home_page and the application defining home_page as
            // browse, the command forwards to browse.
            String fwdName = application.getParameter(paramId);
            if(fwdName!=null)
            {
                LOGGER.debug("execute(): parameter id=" + paramId + ", value=" + fwdName);
                return new CommandForward(fwdName);
            }
            else
            {
                LOGGER.warn("execute(): the application has no " + paramId);
            }
        }
        catch (Exception e)
        {
            // Only exceptions reach the ErrorContext; a missing parameter takes the warning branch
            // and falls through to ERROR with no error message added.
            ErrorContext error = (ErrorContext) contextSet.getContext(ErrorContext.class);
            error.addError("parameterized_forward.no_forward.error.msg", RESOURCE_BUNDLE, new Object[] {}, e);
        }

        return CommandForward.ERROR;
    }

    public String getParamId()
    {
        return paramId;
    }

    /*
     * Requires the WhichUIContext.
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] {
          new CommandContextDescriptor(WhichUIContext.class)
        };
    }
}
