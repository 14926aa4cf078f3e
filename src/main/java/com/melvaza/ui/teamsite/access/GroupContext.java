/*
 * Resolves a group named by the groupName request parameter and answers membership and
 * administrator questions about it. create takes the CSClient from the request's CSClientContext,
 * so it must run before any lookup. getGroup fetches the group once and keeps it. Each isMember or
 * isAdministrator check fills its own set from the group on first use and answers later calls from
 * that set. setGroup, and setGroupName when the name changes, drop the resolved group and the
 * three sets so the next call fetches again.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupContext extends AbstractContext
{
    /********************************************************************************************
     * Construction related code
     ********************************************************************************************/

    private static final Log LOGGER = LogFactory.getLog(GroupContext.class);

    /**
     * Serves as both the property name and the request parameter name, and GroupListContext reuses
     * it.
     */
    public static final String PARAM_NAME = "groupName";

    protected CSClient csclient = null;
    protected String groupName	= null;

    private CSGroup group = null;
    private HashSet memberSet = null;
    private HashSet adminSet = null;
    private HashSet subgroupSet = null;

    public ParamProperty[] getNeededProperties() {
        return new ParamProperty[] { new ParamProperty(PARAM_NAME, PARAM_NAME) };
    }

    public CSGroup getGroup() throws CSRemoteException, CSException
    {
        // No lookup happens without a name, and a lookup refused for authorization leaves group
        // null, so the next call tries again.
        if (group == null && this.groupName != null)
        {
            try
            {
                group = csclient.getGroup(groupName, false);
            }
            catch (CSAuthorizationException justReturnNull)
            {
                // An authorization failure is only logged as a warning; other CSExceptions
                // propagate to the caller.
                LOGGER.warn(justReturnNull.getMessage());
            }
        }
        return group;
    }

    public void setGroup(CSGroup group)
    {
        this.group = group;
        // The name follows the group so getGroupName and later setGroupName comparisons stay
        // consistent.
        this.groupName = group == null ? null : group.getName();
        this.memberSet = null;
        this.adminSet = null;
        this.subgroupSet = null;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
        // Setting the name of the group already resolved keeps it and its cached sets; a different
        // name clears them.
        if (this.group != null && !this.group.getName().equals(this.groupName))
        {
            group = null;
            this.memberSet = null;
            this.adminSet = null;
            this.subgroupSet = null;
        }
    }

    public String getGroupName() throws CSRemoteException, CSException
    {
        final CSGroup g = getGroup();
        // Falls back to the stored name when the group cannot be resolved, for example after an
        // authorization failure.
        return g != null ? g.getName() : groupName;
    }

    public boolean isMember(CSUser user) throws CSRemoteException, CSException
    {
        if (memberSet == null)
        {
            memberSet = new HashSet();
            final CSGroup g = getGroup();

            // When no group resolves, false is returned and the empty set stays cached, so later
            // calls answer false until a setter clears it.
            if (g == null)
            {
                return false;
            }
            final CSIterator users = g.getUsers(false);
            while (users.hasNext())
            {
                memberSet.add(users.next());
            }
        }
        // HashSet.contains is used here, so the check relies on the SDK objects' equals and
        // hashCode.
        return memberSet.contains(user);
    }

    public boolean isMember(CSGroup group) throws CSRemoteException, CSException
    {
        if (subgroupSet == null)
        {
            subgroupSet = new HashSet();
            final CSGroup g = getGroup();

            if (g == null)
            {
                return false;
            }
            final CSIterator groups = g.getGroups(false);
            while (groups.hasNext())
            {
                subgroupSet.add(groups.next());
            }
        }
        return subgroupSet.contains(group);
    }

    public boolean isMember(CSPrincipal principal) throws CSRemoteException, CSException
    {
        if (principal != null)
        {
            // Dispatches on the runtime type to the user or subgroup check; null and other
            // principal kinds give false.
            if (principal instanceof CSUser)
            {
                return isMember((CSUser)principal);
            }
            else
            if (principal instanceof CSGroup)
            {
                return isMember((CSGroup)principal);
            }
        }
        return false;
    }

    public boolean isAdministrator(CSUser user) throws CSRemoteException, CSException
    {
        if (adminSet == null)
        {
            // Administrators are cached apart from members, so isMember counts an administrator
            // only if getUsers also returns them.
            adminSet = new HashSet();
            final CSGroup g = getGroup();

            if (g == null)
            {
                return false;
            }
            final CSIterator admins = g.getAdministrators();
            while (admins.hasNext())
            {
                adminSet.add(admins.next());
            }
        }
        return adminSet.contains(user);
    }

    public boolean doBeanInitialize() { return true; }

    public void create(String id, ScopeAccess sa) throws ContextValidationException
    {
        final RequestScope rs = sa.getRequestScope();
        final CSClientContext csCtx = (CSClientContext) rs.getContext(CSClientContext.class, null, true);

        this.csclient = csCtx.getCSClient();
    }
}
