/*
 * Gathers the workareas of one user from each branch of each store under the root, merges them
 * into one array, pages and sorts it, and stores it in the "fs_list" node context. execute asks
 * the nested FilterContext whether to keep only workareas the user owns or everything the
 * per-branch query returns for that user. The show_shared_workareas parameter supplies the default
 * when no filter is set yet. getUser picks the user, getNodeToList supplies the root, and
 * getWorkareasByUser runs one query per branch. A failed branch query is logged and contributes
 * nothing, so the rest of the list is still built.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSAttributeCase;
import com.melvaza.cssdk.common.query.CSComparisonConstraint;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.CSOperator;
import com.melvaza.cssdk.common.query.CSOrderAttribute;
import com.melvaza.cssdk.common.query.CSOrderBy;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.config.UIPreferenceContextBase;
import com.melvaza.ui.teamsite.access.CurrentUserContext;
import com.melvaza.ui.teamsite.access.UserContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command lists all workareas for the specified user.
 */
public class GetWorkareasForUserCommand extends AbstractNodeListCommand
{
    /**
     * This context identifies what sort of workareas will be displayed in the list.
     */
    public static class FilterContext extends UIPreferenceContextBase
    {
        /** name of the field holding the context */
        public static final String PARAM_NAME = "filter";
        /** OWNED_BY_VALUE is the value used when only workareas owned by the user are displayed. */
        public static final String OWNED_BY_VALUE = "owned_by";
        /** SHARED_WITH_VALUE  is the value used when only workareas shared with the user are displayed. */
        public static final String SHARED_WITH_VALUE = "shared_with";

        /**
         * Cached filter choice: null until setFilter runs or the first isOwnedBy call reads the
         * preference; after that it is returned as is and any later default is ignored.
         */
        private Boolean ownedBy = null;

        /** Creates the context backed by the filter preference. */
        public FilterContext()
        {
            super(new String[] { PARAM_NAME }, new String[0]);
        }

        /** {@inheritDoc} */
        public boolean doBeanInitialize()
        {
            return true;
        }

        /** {@inheritDoc} */
        public ParamProperty[] getNeededProperties()
        {
            return new ParamProperty[] { new ParamProperty(PARAM_NAME, PARAM_NAME) };

        }

        /**
         * @return current filter value
         */
        public String getFilter()
        {
            // Goes through isOwnedBy(), so an unset filter with no stored preference reads as
            // "owned_by".
            return isOwnedBy() ? OWNED_BY_VALUE : SHARED_WITH_VALUE;
        }

        /**
         * @param f filter value - {@link FilterContext#OWNED_BY_VALUE} or {@link FilterContext#SHARED_WITH_VALUE}
         */
        public void setFilter(String f)
        {
            // Only the two exact constant strings are accepted; null, a different case or any
            // other text reaches the exception and leaves the cached value unchanged.
            if (OWNED_BY_VALUE.equals(f))
            {
                ownedBy = true;
            }
            else if (SHARED_WITH_VALUE.equals(f))
            {
                ownedBy = false;
            }
            else
            {
                throw new IllegalArgumentException("unknown filter " + f);
            }
        }

        /**
         * @return whether to show workareas owned by the user
         */
        public boolean isOwnedBy()
        {
            return isOwnedBy(true);
        }

        /**
         * @param defaultValue a default to the whether to show workareas owned by the user
         * @return whether to show workareas owned by the user
         */
        public boolean isOwnedBy(boolean defaultValue)
        {
            // Only on the first read: the "filter" preference, fetched with the default turned
            // into its string form, is compared with "owned_by"; for example, defaultValue false
            // passes "shared_with", and with no stored preference that caches false.
            if (ownedBy == null)
                ownedBy = getPrefValue(PARAM_NAME,
                        defaultValue ? OWNED_BY_VALUE : SHARED_WITH_VALUE).equals(OWNED_BY_VALUE);

            return ownedBy;
        }
    }

    private static final Log LOGGER = LogFactory.getLog(GetWorkareasForUserCommand.class);

    /** Parameter name for showing the shared workareas*/
    private static final String SHOW_SHARED_WORKAREAS_PARAM = "show_shared_workareas";

    /**
     * Sets the default of the owned/shared filter in execute: when true, an unset filter falls
     * back to shared workareas instead of owned ones.
     */
    private final boolean showSharedWorkareas;

    /**
     * @param theParams  the command parameters
     */
    public GetWorkareasForUserCommand(CommandParameters theParams)
    {
        super(theParams);
        // Exact, case-sensitive match, so a missing parameter or "TRUE" leaves the flag false.
        showSharedWorkareas = "true".equals(theParams.getParameter(SHOW_SHARED_WORKAREAS_PARAM));
    }

    /**
     * Returns the user of the user context, falling back to the current user.
     *
     * @param theContextSet the context set
     * @return the user
     */
    protected CSUser getUser(ContextSet theContextSet) throws CSException
    {
        // The user held by UserContext wins; the current user is looked up only when that context
        // holds none.
        UserContext userCtx = (UserContext)theContextSet.getContext(UserContext.class);
        CSUser u = userCtx.getUser();
        if (u == null)
        {
            try
            {
                // A ContextValidationException from this lookup is caught and ignored, and the
                // method then returns the null user it already had.
                userCtx = (CurrentUserContext)theContextSet.getContext(CurrentUserContext.class, true);
                u = userCtx.getUser();
            }
            catch (ContextValidationException shouldntHappen)
            {
            }
        }
        return u;
    }

    /** {@inheritDoc} */
    @Override
    public int isAllowedOnContainer(ContextSet theContextSet, CSNode theNode)
    {
        // Refuses listing on a node whose vpath ConfigBranchUtils reports as a config branch;
        // every other node is allowed.
        return ConfigBranchUtils.isConfigBranch(theNode.getVPath()) ? AuthorizationManager.IS_NOT_ALLOWED : AuthorizationManager.IS_ALLOWED;
    }

    /** {@inheritDoc} */
    @Override
    public CSNode getNodeToList(ContextSet theContextSet) throws CSException
    {
        CSClientContext clientCtx = (CSClientContext)theContextSet.getContext(CSClientContext.class);
        return clientCtx.getCSClient().getRoot();
    }

    /** {@inheritDoc} */
    public CommandForward execute(ContextSet theContextSet) throws Exception
    {
        ErrorContext errorCtx = (ErrorContext)theContextSet.getContext(ErrorContext.class);
        FilterContext filterContext = (FilterContext)theContextSet.getContext(FilterContext.class);
        // Negating the flag makes an unset filter default to owned workareas unless
        // show_shared_workareas was "true"; a filter already set or stored as a preference
        // overrides both.
        boolean ownedBy = filterContext.isOwnedBy(!showSharedWorkareas);

        CSRoot root = (CSRoot)getNodeToList(theContextSet);

        CSUser u = getUser(theContextSet);

        /* get all stores*/
        CSStore[] stores = root.getStores();

        LinkedList waList = new LinkedList();

        // Nested walk: each store, then each branch of that store, with one query per branch; 3
        // stores of 2 branches each give six queries.
        for (int i = 0; i < stores.length; i++)
        {
            /* get all branches for current store*/
            CSBranch[] branches = stores[i].getBranches();

            for (int j = 0; j < branches.length; j++)
            {
                // Each branch's result is appended in turn, so before pageAndSort the list is
                // grouped by store and then by branch.
                CSWorkarea[] workareas = getWorkareasByUser(u, true, ownedBy, branches[j], theContextSet);
                waList.addAll(Arrays.asList(workareas));
            }
        }

        CSWorkarea[] result = (CSWorkarea[])waList.toArray(new CSWorkarea[waList.size()]);
        // The merged array is what pageAndSort receives; its result is cast back to CSWorkarea[]
        // before being stored.
        result = (CSWorkarea[])pageAndSort(result, theContextSet);

        CSNodeContext nodeCtx = (CSNodeContext)theContextSet.findContext(CSNodeContext.class, "fs_list");
        nodeCtx.setNodes(result);

        return CommandForward.SUCCESS;
    }

    /** {@inheritDoc} */
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] { new CommandContextDescriptor(UserContext.class),
            new CommandContextDescriptor(CurrentUserContext.class),
            new CommandContextDescriptor(CSNodeContext.class, "fs_list"),
            new CommandContextDescriptor(FilterContext.class),
            new CommandContextDescriptor(SortingContext.class),
            new CommandContextDescriptor(PaginationContext.class) };
    }

    /**
     * @param user    the current user
     * @param recurse not in use
     * @param ownedby true - shows the workareas owned by the user, otherwise shows the workareas accessible by the user
     * @param branch  the current branch
     * @param context the current context
     * @return an array of the workareas
     */
    protected CSWorkarea[] getWorkareasByUser(CSUser user, boolean recurse, boolean ownedby, CSBranch branch,
            ContextSet context)
    {
        // Properties the query returns for each workarea: plain node attributes first, then the
        // permission entries.
        ArrayList attributes = new ArrayList();
        attributes.add(new CSSelectorAttribute("name", null, null, 0));
        attributes.add(new CSSelectorAttribute("vpath", null, null, 0));
        attributes.add(new CSSelectorAttribute("label", null, null, 0));
        attributes.add(new CSSelectorAttribute("objectID", null, null, 0));
        attributes.add(new CSSelectorAttribute("branchID", null, null, 0));
        attributes.add(new CSSelectorAttribute("owner", null, null, 0));
        attributes.add(new CSSelectorAttribute("creator", null, null, 0));
        attributes.add(new CSSelectorAttribute("group", null, null, 0));
        attributes.add(new CSSelectorAttribute("creationDate", null, null, 0));
        attributes.add(new CSSelectorAttribute("modificationDate", null, null, 0));
        attributes.add(new CSSelectorAttribute("readable", null, null, 0));
        attributes.add(new CSSelectorAttribute("baseEditionName", null, null, 0));
        // CSInfoType.PERMISSION marks these five entries as permission names rather than node
        // properties.
        attributes.add(new CSSelectorAttribute("UpdateWorkarea", CSInfoType.PERMISSION, null, 0));
        attributes.add(new CSSelectorAttribute("DeleteWorkarea", CSInfoType.PERMISSION, null, 0));
        attributes.add(new CSSelectorAttribute("Submit", CSInfoType.PERMISSION, null, 0));
        attributes.add(new CSSelectorAttribute("CreateWorkarea", CSInfoType.PERMISSION, null, 0));
        attributes.add(new CSSelectorAttribute("CreateForm", CSInfoType.PERMISSION, null, 0));

        CSSelectorAttribute[] selectAttrs = (CSSelectorAttribute[])attributes.toArray(new CSSelectorAttribute[0]);

        CSSelector selector = new CSSelector(selectAttrs);
        CSConstraint constraint = null;

        // Without ownedby the constraint stays null, so the query filters nothing itself and the
        // result is whatever branch.getWorkareas yields for this user.
        if (ownedby)
        {
            // The owner must equal the user's name, compared ignoring case, so an owner stored as
            // "ABC" matches a user named "abc".
            constraint = new CSComparisonConstraint("owner", null, null, null, CSAttributeCase.INSENSITIVE,
                    CSOperator.EQUALS, user.getName());
        }

        // This name order holds only within one branch; the list merged from all branches gets its
        // final order from pageAndSort in execute.
        CSOrderAttribute nameorder = new CSOrderAttribute("name", null, null, null, CSAttributeCase.DEFAULT, true);
        CSOrderAttribute[] orderbyattrs = { nameorder };
        CSOrderBy orderby = new CSOrderBy(orderbyattrs);

        CSQuery query = new CSQuery(selector, constraint, orderby);
        // Built once and used both for the branch call and for the debug and error logs.
        String queryXml = query.toString();
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Sending query:\n " + queryXml);
        CSIterator iter = null;

        // Starts empty so the error log still has a value if getName itself throws.
        String branchName = "";
        try
        {
            branchName = branch.getName();
            iter = branch.getWorkareas(user, queryXml, 0, -1);
        }
        catch (CSException e)
        {
            // The failing branch is logged with its query and yields an empty array, so execute
            // goes on with the other branches.
            LOGGER.error("CS Query exception:\nQuery: " + queryXml + "\nOn branch" + branchName, e);
            return new CSWorkarea[0];
        }

        ArrayList areasList = new ArrayList();

        while (iter.hasNext())
        {
            areasList.add(iter.next());
        }

        return (CSWorkarea[])areasList.toArray(new CSWorkarea[0]);
    }
}
