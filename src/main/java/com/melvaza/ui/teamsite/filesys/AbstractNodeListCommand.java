package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for commands that list nodes, with paging and sorting of arrays of CSNodes.
 */
public abstract class AbstractNodeListCommand
extends FileSystemCommand
{
	//logging facility
	private static final Log LOGGER = LogFactory.getLog(AbstractNodeListCommand.class);

	public static final CommandForward MISSING_OR_INVALID_VPATH_PARAM = new CommandForward("missing_or_invalid_vpath_param");

	public static final String LIST_CONTEXT_ID = "fs_list";

	protected static final String PAGED_LIST_CONFIG_PARAM = "pagedlist_config";
        protected static final String LIST_VIEW_CONFIG_PARAM = "listview_config";

	private static final String USE_PAGINATION_PARAM = "use_pagination";

    private final String pagedListConfigID;

    private final boolean usePagination;

	@Override
	public Object getOperationType(ContextSet contextSet)
	{ return null; }
	
	protected AbstractNodeListCommand(CommandParameters params)
	{
		// This config ID is also applied by initContexts when pagination is off; the warning below
		// only reports the conflict.
		pagedListConfigID = params.getParameter(PAGED_LIST_CONFIG_PARAM);
		String usePaginationParam = params.getParameter(USE_PAGINATION_PARAM);
		//pagination is on by default
		usePagination = usePaginationParam == null ? true : Boolean.valueOf(usePaginationParam);
		if(!usePagination && pagedListConfigID != null)
		{
			LOGGER.warn(new TUserMessage("abstractnodelist.config_id_but_no_pagination.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[]{this.getClass().getName(), pagedListConfigID}));
		}
	}

	/**
	 * Get the node to list files from.
	 * It's probably easier to override getNodeToList(CSNode) and let this method make
	 * the decision on what node to list
	 * @param contextSet
	 * @return CSNode to list.  this may be null: the implementer must decide how to handle this.
	 * @throws CSException
	 */
	abstract protected CSNode getNodeToList( ContextSet contextSet )
			throws CSException;
	
	/**
	 * Get the applicable node depending on the type of node passed in
	 * By default, if the passed param is null, return null; otherwise
	 * return the passed in node.
	 * 
	 * The intent here is to centralize the logic of deciding whether
	 * the desired command will display a node or not.  That way, you
	 * can check the 'listability' of a node with the same code that will
	 * be used to list it.  The call is:
	 * <code>
	 * CSNode workingNode = getNodeToList(n)
	 * </code>
	 * @param n node to inspect for listability
	 * @return CSNode to list
	 */
	protected CSNode getNodeToList( CSNode n )
			throws CSException
	{
		return n;
	}
	
	
	@Override
	public int isAllowed(ContextSet contextSet, CSNode currentNode)
		         throws CSException
	{
		// The given node is checked first, and the context is consulted only when no node was
		// given at all. A node that was given but rejected gives 2, whatever the context holds.
		CSNode n = getNodeToList( currentNode );
		if (n == null && currentNode == null)
		{
			// fall back to the context only when no node was passed in
			n = getNodeToList( contextSet );
		}	

		if( n == null )
		{
			return AuthorizationManager.IS_NOT_ALLOWED; 
		}

		if( LOGGER.isDebugEnabled() )
		{
			// The level check avoids building the message string when debug logging is off.
			LOGGER.debug("checking readable on " + n);
		}
		
		// 1 is returned only for a listable node that can be read; everything else gives 2.
		return n.isReadable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
	}

  /**
   * Use this method to set the default sort id, used in {@link #initContexts(com.melvaza.ui.base.util.PaginationContext, com.melvaza.ui.base.util.SortingContext)}
   * @return default sort id
   */
  protected String getDefaultSortID()
  {
    return "name";
  }

  /**
   * Initializes the current page, page size, and sort by keys on the given pagination and sorting context objects
   * using this class' default sort key {@link #getDefaultSortID()} and the configured pagedlist item
   * @param pageCtx pagination context to set page size and current page on
   * @param sortCtx sorting context to set the sort by field on
   */
  protected void initContexts(PaginationContext pageCtx, SortingContext sortCtx)
  {
	// The paged-list config is applied whenever an ID was given, even with pagination off. pageCtx
	// must be non-null here, while sortCtx may be null.
	if (pagedListConfigID != null)
    {
      final UIConfig cfgClass = (UIConfig)ConfigManager.instance().getConfig(UIConfig.class);
      final PagedListTag cfg = (PagedListTag) cfgClass.getUIElement(PagedListTag.class, pagedListConfigID);
      //set up page size and starting page
      pageCtx.useUIElement(cfg);
	  if (sortCtx != null)
      {
	  	sortCtx.useUIElement(cfg);
      }
    }
	// The default sort is applied only when neither the config nor the request chose a sort.
	if (sortCtx != null && sortCtx.getSortBy() == null)
	{
		sortCtx.setSortBy(getDefaultSortID());
	}
  }

  /**
   * Sort files based on the provided sort key and paginate based on the provided paging context
   * @param files the files to sort / paginate
   * @param contextSet the context set to retrieve pagination and sorting contexts from
   * @return files paginated to the paging context indicated, and sorted by the provided sort key
   */
  protected CSNode[] pageAndSort(CSNode[] files, ContextSet contextSet)
  {
	SortingContext sortCtx = (SortingContext) contextSet.getContext(SortingContext.class);
	PaginationContext pageCtx = (PaginationContext) contextSet.getContext(PaginationContext.class);
	// The contexts are initialized again here, so a caller does not need to call initContexts
	// first.
	initContexts(pageCtx, sortCtx);
	return pageAndSort(files, sortCtx, pageCtx);
  }

  /**
   * Sort files based on the provided sort key and paginate based on the provided paging context
   * @param files the files to sort / paginate
   * @param sortCtx the sort context to sort with
   * @param pageCtx the pagination context to paginate with
   * @return files paginated to the paging context indicated, and sorted by the provided sort key
   */
  protected CSNode[] pageAndSort(CSNode[] files, SortingContext sortCtx, PaginationContext pageCtx)
  {
	if (sortCtx.getSortBy() == null)
	{
		sortCtx.setSortBy(getDefaultSortID());
	}
	// Sorting happens before pagination, so each page is a slice of the fully sorted list rather
	// than a sorted page.
	CSNodeSorting.sort(files, sortCtx);
	if (usePagination())
	{
		files = (CSNode[]) pageCtx.paginate(files);
	}
	return files;
  }

	/**
	 * Final, so subclasses cannot change the setting read in the constructor.
	 */
	public final boolean usePagination()
  {
    return usePagination;
  }

  /**
   * handle a bad vpath from elsewhere, displaying the relevant error message
   * @param contextSet the context set to pull relevant error, pagination and path contexts from
   * @return : always MISSING_OR_INVALID_VPATH_PARAM
   */
  protected CommandForward handleInvalidVPathError(ContextSet contextSet)
  {
    ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
    CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
    // A vpath that is present but unresolved gets the "invalid" message; an absent vpath gets the
    // "missing" message.
    if (cnCtx.getVPath() != null)
    {
            errorCtx.addErrorMessage("list_nodes.invalid_vpath.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[]{cnCtx.getVPath()});
    }
    else
    {
            errorCtx.addErrorMessage("list_nodes.missing_vpath.error.msg", "com.melvaza.ui.teamsite.filesys", null);
    }
    PaginationContext pageCtx = (PaginationContext) contextSet.getContext(PaginationContext.class);
    // Zero total items keeps the pager from showing pages for a list that was never loaded.
    pageCtx.setTotalItems(0);
    return MISSING_OR_INVALID_VPATH_PARAM;
  }

}
