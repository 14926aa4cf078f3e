package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.auth.CSAuthorizationManager;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parent class for commands that list principals.
 */
public abstract class AbstractPrincipalListCommand extends AbstractCommand
{
    private static final Log LOGGER = LogFactory.getLog(AbstractPrincipalListCommand.class);
    /**
     * ID of the principal list context.
     */
    public static final String LIST_CONTEXT_ID = "principal_list";

    private static final String PAGED_LIST_CONFIG_PARAM = "pagedlist_config";

    private static final String USE_PAGINATION_PARAM = "use_pagination";
    
    private final String pagedListConfigID;
    
    private final boolean usePagination;
    
    /**
     * Creates instance of command.
     * @param params the command parameters.
     */
    protected AbstractPrincipalListCommand(CommandParameters params)
    {
        // Without this parameter no paged-list element is applied, and only the default sort is
        // set.
        pagedListConfigID = params.getParameter(PAGED_LIST_CONFIG_PARAM);
        String usePaginationParam = params.getParameter(USE_PAGINATION_PARAM);
        // Pagination is on by default. It is off only when the parameter is present and not "true"
        // (case-insensitive).
        usePagination = usePaginationParam == null || Boolean.valueOf(usePaginationParam);
        // A config ID with pagination off only causes a warning. The ID is kept and initContexts
        // still applies it.
        if (!usePagination && pagedListConfigID != null)
        {
            LOGGER.warn(new TUserMessage("abstractprincipallist.config_id_but_no_pagination.error.msg", 
                                         AccessConstants.ACCESS_RESOURCE_BUNDLE, 
                                         new Object[]{this.getClass().getName(), pagedListConfigID }));
        }
    }

    /**
     * Entry-level check; always returns -1.
     */
    public int isAllowed(ContextSet contextSet, Object currentObject)
    {
        // Every entry gets -1. Access for these list commands is decided per container by
        // isAllowedOnContainer.
        return -1;
    }
    
    /**
     * Used to check if the current user can manage groups. This will be either if
     * he is master, groups admin, CreateTSGroup access, or group admin.
     * @param contextSet this command's context set.
     * @return <b>true</b> if the user is a master,groups admin, has CreateTSGroup
     * access, or is a group admin.  <b>false</b> otherwise.
     */
    public static boolean canManageGroups(ContextSet contextSet)
    {
        CSClientContext csCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
        boolean result = false;

        try
        {
            // A CSException anywhere in this block is logged and leaves result false, so a failure
            // denies access.
            CSClient clnt = csCtx.getCSClient();

            // check authorization
            // gets the CreateTSGroup operation
            CSUser user = clnt.getCurrentUser();
            // The administrable groups are fetched before the operation check. If this call
            // throws, access is denied even when CreateTSGroup would have granted it.
            CSIterator administrableGroups = user.getAdministrableGroups();
            // Either CreateTSGroup permitted anywhere in the context set or at least one
            // administrable group is enough. A null or empty iterator does not grant.
            if (CSAuthorizationManager.isPermittedSomewhere(clnt.getOperation("CreateTSGroup", false), contextSet) ||
                (administrableGroups != null) && (administrableGroups.getTotalSize() > 0))
            {
                // user is either master, Groups Admin, or has CreateTSGroup
                result = true;
            }

        }
        catch (CSException e)
        {
            LOGGER.warn("Error during canManageGroups", e);
        }

        // if both false, user has no access overall to group command
        return result;
    }

    /**
     * Check if user has permission to execute a command in the given context.
     * @param contextSet the context set
     * @param currentObject the object on which the permission is to be checked.
     * @return 1 if the user can manage groups, 3 otherwise.
     */
    @Override
    public int isAllowedOnContainer(ContextSet contextSet, Object currentObject)
    {
        if(canManageGroups(contextSet))
        {
            return AuthorizationManager.IS_ALLOWED;
        }
        return AuthorizationManager.IS_NEVER_ALLOWED;
    }

    /**
     * Check if the authenticated user has the right to perform this command in the given context.
     * @param contextSet Contexts
     * @param group The group on which the command should be executed.
     * @return always 1.
     * @throws CSException if the check fails
     */
    public int isAllowed(ContextSet contextSet, CSGroup group) throws CSException
    {
        // Returns 1 for any group, including null.
        return AuthorizationManager.IS_ALLOWED;
    }
    
    /**
     * Resolve the default sort ID which by default is name.
     * @return the sort ID
     */
    protected String getDefaultSortID()
    {
        return "name";
    }
    
    public final boolean usePagination()
    {
        return usePagination;
    }
    
    /**
     * Initialize contexts with Paged List settings
     * @param pageCtx pagination context
     * @param sortCtx Sorting Context (can be null if use_pagination parameter set to false).
     */
    protected void initContexts(PaginationContext pageCtx, SortingContext sortCtx)
    {
        if (pagedListConfigID != null)
        {
            UIConfig cfgClass = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
            // A single PagedListTag configures both contexts, so paging and sort settings come
            // from the same element.
            PagedListTag cfg = (PagedListTag) cfgClass.getUIElement(PagedListTag.class,
                                                                    pagedListConfigID);        
            pageCtx.useUIElement(cfg);
            if (sortCtx != null)
            {
                sortCtx.useUIElement(cfg);
            }
        }
        // The default sort is applied only after the config, so a sort set by the paged-list
        // element takes precedence over getDefaultSortID.
        if (sortCtx != null && sortCtx.getSortBy() == null)
        {
            sortCtx.setSortBy(getDefaultSortID());
        }
    }
    
    /**
     * Pages and sorts the results of a command.
     * @param size The total size of the result set.
     * @param contextSet The ContextSet from the command's getNeededContexts.
     */
    protected void pageAndSort(int size, ContextSet contextSet)
    {
        // sortCtx may be null here. initContexts accepts a null sorting context.
        SortingContext sortCtx = (SortingContext) contextSet.getContext(SortingContext.class);
        PaginationContext pageCtx = (PaginationContext) contextSet.getContext(PaginationContext.class);
        initContexts(pageCtx, sortCtx);
        pageCtx.setTotalItems(size);
        pageAndSort(size, sortCtx, pageCtx);
    }
    
    /**
     * Pages and sorts the results of a command.
     * @param size The total size of the result set.
     * @param sortCtx The Sorting context.
     * @param pageCtx The Pagination context.
     */
    protected void pageAndSort(int size, SortingContext sortCtx, PaginationContext pageCtx)
    {
        // Repeats the default-sort fallback for callers that pass contexts directly without
        // initContexts. The size argument is not used.
        if (sortCtx != null && sortCtx.getSortBy() == null)
        {
            sortCtx.setSortBy(getDefaultSortID());
        }
    }
}
