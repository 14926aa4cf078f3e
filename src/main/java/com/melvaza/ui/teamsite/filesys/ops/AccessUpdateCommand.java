/*
 * Handles access-control changes on a branch, store or root node. It reads request-bound context
 * beans and adds or removes permission entries through the client API. execute chooses its path
 * from the AccessContext action. "delete" asks for confirmation through ConfirmContext and then
 * removes the entry described by PermissionEntryContext. "create" adds one entry for each index of
 * the parallel principal, type and role lists in PermissionEntriesContext. "edit" compares the
 * edited entry with the original one held under the "orig" prefix, adds the new entry and may
 * remove the original. Failures are reported as ErrorContext messages together with an ERROR
 * forward.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.util.ConfirmContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command that is offered only on container nodes; all request state comes from the contexts
 * listed in getNeededContexts, and the command keeps no fields of its own between calls.
 */
public class AccessUpdateCommand extends FileSystemCommand
    {
    /**
     * These values are compared with the parsed "types" strings in the create path; only
     * TYPE_GROUP is tested, so "1" and any other number resolve the principal as a user.
     */
    public static final int TYPE_USER  = 1;
    public static final int TYPE_GROUP = 2;

    /**
    * PermissionEntryContext - Information required for creating and saving
    * user and group permissions.
    */
    public static class PermissionEntryContext extends AbstractContext
        {
        /**
         * Request parameter names bound to the user, group, role and kind properties; the same
         * names feed two instances at once, the edited one and the one under the "orig" prefix.
         */
        public static final String PARAM_USER  = "pe_user";
        public static final String PARAM_GROUP = "pe_group";
        public static final String PARAM_ROLE  = "pe_role";
        public static final String PARAM_KIND  = "pe_kind";

        public boolean doBeanInitialize()
            {
            return true;
            }

        /**
         * Performs no validation, so absent parameters leave the string fields null and kind at
         * -1.
         */
        public void create(String id, Context.ScopeAccess scope) throws ContextValidationException
            {
            }

        public ParamProperty[] getNeededProperties()
            {
            return new ParamProperty[] { new ParamProperty("user", AccessUpdateCommand.PermissionEntryContext.PARAM_USER),
                    new ParamProperty("group", AccessUpdateCommand.PermissionEntryContext.PARAM_GROUP),
                    new ParamProperty("role", AccessUpdateCommand.PermissionEntryContext.PARAM_ROLE),
                    new ParamProperty("kind", AccessUpdateCommand.PermissionEntryContext.PARAM_KIND), };
            }

        public void setRole(String role)
            {
            this.role = role;
            }

        public String getRole()
            {
            return role;
            }

        public void setUser(String user)
            {
            this.user = user;
            }

        public String getUser()
            {
            return user;
            }

        /**
         * A non-empty user name marks the entry as a user entry; null or "" means a group entry,
         * so user "" with group "eng" is treated as group "eng" and the group field is consulted
         * everywhere instead.
         */
        public boolean isPrincipalTypeUser()
            {
            return (null != user && user.length() > 0) ? true : false;
            }

        public void setGroup(String group)
            {
            this.group = group;
            }

        public String getGroup()
            {
            return group;
            }

        public void setKind(int kind)
            {
            this.kind = kind;
            }

        public int getKind()
            {
            return kind;
            }

        /**
         * Two entries are equal when they share the principal type, role name and kind, and their
         * principal names match; only the name field for that type is compared, so a stray group
         * value on a user entry is ignored. The edit path uses this to skip unchanged submissions.
         */
        public boolean equals(Object obj)
            {
            if (!(obj instanceof PermissionEntryContext))
                {
                return false;
                }

            PermissionEntryContext other = (PermissionEntryContext) obj;

            // Type is checked first so that the name comparison below only has to look at one
            // field, which both entries are known to use.
            if (isPrincipalTypeUser() != other.isPrincipalTypeUser())
                {
                return false;
                }

            // Role names compare case-sensitively on every platform; only principal names get the
            // Windows case rule below.
            if (!getRole().equals(other.getRole()) || getKind() != other.getKind())
                {
                return false;
                }
            else
                {
                boolean isSamePrincipal = false;

                // On Windows principal names match regardless of case, so user "Alice" equals
                // "alice"; elsewhere they must match exactly.
                if (InstalledLocations.isWindows())
                    {
                    if (isPrincipalTypeUser())
                        {
                        isSamePrincipal = getUser().equalsIgnoreCase(other.getUser());
                        }
                    else
                        {
                        isSamePrincipal = getGroup().equalsIgnoreCase(other.getGroup());
                        }
                    }
                else
                    {
                    if (isPrincipalTypeUser())
                        {
                        isSamePrincipal = getUser().equals(other.getUser());
                        }
                    else
                        {
                        isSamePrincipal = getGroup().equals(other.getGroup());
                        }
                    }

                return isSamePrincipal;
                }
            }

        private String user    = null;
        private String group   = null;
        private String role    = null;

        /**
         * -1 stays when no kind parameter was bound.
         */
        private int    kind    = -1;
        }

    /**
     * Holds three parallel string lists, principal names, principal types and role names, that are
     * matched by index. The create path turns each index into one new permission entry.
     */
    public static class PermissionEntriesContext extends AbstractContext
        {
        public static final String PARAM_PRINCIPALS = "principals";
        public static final String PARAM_TYPES = "types";
        public static final String PARAM_ROLES = "roles";

        /**
         * Value holder pairing a principal and role with a vpath and kind; it is stored and
         * returned only through setPermissionEntries and getPermissionEntries.
         */
        public static class PermissionObject
            {
            public PermissionObject(CSPrincipal prin, CSRole r, String vp, int k)
                {
                principal = prin;
                role = r;
                vpath = vp;
                kind = k;
                }

            private CSPrincipal principal = null;
            private CSRole      role      = null;
            private String      vpath     = null;
            private int         kind;

            public String getVpath()
                {
                return vpath;
                }

            public int getKind()
                {
                return kind;
                }

            public CSPrincipal getPrincipal()
                {
                return principal;
                }

            public CSRole getRole()
                {
                return role;
                }
            }

        public boolean doBeanInitialize()
            {
            return true;
            }

        /**
         * Rejects the bean when the three lists differ in length, which keeps every index valid
         * for all three in execute; for example 2 principals, 2 types and 1 role throws
         * ContextValidationException.
         */
        public void create(String id, Context.ScopeAccess scope) throws ContextValidationException
            {
            int nPrincipals = principals.size();
            int nTypes = types.size();
            int nRoles = roles.size();

            if (!(nPrincipals == nTypes && nPrincipals == nRoles))
                {
                LOGGER.error("number of principals, types and roles passed in to construct the PermissionEntriesContext do not match.");
                throw new ContextValidationException("number of principals, types and roles do not match.");
                }
            }

        public ParamProperty[] getNeededProperties()
            {
            return new ParamProperty[] { new ParamProperty("principals"), new ParamProperty("types"), new ParamProperty("roles"), };
            }

        public void setPermissionEntries(PermissionObject[] pes)
            {
            branchPermInfo = pes;
            }

        public PermissionObject[] getPermissionEntries()
            {
            return branchPermInfo;
            }

        /**
         * Returns a new array copied from the list, so changing it does not alter the context.
         */
        public String[] getPrincipals()
            {
            return (String[]) principals.toArray(new String[0]);
            }

        public String getPrincipals(int index)
            {
            return (String) principals.get(index);
            }

        /**
         * Indexed setter that grows the list on demand: with size 1 and index 3 it appends "" at
         * 1, 2 and 3 and then sets index 3, so gaps hold empty strings that still count toward the
         * length check in create.
         */
        public void setPrincipals(int index, String principal)
            {
            int size = principals.size();

            if (index >= size)
                {
                // The loop runs up to and including index, so afterwards the list holds index + 1
                // elements and the set below is in range.
                for (int i = size; i <= index; i++)
                    {
                    principals.add("");
                    }
                }

            principals.set(index, principal);
            }


        public String[] getTypes()
            {
            return (String[]) types.toArray(new String[0]);
            }

        public String getTypes(int index)
            {
            return (String) types.get(index);
            }

        /**
         * Pads with empty strings in the same way as setPrincipals, so indexes sent out of order
         * still line up across the three lists.
         */
        public void setTypes(int index, String type)
            {
            int size = types.size();

            if (index >= size)
                {
                for (int i = size; i <= index; i++)
                    {
                    types.add("");
                    }
                }

            types.set(index, type);
            }

        public String[] getRoles()
            {
            return (String[]) roles.toArray(new String[0]);
            }

        public String getRoles(int index)
            {
            return (String) roles.get(index);
            }

        /**
         * Same padding rule as the other two indexed setters; an unfilled slot stays "" rather
         * than null.
         */
        public void setRoles(int index, String role)
            {
            int size = roles.size();

            if (index >= size)
                {
                for (int i = size; i <= index; i++)
                    {
                    roles.add("");
                    }
                }

            roles.set(index, role);
            }

        private PermissionObject[] branchPermInfo;

        private List               principals = new ArrayList();
        private List               types      = new ArrayList();
        private List               roles      = new ArrayList();
        }


    /**
    * AccessContext Information required for updating inheritance and
    * page permissions.
    * 
    */
    public static class AccessContext extends AbstractContext
        {
        public static final String PARAM_ACTION        = "action";

        /**
         * Compared with the action by String.equals in execute, so matching is case-sensitive and
         * any other value falls through to plain success.
         */
        public static final String PARAM_ACTION_DELETE = "delete";
        public static final String PARAM_ACTION_CREATE = "create";
        public static final String PARAM_ACTION_EDIT = "edit";

        public boolean doBeanInitialize()
            {
            return true;
            }

        public void create(String id, Context.ScopeAccess scope) throws ContextValidationException
            {
            }

        public ParamProperty[] getNeededProperties()
            {
            return new ParamProperty[] { new ParamProperty("action", PARAM_ACTION),
            };
            }

        public void setPrivate(Boolean privateNode)
            {
            this.privateNode = privateNode;
            }

        public Boolean getPrivate()
            {
            return privateNode;
            }

        public void setInherit(Boolean inherit)
            {
            this.inherit = inherit;
            }

        public Boolean getInherit()
            {
            return inherit;
            }

        public void setAction(String action)
            {
            this.action = action;
            }

        public String getAction()
            {
            return action;
            }

        private Boolean privateNode   = null;
        private Boolean inherit       = null;
        private String  action        = null;
        }

    /**
     * Returned for a delete that has not been confirmed yet, so nothing is removed on that
     * request.
     */
    public static final CommandForward PROMPT_FOR_DELETE = new CommandForward("prompt_for_delete");

    /**
     * Prefix that separates the original permission entry context from the edited one in the
     * ContextSet.
     */
    public static final String          PERM_ORIG_PREFIX = "orig";

    /**
    * Logger
    */
    private static final Log   LOGGER = LogFactory.getLog(AccessUpdateCommand.class);


    /**
    * Only valid for a branch, store or root.
    */
    public int isAllowed(ContextSet contextSet, CSNode node) throws CSException
        {
        // Any node that is not a branch, store or root is refused outright; these three types are
        // always allowed here, with no per-user check.
        if (!isNodeOfType(node, new Class[] { CSBranch.class, CSStore.class, CSRoot.class }))
            {
            return AuthorizationManager.IS_NEVER_ALLOWED;
            }
        else
            {
            return AuthorizationManager.IS_ALLOWED;
            }
        }


    /**
     * Applies the same three-type rule when the node is judged as a container.
     */
    public int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException
        {
        if (!isNodeOfType(node, new Class[] { CSBranch.class, CSStore.class, CSRoot.class }))
            {
            return AuthorizationManager.IS_NEVER_ALLOWED;
            }
        else
            {
            return AuthorizationManager.IS_ALLOWED;
            }
        }


    /**
     * Rebuilds a permission entry value from peCtx's role name, principal and kind through the
     * role manager, then removes it from the node. Any CSException from the lookups, the
     * construction or the removal becomes a permission-denied message and ERROR. Both the delete
     * path and the edit path call this.
     */
    protected static CommandForward removePermissionEntry(ErrorContext errorCtx, CSNode node, CSClient csClient, PermissionEntryContext peCtx)
        {
        try
            {
            // Looks up the role with csClient.getRole by name, whereas the create path uses
            // roleMgr.lookupRole.
            CSRole role = csClient.getRole(peCtx.getRole(), false);
            CSPrincipal principal = null;

            if (peCtx.isPrincipalTypeUser())
                {
                principal = csClient.getUser(peCtx.getUser(), false);
                }
            else
                {
                principal = csClient.getGroup(peCtx.getGroup(), false);
                }

            CSRoleManager roleMgr = csClient.getRoleManager();
            CSPermissionEntry pe = roleMgr.createPermissionEntry(principal, role, peCtx.getKind());
            node.removePermissionEntry(pe);

            return CommandForward.SUCCESS;
            } 
        catch (CSException cse)
            {
            LOGGER.warn("permission denied while removing PE.", cse);
            errorCtx.addErrorMessage("common.permission_denied.error.msg", "com.melvaza.ui.teamsite.filesys", null);
            return CommandForward.ERROR;
            }
        }


    /**
     * The operation type is derived from the current node context.
     */
    public Object getOperationType(ContextSet contextSet)
        {
        return getOperationType(CurrentNodeContext.class, contextSet);
        }


    /**
    * @see com.melvaza.ui.base.command.Command.execute(ContextSet)
    */
    public CommandForward execute(ContextSet contextSet) throws Exception
        {
        CSClientContext clientCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
        ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
        ConfirmContext confirmCtx = (ConfirmContext) contextSet.getContext(ConfirmContext.class);
        CurrentNodeContext nodeCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
        CSNode node = nodeCtx.getCurrentNode();
        AccessContext accessCtx = (AccessContext) contextSet.getContext(AccessContext.class);
        PermissionEntryContext peCtx = (PermissionEntryContext) contextSet.getContext(PermissionEntryContext.class);
        PermissionEntriesContext pesCtx = (PermissionEntriesContext) contextSet.getContext(PermissionEntriesContext.class);

        String action = accessCtx.getAction();


        CSClient csClient = clientCtx.getCSClient();

        // Without an action parameter nothing is changed and success is returned.
        if (action == null)
            {
            return CommandForward.SUCCESS;
            }

        if (action.equals(AccessContext.PARAM_ACTION_DELETE))
            {
            if (LOGGER.isDebugEnabled())
                {
                LOGGER.debug("Action is Delete.");
                }

            // Two-step delete: the first request returns the prompt, and only a request whose
            // ConfirmContext reports confirmation goes on to remove the entry.
            if (!confirmCtx.isConfirm())
                {
                return PROMPT_FOR_DELETE;
                }

            return removePermissionEntry(errorCtx, node, csClient, peCtx);
            }

        else
            {
            if (action.equals(AccessContext.PARAM_ACTION_CREATE))
                {
                if (LOGGER.isDebugEnabled())
                    {
                    LOGGER.debug("Action is Create.");
                    }

                // adding new permissions
                String[] names = pesCtx.getPrincipals();
                String[] types = pesCtx.getTypes();
                String[] roles = pesCtx.getRoles();

                if (LOGGER.isDebugEnabled())
                    {
                    LOGGER.debug("adding principals, size = " + names.length);

                    for (int i = 0; i < names.length; i++)
                        {
                        LOGGER.debug("name=" + names[i] + " type=" + types[i] + " role=" + roles[i]);

                        }
                    }

                CSRoleManager roleMgr = csClient.getRoleManager();

                for (int i = 0; i < names.length; i++)
                    {
                    CSRole role = roleMgr.lookupRole(roles[i]);
                    CSPrincipal principal = null;
                    // The type string is parsed as an int: "2" selects a group and any other
                    // number selects a user. The role and principal lookups here sit outside the
                    // try, so their exceptions propagate out of execute.
                    int type = Integer.parseInt(types[i]);

                    if (type == TYPE_GROUP)
                        {
                        principal = csClient.getGroup(names[i], false);
                        }
                    else
                        {
                        principal = csClient.getUser(names[i], false);
                        }

                    if (LOGGER.isDebugEnabled())
                        {
                        LOGGER.debug("adding principals, node = " + node.getVPath().toString());
                        }

                    // Only the add call is caught, so one failed principal adds an error naming it
                    // and the loop goes on with the remaining entries.
                    try
                        {
                        // Entries added by create always get kind 1, unlike edit, which uses the
                        // submitted kind.
                        node.addPermissionEntry(role, principal, 1);
                        }
                    catch (CSException cse)
                        {
                        errorCtx.addErrorMessage("common.permission_not_added.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { principal.getName() });
                        }
                    }

                // Forwards to "refresh_list" even when some entries failed; those failures appear
                // only as ErrorContext messages.
                return (new CommandForward("refresh_list"));
                }
            else
                {
                if (action.equals(AccessContext.PARAM_ACTION_EDIT))
                    {
                    if (LOGGER.isDebugEnabled())
                        {
                        LOGGER.debug("Action is Edit.");
                        }

                    PermissionEntryContext peOrigCtx = null;

                    try
                        {
                        CSUser user = null;
                        CSGroup group = null;

                        // The original values arrive in a second PermissionEntryContext bound
                        // under the "orig" prefix.
                        peOrigCtx = (PermissionEntryContext) contextSet.getContext(PermissionEntryContext.class, PERM_ORIG_PREFIX);
                        
                        // Compares type, role, kind and name, so an unchanged form makes no server
                        // calls at all.
                        if (peCtx.equals(peOrigCtx))
                            {
                            return Command.SUCCESS; // No need to change the PE if nothing has changed
                            }
                        
                        // The original principal is resolved first; if it no longer resolves, the
                        // edit stops with an error before anything is added or removed.
                        if (peOrigCtx.isPrincipalTypeUser())
                            {
                            if (LOGGER.isDebugEnabled())
                                {
                                LOGGER.debug("Edit PE " + node.getVPath().toString() + " (user: " +
                                        peOrigCtx.getUser() + ", " + peOrigCtx.getRole() +")");
                                }
                            
                            user = csClient.getUser(peOrigCtx.getUser(), true);
                            
                            if (user == null)
                                {
                                errorCtx.addErrorMessage("common.invalid_user.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { peOrigCtx.getUser() });
                                return CommandForward.ERROR;
                                }
                            }
                        else
                            {
                            if (LOGGER.isDebugEnabled())
                                {
                                LOGGER.debug("Edit PE " + node.getVPath().toString() + " (group: " +
                                        peOrigCtx.getGroup() + ", " + peOrigCtx.getRole() +")");
                                }

                            group = csClient.getGroup(peOrigCtx.getGroup(), true);
                            
                            if (group == null)
                                {
                                errorCtx.addErrorMessage("common.invalid_group.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { peOrigCtx.getGroup() });
                                return CommandForward.ERROR;
                                }
                            }

                        // The requested role is looked up in the delegable
                        // role list.
                        CSRole[] roles = node.getDelegableRoles(csClient.getCurrentUser());

                        if (LOGGER.isDebugEnabled())
                            {
                            LOGGER.debug("There are " + (roles == null ? -1 : roles.length) + " delegable roles.");
                            }

                        // The new principal is resolved by the original entry's type: if the
                        // original was a user, peCtx's user name is used, otherwise peCtx's group
                        // name.
                        if (user != null)
                            {
                            user = csClient.getUser(peCtx.getUser(), true);

                            if (user == null)
                                {
                                errorCtx.addErrorMessage("common.invalid_user.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { peCtx.getUser() });
                                return CommandForward.ERROR;
                                }
                            } 
                        else
                            {
                            group = csClient.getGroup(peCtx.getGroup(), true);

                            if (group == null)
                                {
                                errorCtx.addErrorMessage("common.invalid_group.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { peCtx.getGroup() });
                                return CommandForward.ERROR;
                                }
                            }

                        // Linear search by role name; if the loop ends without a break, r equals
                        // roles.length. For example, with roles [author, editor] and a request for
                        // "reviewer", r ends at 2 and the edit fails.
                        int r = 0;
                        
                        if (roles != null)
                            {
                            for (; r < roles.length; ++r)
                                if (roles[r].getName().equals(peCtx.getRole()))
                                    break;
                            }

                        if (roles == null || r == roles.length)
                            {
                            if (LOGGER.isDebugEnabled())
                                {
                                LOGGER.debug("No such role: " + peCtx.getRole());
                                }

                            // The message names the newly resolved principal rather than the
                            // original one.
                            errorCtx.addErrorMessage("common.permission_not_added.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { (user != null) ? user.getName() : group.getName() });
                            return CommandForward.ERROR;
                            }

                        if (user != null)
                            {
                            if (LOGGER.isDebugEnabled())
                                {
                                LOGGER.debug("addPermissionEntry: "+node.getVPath().toString()+", " +
                                        roles[r].getName() + ", user: " + peCtx.getUser() +
                                        ", kind: " + peCtx.getKind());
                                }
                            // Uses the kind from the edited context, so a changed kind is carried
                            // into the new entry.
                            node.addPermissionEntry(roles[r], user, peCtx.getKind());
                            }
                        else
                            { 
                            if (LOGGER.isDebugEnabled())
                                {
                                LOGGER.debug("addPermissionEntry: "+node.getVPath().toString()+", " +
                                roles[r].getName() + ", group: " + peCtx.getGroup() +
                                ", kind: " + peCtx.getKind());
                                }
                            node.addPermissionEntry(roles[r], group, peCtx.getKind());
                            }
                        
                        // The new entry is added before the original is removed, so if the removal
                        // fails its error is returned with the new entry already in place. An
                        // original whose kind is not 1 is left on the node.
                        if (peOrigCtx.getKind() == 1 && action.equals(AccessContext.PARAM_ACTION_EDIT)) 
                            {
                            CommandForward cf = removePermissionEntry(errorCtx, node, csClient, peOrigCtx);
                            
                            if (cf != CommandForward.SUCCESS)
                                {
                                return cf;
                                }
                            }
                        } 
                    catch (CSException cse)
                        {
                        LOGGER.warn("CSException when editing access:", cse);
                        errorCtx.addErrorMessage("common.permission_denied.error.msg", "com.melvaza.ui.teamsite.filesys", null);
                        return CommandForward.ERROR;
                        }
                    }
                }
            }

        // Reached after a successful edit or an unrecognized action; delete and create return
        // earlier.
        if (LOGGER.isDebugEnabled())
            {
            LOGGER.debug("UpdatePE: success.");
            }

        return Command.SUCCESS;
        }


    /**
     * Declares the seven contexts execute reads; PermissionEntryContext is listed twice, once
     * plain and once under PERM_ORIG_PREFIX, so that the edited and original values are bound
     * separately.
     */
    public CommandContextDescriptor[] getNeededContexts()
        {
        return new CommandContextDescriptor[] {

        new CommandContextDescriptor(CSClientContext.class),

        new CommandContextDescriptor(CurrentNodeContext.class),

        new CommandContextDescriptor(ConfirmContext.class),

        new CommandContextDescriptor(AccessContext.class),

        new CommandContextDescriptor(PermissionEntryContext.class, PERM_ORIG_PREFIX),

        new CommandContextDescriptor(PermissionEntryContext.class),

        new CommandContextDescriptor(PermissionEntriesContext.class),

        };
        }

    }
