package com.melvaza.ui.teamsite.log;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Common stuff applied to all LogControl related command.
 */
public abstract class LogBaseCommand extends AbstractCommand
{
    /**
     * Static logger used by all the instances of this class. 
     */
    private static final Log LOGGER = LogFactory.getLog( LogBaseCommand.class );

    /**
     * Bundle holding the shared command error messages used by subclasses.
     */
    protected static final String RESOURCE_BUNDLE_BASE = "com.melvaza.ui.base.common";
    
    /**
     * Determine whether the client is a master or not. Currently, only TeamSite Master can
     * access the log viewer & control functionality.
     * Returns 1 when allowed, 3 otherwise.
     * @see com.melvaza.ui.base.command.Command#isAllowed( com.melvaza.ui.base.context.ContextSet).
     */
    public int isAllowed(ContextSet ctxs)
    {
        CSClientContext clientCtx = (CSClientContext)ctxs.getContext(CSClientContext.class, null);
        CSClient client = clientCtx.getCSClient();
        
        CSUser user = client.getCurrentUser();

        try
        {
            // 1 means allowed and 3 means denied. A failing master check also denies access.
            return user.isMaster() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NEVER_ALLOWED;
        }
        catch ( CSException ex )
        {
            LOGGER.error( "CS Exception when checking if the user is a master: ", ex );
            return AuthorizationManager.IS_NEVER_ALLOWED;
        }
    }
}
