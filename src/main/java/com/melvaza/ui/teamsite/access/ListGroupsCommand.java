/*
 * Lists groups one page at a time after checking that the command may run. execute builds a
 * locale-aware group query ordered by the chosen sort column. Depending on the nested
 * FilterContext, it then either searches all groups through the principal manager or asks the
 * current user for the groups they can administer. The resulting iterator goes into
 * GroupListContext, and its total size is passed to pageAndSort. A refused permission check and a
 * CSException during the search both add an error message and return the error forward.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.config.UIPreferenceContextBase;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListGroupsCommand extends AbstractPrincipalListCommand 
{
  public static final String RESOURCE_BUNDLE_BASE = "com.melvaza.ui.base.common";
  
  private static final Log LOGGER = LogFactory.getLog(ListGroupsCommand.class);
	
  private static final String SORT_BY_DISPLAY_NAME = "display_name";
	private static final String SORT_BY_DESCRIPTION = "description";
	
  /**
   * represents current group list filter that the user selected (all/managed_by)
   */
  public static class FilterContext extends UIPreferenceContextBase 
  {
    public static final String PARAM_NAME = "filter";
    public static final String MANAGED_BY_VALUE = "managed_by";
    public static final String ALL_VALUE = "all";
    
    /**
     * Null until setFilter or the first isManagedBy call fixes it; once set, later calls return it
     * without reading the preference again.
     */
    private Boolean managedBy = null;
    
    
    public FilterContext() 
    {
      super(new String[] {PARAM_NAME}, new String[] {});
    }

    public boolean doBeanInitialize() 
    {
      return true;
    }

    public ParamProperty[] getNeededProperties() 
    {
      return new ParamProperty[] {new ParamProperty(PARAM_NAME, FilterContext.PARAM_NAME)};
    }

    public String getFilter() 
    {
      if(isManagedBy())
        return MANAGED_BY_VALUE;
      else
        return ALL_VALUE;
    }

    public void setFilter(String filter) 
    {
      if (MANAGED_BY_VALUE.equals(filter)) 
      {
        this.managedBy = true;
      } 
      else if (ALL_VALUE.equals(filter))
      {
        this.managedBy = false;
      }
      else
      {
        // Values other than managed_by and all, null included, throw and keep the earlier choice.
        throw new IllegalArgumentException("unknown filter " + filter);
      }
    }

    /**
     * defaults to managed_by
     */
    public boolean isManagedBy()
    {
      return isManagedBy(true);
    }
    
    /**
     * The default applies only while nothing is cached, as the fallback value handed to
     * getPrefValue.
     */
    public boolean isManagedBy(boolean defaultValue)
    {
      if(this.managedBy == null)
      {
        String filter = getPrefValue(PARAM_NAME, defaultValue ? MANAGED_BY_VALUE : ALL_VALUE);
        this.managedBy = filter.equals(MANAGED_BY_VALUE);
      }
      
      return this.managedBy;
    }
  }

  
  public ListGroupsCommand(CommandParameters params)
  {
    super(params);
  }

  public CommandForward execute(ContextSet contextSet)throws Exception
  {
  	ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
    CSClientContext csCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
    CSClient csClient = csCtx.getCSClient();
    CSUser user = csClient.getCurrentUser();
    
    // Only a result of exactly 1 lets the listing go ahead; any other value adds an error naming
    // this class and returns before any query is built.
    int isAllowedOnContainerResult = isAllowedOnContainer(contextSet, null);
    
    if(isAllowedOnContainerResult != 1)
    {
      LOGGER.debug("UserListCommand is not allowed");
      errorCtx.addErrorMessage("cmd.cmd_execution_not_allowed.error.msg", 
                ListGroupsCommand.RESOURCE_BUNDLE_BASE, new Object[] {this.getClass().getName()});
      
      return CommandForward.ERROR;
    }
    
    LocaleContext localeCtx=(LocaleContext)contextSet.getContext(LocaleContext.class);

    // get pagination
    PaginationContext pageCtx = (PaginationContext)contextSet.getContext(PaginationContext.class);
    SortingContext sortCtx = (SortingContext)contextSet.getContext(SortingContext.class);
    
    // calculate how many rows to obtain, based on pagination context: 0-based first row and
    // elements count
    int offset = pageCtx.isShowAll() ? 0 : (pageCtx.getPageSize() * (pageCtx.getCurrentPage() - 1));
    int maxElements = pageCtx.isShowAll() ? -1: pageCtx.getPageSize();

    // context defining results
    GroupListContext groupListCtx = (GroupListContext)contextSet.getContext(GroupListContext.class);
    
    FilterContext filterContext = (FilterContext) contextSet.getContext(FilterContext.class);
    // Called with a false default, so with no filter parameter and no stored preference the list
    // shows all groups rather than only managed ones.
    boolean managedBy = filterContext.isManagedBy(false);
    
    //create the XML query
    CSGroupQuery descQuery = new CSGroupQuery(localeCtx.getLocale(), true);
    
    //sort it by description or name
    if(SORT_BY_DESCRIPTION.equals(sortCtx.getSortBy()))
      descQuery.addOrderBy("description", sortCtx.isSortAscending());
    else
      descQuery.addOrderBy("name", sortCtx.isSortAscending());
    
    // The query's order is chosen just above: only a sortBy equal to description orders by
    // description, and every other value, display_name included, orders by name, in the direction
    // the sorting context gives. The XML is built before the try block, so only the search itself
    // is covered by the CSException handler.
    String groupQuery = descQuery.getQueryXML( );
    
    if (LOGGER.isDebugEnabled())
      LOGGER.debug("List Groups Query:\n" + groupQuery );
    
    
  	try
    {
      CSPrincipalManager pMgr = csClient.getPrincipalManager();
  	
      CSIterator groupIter;
      // The same query, offset and limit drive both sources; only the managed_by filter switches
      // to the current user's administrable groups.
      if(!managedBy)
        groupIter = pMgr.searchGroups(0, groupQuery, offset, maxElements);
      else
        groupIter = user.getAdministrableGroups(groupQuery, offset, maxElements);
      
      groupListCtx.setIterator(groupIter);
      // The total comes from the iterator rather than from the page, so pagination sees the full
      // match count; it is narrowed to int before being passed on.
      pageAndSort((int)groupIter.getTotalSize(), contextSet);
    }
    catch(CSException cse)
    {
      errorCtx.addErrorMessage("group_list.error.msg", "com.melvaza.ui.teamsite.access", null);
      LOGGER.error("Error getting group list", cse);
      return Command.ERROR;
    }
    
    return Command.SUCCESS;
  }
  
  /**
   * @see AbstractCommand#getNeededContexts()
   */
  public CommandContextDescriptor[] getNeededContexts()
  {
    // Lists the contexts this command needs, including the nested FilterContext and the locale
    // used to build the query.
    return new CommandContextDescriptor[]{
                new CommandContextDescriptor(GroupListContext.class), 
                new CommandContextDescriptor(UserContext.class), 
                new CommandContextDescriptor(ErrorContext.class), 
                new CommandContextDescriptor(PaginationContext.class), 
                new CommandContextDescriptor(SortingContext.class), 
                new CommandContextDescriptor(CSClientContext.class), 
                new CommandContextDescriptor(FilterContext.class),
                new CommandContextDescriptor(LocaleContext.class)};
  }
}
