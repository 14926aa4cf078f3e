package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Context that maintains the operations that are allowed for the current user logged in on
 * particular nodes. The context is request scoped and relies on the CSClientContext.
 * Note that this maintains a per request cache of allowed operations to a path to reduce
 * the number of TSS calls.
 */
public class AllowedOperationsOnNodesContext implements Context {
	private static final Log LOGGER = LogFactory.getLog( AllowedOperationsOnNodesContext.class );

    private CSClient csclient = null;
    private CSUser user = null;
    
    /**
     * The map of maps holds allowed operations for a NODE (key) and a map of its allowed operations (value).
     * The map of operations consists of op-name (key) and CSOperation (value) in order to make it easier to 
     * figure out what the op value is. 
     */
    private Map nodeToOperations = new HashMap();

    /**
     * Gets allowed operations from this node for a user
     */
    public Map getAllowedOperationsMap( CSNode node ) throws CSException
    {
        // A null node yields a new empty map that is not cached.
        if ( node == null )
            return new HashMap();
        
        // On a cache hit the stored map itself is returned, so changes a caller makes to it show
        // up in later calls for that node.
        Map opsMap = ( Map )nodeToOperations.get( node );
        if ( opsMap != null )
            return opsMap;

        opsMap = new HashMap();

        CSRole[] roles = null;
        try
        {
            roles = node.getRoles( user );
        }
        catch ( CSException e )
        {
            // On failure roles stays null and an empty map is cached below, so this node is not
            // asked again while this context lives.
            LOGGER.error("CSException calling getRoles for node " + node.getVPath() + " and for user " + user.getNormalizedName(), e );

            //Continue without getting the operations for this node.
        }
        for ( int i = 0; roles != null && i < roles.length; ++i )
        {
            CSOperation[] ops = roles[ i ].getOperations();
            for ( int j = 0; ops != null && j < ops.length; ++j )
            {
                // Keyed by operation name. An operation granted by several roles appears once, and
                // the last role's CSOperation is the one kept.
                opsMap.put( ops[ j ].getName(), ops[ j ] );
            }
        }

        nodeToOperations.put( node, opsMap );

        return opsMap;
    }

    /*
     * @see com.melvaza.ui.base.context.Context#doBeanInitialize()
     */
    public boolean doBeanInitialize()
    {
        return false;
    }

    /*
     * @see com.melvaza.ui.base.context.Context#create(java.lang.String, com.melvaza.ui.base.context.Context.ScopeAccess)
     */
    public void create( String id, ScopeAccess scope ) throws ContextValidationException
    {
        RequestScope requestScope = scope.getRequestScope();
        CSClientContext csCtx = ( CSClientContext )requestScope.getContext( CSClientContext.class, null, true );
        this.csclient = csCtx.getCSClient();
        // The current user is read once here, and every lookup in this context is for that user.
        this.user = csclient.getCurrentUser();
    }
}
