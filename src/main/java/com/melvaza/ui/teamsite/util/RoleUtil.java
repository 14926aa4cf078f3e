/*
 * Finds which of the current user's roles on a branch grants a named operation, and returns that
 * role's name.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.filesys.CSBranch;

//This class provides general helper method for roles-related transactions

public class RoleUtil
{
    /**
     * Roles are scanned in the order getRoles returns them, and the first role with an operation
     * whose name equals operationName wins. For example, roles author then editor, where only
     * editor lists submit, give editor. Returns an empty string when roles is null, when
     * operationName is null, or when no role matches. Roles with a null operation array are
     * skipped.
     */
    public static String getFirstRoleNameMatchForOperation(CSClient client, CSBranch branch, String operationName)
    throws CSAuthorizationException, CSRemoteException, CSExpiredSessionException, CSException
    {
        CSRole[] roles = client.getCurrentUser().getRoles(branch);

        boolean opExists = false;
        CSRole role = null;

        if( (roles != null) && (operationName != null) )
        {
            for (int i=0; i < roles.length; ++i)
            {
                role = roles[i];
                CSOperation[] ops = role.getOperations();
                if(ops != null)
                {
                for( CSOperation op : ops )
                {
                    if( operationName.equals(op.getName()))
                    {
                        opExists = true;
                        break;
                    }
                }
                }
                if(opExists)
                    break;
            }
        }
        
        String roleName = "";
        if( opExists )
        {
            roleName = role.getName();
        }        
        return roleName;
    }
}
