package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Calls CSPrincipalManager.searchUsers(<filter>) using the name passed in via the form and sets the result in the GetRolesForUserContext object.
*/
public class GetRolesForUserCommand extends AbstractCommand {
	
    /********************************************************************************************
     * Construction related code
     ********************************************************************************************/

    /** Command parameter holding the ID of the PagedList configuration to use.
     * <b>This is set from a tag parameter like this:<br>
     * pagedlist_config="&lt;config_code>"
     */
    protected final String PARAM_PAGEDLIST_CONFIG =  "pagedlist_config";

    /** Commons Logging instance.*/
    private static final Log LOGGER = LogFactory.getLog(GetRolesForUserCommand.class);

    /**
     * Null when the tag sets no pagedlist_config; the PaginationContext is then left with its own
     * settings.
     */
    private final String pagedListConfigID;

	/**
	* Constructor for GetRolesForUserCommand. Reads the PagedList configuration ID from the passed in parameters.
	*/
    public GetRolesForUserCommand(CommandParameters params) {
        pagedListConfigID = params.getParameter(PARAM_PAGEDLIST_CONFIG);
    }

    /*******************************************************************************************
	 * Actual logic
     *******************************************************************************************/

    /**
     * Does actual work of calling the CSPrincipalManager.searchUsers(<filter>).<br>
     * 1. Gets all contexts(GetRolesForUserContext, ErrorContext, CurrentNodeContext, CSClientContext) from the 
     * passed in ContextSet.<br>
     * 2. Calls getPagedList(PaginationContext pCtx, String pagedListConfigID)
     * 3. Calculates page offset and max elements
     * 4. Calls CSPrincipalManager.searchUsers(int prinMask, String expression, int pageOffset, int maxElements)
     * 5. Sets the results from the search in the GetRolesForUserContext object stored in the ContextSet
     */
	public CommandForward execute(ContextSet contextSet) throws Exception
    {
		GetRolesForUserContext rolesCtx = 
            (GetRolesForUserContext)contextSet.getContext(GetRolesForUserContext.class);
        PaginationContext pageCtx =
            (PaginationContext)contextSet.getContext(PaginationContext.class);
		ErrorContext errorCtx = 
            (ErrorContext)contextSet.getContext(ErrorContext.class);
		CSClientContext clientCtx = 
            (CSClientContext)contextSet.getContext(CSClientContext.class);
        CurrentNodeContext cnCtx = 
            (CurrentNodeContext)contextSet.getContext(CurrentNodeContext.class);

		String query = rolesCtx.getQuery();

		// make sure query text was added
		if( query == null ) {
			errorCtx.addErrorMessage(
                "user_group_chooser.no_search_query.error.msg",
                "com.melvaza.ui.teamsite.access", null);
            
			return Command.ERROR;
		} 

        // Must run before the page size and current page are read below, so the configured
        // PagedListTag values apply.
        getPagedList(pageCtx, pagedListConfigID);

        // Pages are 1-based: a page size of 20 on page 3 gives an offset of 40.
        int pageOffset  = pageCtx.getPageSize() * (pageCtx.getCurrentPage() - 1);
        // -1 stands for no limit when show-all is on.
        int maxElements  = pageCtx.isShowAll() ? -1 : pageCtx.getPageSize();
        CSPrincipalManager manager = clientCtx.getCSClient().getPrincipalManager();

		try {		
			Iterator resultIter = null;

			if( LOGGER.isDebugEnabled() ) { 
                LOGGER.debug( "Getting TS_USERS with query \n" + query + "\n of size " + maxElements );  
            }
                
            // 15 is the principal mask for TeamSite users; all results are fetched, paging is done by the context
            resultIter = manager.searchUsers(15, query, 0, -1);
            pageCtx.setTotalItems(0);	// temporary value, until we look thru the users to see what roles they have

            // Setting the iterator also clears any cached pairs, so the next call rebuilds them
            // from this search.
            rolesCtx.setPrincipalIterator(resultIter);
            // Builds one pair per user role on the node, keeps only the current page and sets the
            // real total item count; the result stays cached in rolesCtx.
            rolesCtx.getUserRoleList(getNode(cnCtx), pageCtx);
		} 
        catch( CSException cse) {
			// Covers failures from both the search and the per-user role lookup; the exception
			// text is passed into the error message.
			LOGGER.error("CSException while searching users ", cse );
			errorCtx.addErrorMessage( 
                "user_group_chooser.search_query.error.msg", 
                "com.melvaza.ui.teamsite.access", 
                new Object[]{ cse.toString() });
			return Command.ERROR;		
		} 

		return Command.SUCCESS;
	}
    
    /**
     * Does nothing when the ID is null; otherwise looks up the named PagedListTag in the UIConfig
     * and applies it to the pagination context.
     */
    protected void getPagedList(PaginationContext pCtx, String pagedListConfigID)
    {
        if (pagedListConfigID != null)
        {
            UIConfig cfgClass = (UIConfig)
                    ConfigManager.instance().getConfig(UIConfig.class);
            PagedListTag cfg = (PagedListTag)
                    cfgClass.getUIElement(PagedListTag.class, pagedListConfigID);
            pCtx.useUIElement(cfg);
        }
    }

    private CSNode getNode(CurrentNodeContext cnCtx)
    {
        // Placeholder nodes are replaced by their branch, so roles are read from the branch.
        CSNode node = cnCtx.getCurrentNode();
        if(node instanceof CSPlaceHolder)
            node = ((CSPlaceHolder)node).getBranch();
        return node;
    }

    /**
	* Returns the Contexts needed for this CommandForward. In this case, it is the 
    * GetRolesForUserContext, CurrentNodeContext, and PaginationContext.
	*/
	public CommandContextDescriptor[] getNeededContexts()
    {
		return new CommandContextDescriptor[]
		{
            new CommandContextDescriptor(GetRolesForUserContext.class),
			new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(PaginationContext.class)
		};
	}
}
