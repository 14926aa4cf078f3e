/*
 * Changes the permission entries of a branch, store or root node according to an action bound from
 * the request. AccessContext carries the action, one PermissionEntryContext holds the edited entry
 * and a second one, under the "orig" prefix, holds the entry as it was before editing, and
 * PermissionEntriesContext holds parallel lists of principals, types and roles for new entries.
 * execute dispatches on the action. Delete removes each role of one entry, and create adds one
 * kind-1 entry per principal. Edit adds roles that are new and delegable by the current user, then
 * removes dropped roles from kind-1 originals. Failures are reported as ErrorContext message keys
 * plus an ERROR or other named forward.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command for updating a node's access information.
 * 
 * The requirements for this command are: - the node must be a branch, store or
 * root.
 * 
 * <p>
 * This command requires the following contexts:
 * <ol>
 * <li>{@link com.melvaza.ui.teamsite.auth.CSClientContext CSClientContext}
 * <li>{@link com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext CurrentNodeContext}:
 * <ul>
 * <li>{@link com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext#getCurrentNode() CurrentNodeContext.getCurrentNode()}
 * </ul>
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.AccessContext
 * AccessContext}:
 * <ul>
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.AccessContext#getAction()
 * AccessContext.getAction()}
 * </ul>
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntryContext PermissionEntryContext}:
 * <ul>
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntryContext#getUser() PermissionEntryContext.getUser()}
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntryContext#getGroup() PermissionEntryContext.getGroup()}
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntryContext#getRoles() PermissionEntryContext.getRoles()}
 * </ul>
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntryContext PermissionEntryContext} (with the
 * {@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand#PERM_ORIG_PREFIX
 * PERM_ORIG_PREFIX} prefix):
 * <ul>
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntryContext#getUser() PermissionEntryContext.getUser()}
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntryContext#getGroup() PermissionEntryContext.getGroup()}
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntryContext#getRoles() PermissionEntryContext.getRoles()}
 * </ul>
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntriesContext PermissionEntriesContext}
 * <ul>
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntriesContext#getPrincipals() PermissionEntriesContext.getPrincipals()}
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntriesContext#getRoles() PermissionEntriesContext.getRoles()}
 * <li>{@link com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntriesContext#getTypes() PermissionEntriesContext.getTypes()}
 * </ul>
 * </ol>
 */
public class BLCAccessUpdateCommand extends FileSystemCommand {

    /**
     * Value of a types entry for a user; the create action tests only for TYPE_GROUP, so this
     * value, and any other number, resolves the name as a user.
     */
    public static final int TYPE_USER = 1;

    /**
     * Value of a types entry for a group; in the create action the string "2" parses to this and
     * the name is looked up with cs.getGroup.
     */
    public static final int TYPE_GROUP = 2;

    /**
     * Name prefix of the second PermissionEntryContext, which holds the entry before editing; the
     * edit action compares it with the unprefixed one and later removes its dropped roles.
     */
    public static final String PERM_ORIG_PREFIX = "orig";

    /**
     * Describes the permission entry.
     */
    public static class PermissionEntryContext extends AbstractContext {

        /**
         * Request parameter names, paired with bean property names in getNeededProperties.
         */
        public static final String PARAM_USER = "pe_user";

        public static final String PARAM_GROUP = "pe_group";

        public static final String PARAM_ROLE = "pe_role";

        public static final String PARAM_ROLES = "pe_roles";

        public static final String PARAM_KIND = "pe_kind";

        private String user = null;

        private String group = null;

        private String role = null;

        /**
         * -1 marks a kind that was never set; equals compares kinds exactly, so an unset kind
         * matches only another unset kind.
         */
        private int kind = -1;

        /**
         * Starts as a growable list so the indexed setter can pad it; after setRoles(String[]) it
         * becomes a fixed-size view over that array, and the indexed setter can then only
         * overwrite existing positions.
         */
        private List roles = new ArrayList();

        public boolean doBeanInitialize() {
            return true;
        }

        /**
         * Performs no validation, so any mix of user, group, kind and roles is accepted, unlike
         * PermissionEntriesContext.create, which checks list sizes.
         */
        public void create(String name, Context.ScopeAccess scope)
                throws ContextValidationException {
        }

        /**
         * Pairs each bean property with its request parameter, e.g. the property user with the
         * parameter pe_user.
         */
        public ParamProperty[] getNeededProperties() {
            return new ParamProperty[] { new ParamProperty("user", PARAM_USER),
                    new ParamProperty("group", PARAM_GROUP),
                    new ParamProperty("role", PARAM_ROLE),
                    new ParamProperty("kind", PARAM_KIND),
                    new ParamProperty("roles", PARAM_ROLES), };
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getRole() {
            return this.role;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getUser() {
            return this.user;
        }

        /**
         * Only a non-empty user name makes this a user entry; otherwise every caller treats it as
         * a group entry, e.g. user "" with group "editors" resolves the group "editors".
         */
        public boolean isPrincipalTypeUser() {
            return user != null && user.length() > 0;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getGroup() {
            return this.group;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public int getKind() {
            return this.kind;
        }

        /**
         * Returns a new array on each call, so changing the result does not change the stored
         * list.
         */
        public String[] getRoles() {
            return (String[]) roles.toArray(new String[0]);
        }

        public String getRoles(int index) {
            return (String) roles.get(index);
        }

        /**
         * Pads with empty strings up to the index before setting, so indexes can arrive in any
         * order; e.g. size 1 and index 3 adds "" at 1, 2 and 3, then sets 3, giving [r0, "", "",
         * val].
         */
        public void setRoles(int index, String val) {
            final int size = roles.size();
            if (index >= size) {
                for (int i = size; i <= index; i++) {
                    roles.add("");
                }
            }
            roles.set(index, val);
        }

        /**
         * Replaces the list with a fixed-size view over the given array; the edit action uses this
         * to keep only the dropped roles in the original entry.
         */
        public void setRoles(String[] values) {
            roles = Arrays.asList(values);
        }

        /**
         * Two entries are equal when principal type, kind, role count, roles (ignoring case) and
         * principal name all match; the edit action uses this to skip unchanged entries.
         */
        @Override
        public boolean equals(Object obj) {

            if (!(obj instanceof PermissionEntryContext)) {
                return false;
            }

            PermissionEntryContext peCtx = (PermissionEntryContext) obj;

            // A user entry never equals a group entry, even when the names are the same.
            if (this.isPrincipalTypeUser() != peCtx.isPrincipalTypeUser()) {
                return false;
            }

            if (this.getKind() != peCtx.getKind()) {
                return false;
            }

            String[] roles = this.getRoles();
            String[] rolesCompared = peCtx.getRoles();

            if (roles.length != rolesCompared.length) {
                return false;
            }

            // Each role of this entry must appear in the other, ignoring case; with equal counts
            // duplicates are not balanced, e.g. [a, a] equals [a, b] here, while [a, b] does not
            // equal [a, a].
            for (int i = 0; i < roles.length; i++) {
                boolean found = false;
                for (int j = 0; j < rolesCompared.length; j++) {
                    if (roles[i].equalsIgnoreCase(rolesCompared[j])) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    return false;
                }
            }

            boolean isSamePrincipal = false;

            // Principal names are compared case-insensitively on Windows
            if (InstalledLocations.isWindows()) {

                if (this.isPrincipalTypeUser()) {
                    isSamePrincipal = this.getUser().equalsIgnoreCase(
                            peCtx.getUser());
                } else {
                    isSamePrincipal = this.getGroup().equalsIgnoreCase(
                            peCtx.getGroup());
                }

            } else {

                if (this.isPrincipalTypeUser()) {
                    isSamePrincipal = this.getUser().equals(peCtx.getUser());
                } else {
                    isSamePrincipal = this.getGroup()
                            .equals(peCtx.getGroup());
                }

            }

            // Reached only after type, kind and roles matched, so the result now rests on the
            // principal name alone.
            return isSamePrincipal;
        }

    }

    /**
     * Permission entry context used when adding new entry.
     */
    public static class PermissionEntriesContext extends AbstractContext {

        /**
         * Request parameter names for the three parallel lists; create requires the lists to have
         * the same size.
         */
        public static final String PARAM_PRINCIPALS = "principals";

        public static final String PARAM_TYPES = "types";

        public static final String PARAM_ROLES = "roles";

        private PermissionObject[] branchPermInfo;

        /**
         * One role held by one principal at a vpath, with the entry kind and whether it is
         * inherited.
         */
        public static class PermissionObject {
            private CSPrincipal principal = null;

            private CSRole role = null;

            private String vpath = null;

            private int kind;

            private boolean inherited;

            /**
             * Leaves inherited false; the five-argument constructor sets it explicitly.
             */
            public PermissionObject(CSPrincipal prin, CSRole role,
                    String vpath, int kind) {
                this.principal = prin;
                this.role = role;
                this.vpath = vpath;
                this.kind = kind;
            }

            public PermissionObject(CSPrincipal prin, CSRole role,
                    String vpath, int kind, boolean inherited) {
                this.principal = prin;
                this.role = role;
                this.vpath = vpath;
                this.kind = kind;
                this.inherited = inherited;
            }

            public String getVpath() {
                return this.vpath;
            }

            public int getKind() {
                return this.kind;
            }

            public CSPrincipal getPrincipal() {
                return this.principal;
            }

            public CSRole getRole() {
                return this.role;
            }

            public boolean isInherited() {
                return this.inherited;
            }

            public void setInherited(boolean inherited) {
                this.inherited = inherited;
            }

            /**
             * Overloads rather than overrides Object.equals, so it is chosen only when the
             * argument's static type is PermissionObject; it compares principal type, kind, name
             * (ignoring case on Windows) and the inherited flag, but not role or vpath.
             */
            public boolean equals(PermissionObject ref) {
                boolean typeIsUser = (this.getPrincipal() instanceof CSUser);
                boolean refTypeUser = (ref.getPrincipal() instanceof CSUser);

                if (typeIsUser != refTypeUser) {
                    return false;
                }

                if (this.getKind() != ref.getKind()) {
                    return false;
                }

                boolean isSamePrincipal = false;

                // Principal names are compared case-insensitively on Windows
                if (InstalledLocations.isWindows()) {
                    isSamePrincipal =
                            this.getPrincipal().getName().equalsIgnoreCase(
                                    ref.getPrincipal().getName());
                } else {
                    isSamePrincipal =
                            this.getPrincipal().getName().equals(
                                    ref.getPrincipal().getName());
                }

                return isSamePrincipal
                        && (this.isInherited() == ref.isInherited());
            }
        }

        public List[] getConsolidatedPermissionObjects() {
            return consolidatedPermissionObjects;
        }

        public void setConsolidatedPermissionObjects(
                List[] consolidatedPermissionObjects) {
            this.consolidatedPermissionObjects = consolidatedPermissionObjects;
        }

        private List[] consolidatedPermissionObjects;

        private List principals = new ArrayList();

        private List types = new ArrayList();

        private List roles = new ArrayList();

        public boolean doBeanInitialize() {
            return true;
        }

        /**
         * Rejects the context unless the principal, type and role lists have equal sizes, because
         * the create action reads them in step by index; e.g. 2 principals, 2 types and 1 role log
         * an error and throw ContextValidationException.
         */
        public void create(String name, Context.ScopeAccess scope)
                throws ContextValidationException {
            // check lengths of arrays
            int nPrincipals = this.principals.size();
            int nTypes = this.types.size();
            int nRoles = this.roles.size();
            if ((nPrincipals != nTypes) || (nPrincipals != nRoles)) {
                LOGGER
                        .error("number of principals, types and roles passed in "
                                + "to construct the PermissionEntriesContext do not match.");
                throw new ContextValidationException(
                        "number of principals, types and roles do not match.");
            }
        }

        public ParamProperty[] getNeededProperties() {
            return new ParamProperty[] { new ParamProperty(PARAM_PRINCIPALS),
                    new ParamProperty(PARAM_TYPES),
                    new ParamProperty(PARAM_ROLES), };
        }

        public void setPermissionEntries(PermissionObject[] pes) {
            this.branchPermInfo = pes;
        }

        public PermissionObject[] getPermissionEntries() {
            return this.branchPermInfo;
        }

        /**
         * Returns a new array on each call; entry i pairs with getTypes()[i] and getRoles()[i].
         */
        public String[] getPrincipals() {
            return (String[]) principals.toArray(new String[0]);
        }

        public String getPrincipals(int index) {
            return (String) principals.get(index);
        }

        /**
         * Pads skipped indexes with empty strings, as the role setter does; an empty string left
         * in the types list makes Integer.parseInt throw NumberFormatException in the create
         * action.
         */
        public void setPrincipals(int index, String val) {
            final int size = principals.size();
            if (index >= size) {
                for (int i = size; i <= index; i++) {
                    principals.add("");
                }
            }
            principals.set(index, val);
        }

        public String[] getTypes() {
            return (String[]) types.toArray(new String[0]);
        }

        public String getTypes(int index) {
            return (String) types.get(index);
        }

        /**
         * The stored string must parse as an integer: "2" selects a group and any other number a
         * user.
         */
        public void setTypes(int index, String val) {
            final int size = types.size();
            if (index >= size) {
                for (int i = size; i <= index; i++) {
                    types.add("");
                }
            }
            types.set(index, val);
        }

        public String[] getRoles() {
            return (String[]) roles.toArray(new String[0]);
        }

        public String getRoles(int index) {
            return (String) roles.get(index);
        }

        public void setRoles(int index, String val) {
            final int size = roles.size();
            if (index >= size) {
                for (int i = size; i <= index; i++) {
                    roles.add("");
                }
            }
            roles.set(index, val);
        }
    }

    /**
     * Describes the access actions.
     */
    public static class AccessContext extends AbstractContext {

        /**
         * Values recognised by execute; any other non-null action falls through to SUCCESS without
         * changing the node.
         */
        public static final String PARAM_ACTION = "action";

        public static final String PARAM_ACTION_DELETE = "delete";

        public static final String PARAM_ACTION_CREATE = "create";

        public static final String PARAM_ACTION_EDIT = "edit";

        public static final String PARAM_ACTION_SELECT_USERS_ROLES =
                "select_users_roles";

        /**
         * Boolean objects so that null can mean the value was never supplied.
         */
        private Boolean privateNode = null;

        private Boolean inherit = null;

        private String action = null;

        public boolean doBeanInitialize() {
            return true;
        }

        public void create(String name, Context.ScopeAccess scope)
                throws ContextValidationException {
        }

        /**
         * Only action is bound from the request; private and inherit must be set through their
         * setters.
         */
        public ParamProperty[] getNeededProperties() {
            return new ParamProperty[] { new ParamProperty("action", PARAM_ACTION), };
        }

        public void setPrivate(Boolean b) {
            this.privateNode = b;
        }

        public Boolean getPrivate() {
            return this.privateNode;
        }

        public void setInherit(Boolean b) {
            this.inherit = b;
        }

        public Boolean getInherit() {
            return this.inherit;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return this.action;
        }
    }

    private static final Log LOGGER =
            LogFactory.getLog(BLCAccessUpdateCommand.class);

    /**
     * Allowed only for branches, stores and roots; any other node type is never allowed, whatever
     * the user's rights.
     */
    @Override
    public int isAllowed(ContextSet contexts, CSNode node) throws CSException {
        if (!isNodeOfType(node, new Class[] { CSBranch.class, CSStore.class,
                CSRoot.class }))
            return AuthorizationManager.IS_NEVER_ALLOWED;
        else
            return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * Applies the same node-type rule when the node is checked as a container.
     */
    @Override
    public int isAllowedOnContainer(ContextSet contexts, CSNode node)
            throws CSException {
        if (!isNodeOfType(node, new Class[] { CSBranch.class, CSStore.class,
                CSRoot.class }))
            return AuthorizationManager.IS_NEVER_ALLOWED;
        else
            return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * Removes one entry per role of the given context, each built from the resolved principal,
     * that role and the context's kind. A CSException stops the loop, keeps any removals already
     * made, logs a warning and returns ERROR with the permission-denied message. An empty role
     * list removes nothing and returns SUCCESS.
     */
    protected static CommandForward removePermissionEntry(
            ErrorContext errorCtx, CSNode node, CSClient cs,
            PermissionEntryContext peCtx) {

        try {
            String[] roles = peCtx.getRoles();
            CSPrincipal prin = null;
            // The principal type follows isPrincipalTypeUser, so an entry without a user name is
            // removed by group name.
            if (peCtx.isPrincipalTypeUser()) {
                prin = cs.getUser(peCtx.getUser(), false);
            } else {
                prin = cs.getGroup(peCtx.getGroup(), false);
            }
            CSRoleManager roleMgr = cs.getRoleManager();
            for (String r : roles) {
                // Roles are resolved by name through the client for each role, and the kind stored
                // in the context must match the entry on the node.
                CSRole csRole = cs.getRole(r, false);
                CSPermissionEntry pe =
                        roleMgr.createPermissionEntry(prin, csRole, peCtx
                                .getKind());
                node.removePermissionEntry(pe);
            }
        } catch (CSException cse) {
            LOGGER.warn("permission denied while removing PE.", cse);
            errorCtx.addErrorMessage(
                    "common.permission_denied.error.msg",
                    "com.melvaza.ui.teamsite.filesys", null);
            return CommandForward.ERROR;
        }
        return CommandForward.SUCCESS;
    }

    @Override
    public Object getOperationType(ContextSet contexts) {
        // The operation type comes from the current-node context, the same context execute reads
        // the node from.
        return getOperationType(CurrentNodeContext.class, contexts);
    }

    public CommandForward execute(ContextSet contexts) throws Exception {
        CSClientContext clientCtx =
                (CSClientContext) contexts.getContext(CSClientContext.class);
        ErrorContext errorCtx =
                (ErrorContext) contexts.getContext(ErrorContext.class);
        // Looked up by the name "cn_vpath", matching the descriptor declared in getNeededContexts.
        CurrentNodeContext nodeCtx =
                (CurrentNodeContext) contexts.getContext(
                        CurrentNodeContext.class, "cn_vpath");
        CSNode node = nodeCtx.getCurrentNode();

        AccessContext accessCtx =
                (AccessContext) contexts.getContext(AccessContext.class);
        PermissionEntryContext peCtx =
                (PermissionEntryContext) contexts
                        .getContext(PermissionEntryContext.class);
        PermissionEntriesContext pesCtx =
                (PermissionEntriesContext) contexts
                        .getContext(PermissionEntriesContext.class);

        String action = accessCtx.getAction();
        CSClient cs = clientCtx.getCSClient();

        // With no action bound, the request only displays the page, so nothing changes and SUCCESS
        // is returned.
        if (action == null) {
            return CommandForward.SUCCESS;
        }

        if (action.equals(AccessContext.PARAM_ACTION_DELETE)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Action is Delete.");
            }
            // Deletion uses the unprefixed entry context, not the "orig" one.
            return removePermissionEntry(errorCtx, node, cs, peCtx);
        }

        // If user is just adding a new PE.
        if (action.equals(AccessContext.PARAM_ACTION_CREATE)) {
            // Add the new PE
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Action is Create.");
            }
            // The three arrays have equal lengths, as PermissionEntriesContext.create checked;
            // index i of each describes one new entry.
            String[] names = pesCtx.getPrincipals();
            String[] types = pesCtx.getTypes();
            String[] roles = pesCtx.getRoles();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("adding principals, size = " + names.length);
                // Reads types and roles at the same index as names, which relies on that size
                // check.
                for (int i = 0; i < names.length; i++) {
                    LOGGER.debug("name=" + names[i] + " type=" + types[i]
                            + " role=" + roles[i]);
                }
            }
            // get role manager
            CSRoleManager roleMgr = cs.getRoleManager();

            for (int i = 0; i < names.length; i++) {
                // Roles here are found by name through the role manager, without the
                // delegable-role check the edit action applies.
                CSRole role = roleMgr.lookupRole(roles[i]);
                CSPrincipal prin = null;
                // A non-numeric type throws NumberFormatException, which is not caught here and
                // leaves execute, keeping entries already added in earlier iterations.
                int type = Integer.parseInt(types[i]);
                if (type == TYPE_GROUP) {
                    prin = cs.getGroup(names[i], false);
                } else {
                    prin = cs.getUser(names[i], false);
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("adding principals, node = "
                            + node.getVPath().toString());
                }
                // Each entry is added with kind 1; a failure records a message naming the
                // principal and the loop continues, so one bad principal does not stop the rest.
                try {
                    node.addPermissionEntry(role, prin, 1);
                } catch (CSException cse) {
                    errorCtx.addErrorMessage(
                            "common.permission_not_added.msg",
                            "com.melvaza.ui.teamsite.filesys", new Object[] { prin
                                    .getName() });
                }
            }
            // Returned even when some entries failed; the messages in ErrorContext carry the
            // failures.
            return new CommandForward("refresh_list");
        }

        // If user is editing a PE.
        if (action.equals(AccessContext.PARAM_ACTION_EDIT)) {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Action is Edit.");
            }

            PermissionEntryContext peOrigCtx = null;
            try {

                CSUser user = null;
                CSGroup group = null;

                // Check if anything has been modified at all first
                peOrigCtx =
                        (PermissionEntryContext) contexts.getContext(
                                PermissionEntryContext.class,
                                PERM_ORIG_PREFIX);

                // An unchanged entry needs no work: same principal, kind and roles return SUCCESS
                // before any lookup.
                if (peCtx.equals(peOrigCtx)) {
                    return Command.SUCCESS;
                }

                // The original principal must still exist; if it cannot be resolved, the edit
                // stops with an invalid-user or invalid-group message and the node is untouched.
                if (peOrigCtx.isPrincipalTypeUser()) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Edit PE "
                                + node.getVPath().toString() + " (user: "
                                + peOrigCtx.getUser() + ", " + peOrigCtx.getRole() + ")");
                    }

                    user =
                            cs.getUser(peOrigCtx.getUser(),
                                    true);
                    if (user == null) {
                        errorCtx.addErrorMessage(
                                "common.invalid_user.error.msg",
                                "com.melvaza.ui.teamsite.filesys", new Object[] { peOrigCtx
                                        .getUser() });
                        return CommandForward.ERROR;
                    }
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Edit PE "
                                + node.getVPath().toString() + " (group: "
                                + peOrigCtx.getGroup() + ", " + peOrigCtx.getRole() + ")");
                    }

                    group =
                            cs.getGroup(peOrigCtx.getGroup(),
                                    true);
                    if (group == null) {
                        errorCtx.addErrorMessage(
                                "common.invalid_group.error.msg",
                                "com.melvaza.ui.teamsite.filesys", new Object[] { peOrigCtx
                                        .getGroup() });
                        return CommandForward.ERROR;
                    }
                }

                // Roles the current user may grant on this node; a null result is treated as an
                // empty list, so any role to add is then rejected.
                CSRole[] roles =
                        node.getDelegableRoles(cs.getCurrentUser());
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("There are "
                            + ((roles == null) ? -1 : roles.length)
                            + " delegable roles.");
                }

                // First, work out the role changes and add the new roles
                {
                    // Shared between the search and the copy below; after the search, r holds the
                    // matching index or equals roles.length when nothing matched.
                    int r;

                    // Captured before user or group is replaced by the new principal, so
                    // keepShared can compare old and new names.
                    CSPrincipal origPrin =
                            (user != null) ? (CSPrincipal) user : group;

                    // Obtain the new user/group from PEContext
                    if (user != null) {
                        // The new principal is resolved with the original's type: a user entry
                        // stays a user and a group stays a group, whatever
                        // peCtx.isPrincipalTypeUser reports.
                        user =
                                cs.getUser(peCtx.getUser(),
                                        true);
                        if (user == null) {
                            errorCtx.addErrorMessage(
                                    "common.invalid_user.error.msg",
                                    "com.melvaza.ui.teamsite.filesys", new Object[] { peCtx
                                            .getUser() });
                            return CommandForward.ERROR;
                        }
                    } else {
                        group =
                                cs.getGroup(peCtx.getGroup(),
                                        true);
                        if (group == null) {
                            errorCtx.addErrorMessage(
                                    "common.invalid_group.error.msg",
                                    "com.melvaza.ui.teamsite.filesys", new Object[] { peCtx
                                            .getGroup() });
                            return CommandForward.ERROR;
                        }
                    }

                    String[] originalRoles = peOrigCtx.getRoles();
                    String[] newRoles = peCtx.getRoles();

                    // Sets drop duplicate role names and match names exactly, unlike equals, which
                    // ignores case.
                    Set originalRolesSet = new HashSet(originalRoles.length);
                    Collections.addAll(originalRolesSet, originalRoles);

                    Set newRolesSet = new HashSet(newRoles.length);
                    Collections.addAll(newRolesSet, newRoles);

                    CSPrincipal newPrin =
                            (user != null) ? (CSPrincipal) user : group;
                    // Shared roles are kept only when kind and principal name are unchanged, the
                    // name compared exactly even on Windows; otherwise every original role is
                    // removed and every new role is added.
                    boolean keepShared = (peCtx.getKind() == peOrigCtx.getKind())
                            && origPrin.getName().equals(newPrin.getName());

                    // E.g. original {author, editor} and new {editor, reviewer} with keepShared
                    // true leave author to remove and reviewer to add; editor is neither removed
                    // nor added.
                    for (String nRole : newRoles) {
                        if (keepShared && originalRolesSet.contains(nRole)) {
                            originalRolesSet.remove(nRole);
                            newRolesSet.remove(nRole);
                        }
                    }

                    String[] rolesToBeRemoved =
                            (String[]) originalRolesSet
                                    .toArray(new String[0]);

                    // Keep only the dropped roles in the original entry
                    peOrigCtx.setRoles(rolesToBeRemoved);

                    String[] rolesToBeAdded =
                            (String[]) newRolesSet.toArray(new String[0]);

                    // Find every new role among the delegable ones before adding any
                    CSRole[] delegated = new CSRole[rolesToBeAdded.length];
                    for (int i = 0; i < rolesToBeAdded.length; i++) {
                        // Reset for each role; a match breaks out with r at that index.
                        r = 0;
                        if (roles != null) {
                            for (; r < roles.length; r++) {
                                if (roles[r].getName().equals(rolesToBeAdded[i])) {
                                    break;
                                }
                            }
                        }
                        if (roles == null || r == roles.length) {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("No such role: " + rolesToBeAdded[i]);
                            }
                            errorCtx.addErrorMessage(
                                    "common.permission_not_added.msg",
                                    "com.melvaza.ui.teamsite.filesys",
                                    new Object[] { newPrin.getName() });
                            return CommandForward.ERROR;
                        }
                        delegated[i] = roles[r];
                    }

                    // And add the new ones
                    for (CSRole role : delegated) {
                        if (user != null) {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("addPermissionEntry: "
                                        + node.getVPath().toString() + ", "
                                        + role.getName() + ", user: "
                                        + peCtx.getUser() + ", kind: "
                                        + peCtx.getKind());
                            }
                            node.addPermissionEntry(role, user, peCtx
                                    .getKind());
                        } else {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("addPermissionEntry: "
                                        + node.getVPath().toString() + ", "
                                        + role.getName() + ", group: "
                                        + peCtx.getGroup() + ", kind: "
                                        + peCtx.getKind());
                            }
                            node.addPermissionEntry(role, group, peCtx
                                    .getKind());
                        }
                    }
                }

                // Finally, remove the dropped roles when the original entry is of kind 1
                if ((peOrigCtx.getKind() == 1)
                        && (action.equals(AccessContext.PARAM_ACTION_EDIT))) {
                    CommandForward cf =
                            removePermissionEntry(errorCtx, node, cs,
                                    peOrigCtx);
                    if (cf != CommandForward.SUCCESS) {
                        return cf;
                    }
                }

            } catch (CSException cse) {
                LOGGER.warn("CSException when editing access:", cse);
                errorCtx.addErrorMessage(
                        "common.permission_denied.error.msg",
                        "com.melvaza.ui.teamsite.filesys", null);
                return CommandForward.ERROR;
            }
        }

        else if (action.equals(AccessContext.PARAM_ACTION_SELECT_USERS_ROLES)) {
            // Selection of users and roles makes no change; it only forwards to the page that
            // collects them.
            return new CommandForward("selected_user_roles_bucket");
        }

        // Reached after a successful edit and for any action not recognised above.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("UpdatePE: success.");
        }
        return Command.SUCCESS;
    }

    /**
     * Declares the contexts execute reads; the two PermissionEntryContext entries differ only by
     * the "orig" prefix, and the node context is named "cn_vpath" so execute finds it.
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[] {
                // user information
                new CommandContextDescriptor(CSClientContext.class),
                // current vpath context
                new CommandContextDescriptor(CurrentNodeContext.class,
                        "cn_vpath"),
                // access info
                new CommandContextDescriptor(AccessContext.class),
                // access info original
                new CommandContextDescriptor(PermissionEntryContext.class,
                        BLCAccessUpdateCommand.PERM_ORIG_PREFIX),
                // perm entry info
                new CommandContextDescriptor(PermissionEntryContext.class),
                // perm entries info
                new CommandContextDescriptor(PermissionEntriesContext.class),
        };
    }
}
