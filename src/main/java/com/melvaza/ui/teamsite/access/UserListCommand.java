/*
 * Lists users a page at a time, only for someone allowed to create or delete users. execute first
 * repeats the permission check of isAllowedOnContainer, then works out the page window from the
 * PaginationContext and builds a query that selects the basic user attributes, ordered by the
 * SortingContext when it gives both field and direction. The query runs through the principal
 * manager, and the resulting iterator goes into the UserListContext. The paged list config named
 * by the constructor parameter is then applied to the pagination and sorting contexts, and the
 * iterator's total size becomes the page total. execute sets the locale field before it calls
 * getUserQuery, which reads it for ordering.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSAttributeCase;
import com.melvaza.cssdk.common.query.CSOrderAttribute;
import com.melvaza.cssdk.common.query.CSOrderBy;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.auth.CSAuthorizationManager;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.Collection;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserListCommand extends AbstractCommand {

    //resource bundles
    public static final String RESOURCE_BUNDLE_BASE = "com.melvaza.ui.base.common";

    /**
     * Logger for this class
     */

    private final static Log LOGGER = LogFactory.getLog (UserListCommand.class);
	
	/**
	 *	Override method from AbstractCommand.
	 *	Allows the command to be executed only if the user may create
	 * 	or delete TeamSite users somewhere.
	 */
	@Override
	public int isAllowedOnContainer(ContextSet contextSet, Object container) 
	{
		// The container argument is never read; the answer depends only on the two operations
		// looked up below.
		CSClientContext csCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
		try 
		{
			// Either operation is enough. A CSException from these lookups or from the permission
			// checks is logged as a warning and falls through to the denial below.
			CSOperation op1 = csCtx.getCSClient().getOperation("CreateTSUser", false);
			CSOperation op2 = csCtx.getCSClient().getOperation("DeleteTSUser", false);
		
			if ( CSAuthorizationManager.isPermittedSomewhere(op1, contextSet) || 
					CSAuthorizationManager.isPermittedSomewhere(op2, contextSet) ) 
			{			
				return AuthorizationManager.IS_ALLOWED;			
			}
		}
		catch( CSException ce )
		{
			LOGGER.warn( "Error during " + "isAllowedOnContainer", ce );
		}
		// Reached both when neither operation is permitted and when a lookup or check fails, so
		// any failure denies the command.
		return AuthorizationManager.IS_NEVER_ALLOWED;		
	}
	
    // The config id to use to control the paged list portion of the
    // user list.
    private final String PAGED_LIST_CONFIG_ID;

    /**
     * The name of the command parameter specifying the paged list config
     * that is used to control pagination.
     */
    private final static String PAGED_LIST_CONFIG_ID_PARAM = "userlist_pagedlist_config";

    /**
     * The locale to be used when sorting the user results.
     */
    private Locale locale;

    /**
     * Constructor
     *
     * @param cmdParams command parameters
     */
    public UserListCommand(CommandParameters cmdParams) {

        // get our parameters
        PAGED_LIST_CONFIG_ID = cmdParams.getParameter(PAGED_LIST_CONFIG_ID_PARAM);
    }

    /**
     * private method to generate user query.  This method creates a query
     * object and fills in the select attributes.  It also takes care of
     * doing any required sorting.
     */
    private CSQuery getUserQuery(SortingContext sortingContext) {
        // The nine attribute names added here are copied, in this order, into an array of exactly
        // that size.
        Collection selectAttrs = new Vector();

        // The query should get all the user basic attributes
        selectAttrs.add(new CSSelectorAttribute("name", null, null, 0));
        selectAttrs.add(new CSSelectorAttribute("displayname", null, null, 0));
        selectAttrs.add(new CSSelectorAttribute("description", null, null, 0));
        selectAttrs.add(new CSSelectorAttribute("email", null, null, 0));
        selectAttrs.add(new CSSelectorAttribute("preferredui", null, null, 0));
        selectAttrs.add(new CSSelectorAttribute("tsuserid", null, null, 0));
        selectAttrs.add(new CSSelectorAttribute("userkind", null, null, 0));
        selectAttrs.add(new CSSelectorAttribute("ismaster", null, null, 0));
        selectAttrs.add(new CSSelectorAttribute("userdbid", null, null, 0));


        CSSelectorAttribute attribs[] = new CSSelectorAttribute[selectAttrs.size()];

        attribs = (CSSelectorAttribute []) selectAttrs.toArray(attribs);
        CSSelector selector = new CSSelector(attribs);

        CSOrderBy order = null;
        //order by section
        if (sortingContext != null)
        {
            // An order-by is added only when both sort order and sort field are set; otherwise
            // order stays null and the query is built without one.
            if ((sortingContext.getSortOrder() != null) && (sortingContext.getSortBy()!= null))
            {
                boolean asc;
                // The match is exact and case-sensitive, so any other value, including "ASC" or
                // "desc", gives a descending order.
                if ((sortingContext.getSortOrder()).equals("asc"))
                    asc = true;
                else
                    asc = false;

                // Reads the locale field, which stays null until execute assigns it.
                CSOrderAttribute orderByAttr = new CSOrderAttribute(sortingContext.getSortBy(), null, null, locale, CSAttributeCase.DEFAULT, asc);
                order = new CSOrderBy(new CSOrderAttribute[] {orderByAttr});
            }
        }

        return new CSQuery(selector, null, order);
    }

    /**
     * Executes this command.
     */
    public CommandForward execute(ContextSet cs) {
        ErrorContext errorCtx = (ErrorContext) cs.getContext(ErrorContext.class);
    	SortingContext sortCtx =(SortingContext) cs.getContext(SortingContext.class) ;
        CSClient csClient = null;
        CSClientContext csCxt = (CSClientContext)cs.getContext(CSClientContext.class);
        csClient = csCxt.getCSClient();
        csClient.getCurrentUser();

        // execute repeats the permission check itself and passes a null container, which
        // isAllowedOnContainer ignores.
        if (isAllowedOnContainer(cs, null) != AuthorizationManager.IS_ALLOWED)
        {
            LOGGER.debug("UserListCommand is not allowed");
            errorCtx.addErrorMessage("cmd.cmd_execution_not_allowed.error.msg", UserListCommand.RESOURCE_BUNDLE_BASE,
				new Object[] { this.getClass().getName() });
            return (CommandForward.ERROR);
        }

        PaginationContext pageCtx = (PaginationContext) cs.getContext(PaginationContext.class);

        // Pages count from 1: with page size 20 and current page 3, offset is 20 * 2 = 40 and 20
        // elements are asked for. Show-all gives offset 0 and a count of -1.
        int offset = pageCtx.isShowAll() ? 0: pageCtx.getPageSize() * (pageCtx.getCurrentPage() - 1);
        int numberOfElements = pageCtx.isShowAll() ? -1 : pageCtx.getPageSize();

        //Get the locale
        locale = csClient.getContext().getLocale();

        UserListContext ulistCxt = (UserListContext)cs.getContext(UserListContext.class);
        //access the selector Query
        CSQuery myQuery = this.getUserQuery(sortCtx);

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("User Query ::: " + myQuery.toString());
            
            try {
                CSPrincipalManager pMgr = csClient.getPrincipalManager();
                // The query object goes to the search in its string form; the window computed
                // above limits which results come back.
                CSIterator userIter = pMgr.searchUsers(15, myQuery.toString(), offset, numberOfElements);

                ulistCxt.setIterator(userIter);

                UIConfig uiConfig = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
                // The offset and count used by the search above were taken before this config is
                // applied, so they reflect the pagination context as it stood on entry.
                PagedListTag paginationConfig = (PagedListTag) uiConfig.getUIElement(PagedListTag.class, PAGED_LIST_CONFIG_ID);

                // Configure our pagination context using this configuration.
                pageCtx.useUIElement(paginationConfig);
                // getTotalSize is cast to int for the pagination context.
                pageCtx.setTotalItems((int)userIter.getTotalSize());
                sortCtx.useUIElement(paginationConfig);
            }
            catch (CSException cse) {
                // Any CSException in the search or in the config lookup lands here. If it comes
                // after setIterator, the iterator is already stored in the user list context when
                // ERROR is returned.
                errorCtx.addErrorMessage("user_list.error.msg", "com.melvaza.ui.teamsite.access", null);
                LOGGER.error("Error getting user list", cse);
                return Command.ERROR;
            }
           return CommandForward.SUCCESS;
    }

    /**
     * Returns the list of classes of ContextAccessors that this command
     * needs to receive as input.
     *
     * @return list of context classes
     */
    public CommandContextDescriptor[] getNeededContexts() {
        // Besides the user list, pagination and sorting contexts, execute reads the error and
        // client contexts, so all five are requested.
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(UserListContext.class),
            new CommandContextDescriptor(ErrorContext.class),
            new CommandContextDescriptor(PaginationContext.class),
            new CommandContextDescriptor(CSClientContext.class),
            new CommandContextDescriptor(SortingContext.class)};
    }
}
