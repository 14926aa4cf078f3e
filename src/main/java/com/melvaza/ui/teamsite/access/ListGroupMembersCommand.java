/*
 * Builds the member listing for one group. The constructor reads two boolean request flags, and
 * execute fills the list contexts from the group held in GroupContext, stores the total count for
 * pagination and records the group in the path context. With the managers flag set, only the
 * group's administrators are listed. Otherwise the nested FilterContext chooses between two views:
 * a collapsed view filled from separate subgroup and user iterators, and an expanded view built by
 * ExpandedGroupListContext. A CSException while reading the group becomes an error message and the
 * error forward.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.config.UIPreferenceContextBase;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListGroupMembersCommand extends AbstractPrincipalListCommand
{
  private static final Log LOGGER = LogFactory.getLog(ListGroupMembersCommand.class);
  
  //command parameters
  public static final String MEMBERS_PARAM = "members";
  public static final String MANAGERS_PARAM = "managers";
  
  /**
   * Both flags come from Boolean.valueOf, so each is true only when its parameter equals "true",
   * ignoring case; a missing parameter gives false.
   */
  protected final boolean members;
  protected final boolean managers;
  
  /**
   * represents current view filter that the user selected (expanded/collapsed)
   */
  public static class FilterContext extends UIPreferenceContextBase 
  {
    public static final String PARAM_NAME = "filter";
    public static final String EXPANDED_VALUE = "expanded";
    public static final String COLLAPSED_VALUE = "collapsed";
    
    /**
     * Cached view choice, null until setFilter or the first isExpanded call resolves it; after
     * that the stored preference is not read again.
     */
    private Boolean expanded = null;
    
    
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
      if(isExpanded())
        return EXPANDED_VALUE;
      else
        return COLLAPSED_VALUE;
    }

    public void setFilter(String filter) 
    {
      if (EXPANDED_VALUE.equals(filter)) 
      {
        this.expanded = true;
      } 
      else if (COLLAPSED_VALUE.equals(filter))
      {
        this.expanded = false;
      }
      else
      {
        // Any value other than the two constants, null included, is rejected, and the cached
        // choice stays as it was.
        throw new IllegalArgumentException("unknown filter " + filter);
      }
    }

    /**
     * defaults to expanded
     */
    public boolean isExpanded()
    {
      return isExpanded(true);
    }
    
    /**
     * The default matters only on the first call, while nothing is cached: it is the fallback
     * handed to getPrefValue. The result is then fixed for later calls, whatever default they
     * pass.
     */
    public boolean isExpanded(boolean defaultValue)
    {
      if(this.expanded == null)
      {
        String filter = getPrefValue(PARAM_NAME, defaultValue ? EXPANDED_VALUE : COLLAPSED_VALUE);
        this.expanded = filter.equals(EXPANDED_VALUE);
      }
      
      return this.expanded;
    }
    
    /**
     * return true if the collapsed group list is displayed
     * default is to expanded members
     */
    public boolean isCollapsed()
    {
      return !isExpanded();
    }
  }
  
  
  public ListGroupMembersCommand(CommandParameters params)
  {
    super(params);
    this.members = Boolean.valueOf(params.getParameter(MEMBERS_PARAM));
    this.managers = Boolean.valueOf(params.getParameter(MANAGERS_PARAM));
  }

  /**
   * @see AbstractCommand#execute(ContextSet)
   */
  public CommandForward execute(ContextSet contextSet)throws Exception
  {
    //get needed contexts
    ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
    CSClientContext csCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
    csCtx.getCSClient();
    UserListContext userListCtx = (UserListContext)contextSet.getContext(UserListContext.class);
    GroupListContext glCtx = (GroupListContext)contextSet.getContext(GroupListContext.class);
    ExpandedGroupListContext eglCtx = (ExpandedGroupListContext)contextSet.getContext(ExpandedGroupListContext.class);
    GroupContext gCtx = (GroupContext)contextSet.getContext(GroupContext.class);
    GroupPathContext groupPathCtx = (GroupPathContext)contextSet.getContext(GroupPathContext.class);
    FilterContext filterContext = (FilterContext) contextSet.getContext(FilterContext.class);
    // Order matters here. This call resolves and caches the choice with a collapsed default, so
    // isCollapsed on the next line reads that cached value and is always its opposite. For
    // example, with no filter parameter and no stored preference, expanded becomes false and
    // collapsed true, so exactly one of the two branches below runs.
    boolean expanded = filterContext.isExpanded(false);
    boolean collapsed = filterContext.isCollapsed();
    //pagination context so we can give a slice of the data
    PaginationContext pageCtx = (PaginationContext)contextSet.getContext(PaginationContext.class);
    SortingContext sortCtx = (SortingContext) contextSet.getContext(SortingContext.class);
    
    //get page size
    int offset = (pageCtx.getPageSize() * (pageCtx.getCurrentPage() - 1));
    int maxElements = pageCtx.getPageSize();
    
    try
    {
      CSGroup group = gCtx.getGroup();
      int totalMembers = 0;

      // With the managers flag, only administrators are counted and listed, and the filter view is
      // ignored.
      if(!managers)
      {
      //get the iterators
        if(collapsed)
        {
          // The total is the sum of the two iterators' reported sizes; for example, 3 subgroups
          // and 12 users give 15 items for pagination.
          glCtx.setIterator(group.getGroups(false));
          totalMembers += glCtx.getIterator().getTotalSize();
          userListCtx.setIterator(group.getUsers(false));
          totalMembers += userListCtx.getIterator().getTotalSize();
        }
          
        if(expanded )
        {
          // Sorting is set up before the group is added, and the count comes from the expanded
          // member collection rather than from an iterator.
          eglCtx.initSorting(sortCtx);
          eglCtx.addGroup(group);
          totalMembers += eglCtx.getMembers().size(); 
        }
      }
      else 
      {
        userListCtx.setIterator(group.getAdministrators());
        totalMembers += userListCtx.getIterator().getTotalSize();
      }
      
      //set total members for pagination
      pageCtx.setTotalItems(totalMembers);
      
      //add the group to the path context
      groupPathCtx.addGPath(group);
    }
    catch(CSException cse)
    {
      // Only CSException is caught here; other exceptions leave execute through its throws clause.
      errorCtx.addErrorMessage("list_group_members_error.msg", "com.melvaza.ui.teamsite.access", null);
      LOGGER.error("Error getting group members", cse);
      return Command.ERROR;
    }
    
    return Command.SUCCESS;
  }
  
  /**
   * @see AbstractCommand#getNeededContexts()
   */
  public CommandContextDescriptor[] getNeededContexts()
  {
    // Lists each context that execute fetches from the context set, including this class's nested
    // FilterContext.
    return new CommandContextDescriptor[]{
                new CommandContextDescriptor(GroupPathContext.class), 
                new CommandContextDescriptor(GroupContext.class), 
                new CommandContextDescriptor(GroupListContext.class), 
                new CommandContextDescriptor(ExpandedGroupListContext.class),
                new CommandContextDescriptor(UserListContext.class), 
                new CommandContextDescriptor(PaginationContext.class), 
                new CommandContextDescriptor(SortingContext.class), 
                new CommandContextDescriptor(ErrorContext.class),
                new CommandContextDescriptor(CSClientContext.class), 
                new CommandContextDescriptor(FilterContext.class)};
  }
}
