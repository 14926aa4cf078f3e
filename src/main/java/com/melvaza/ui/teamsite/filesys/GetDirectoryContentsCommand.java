package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSortKey;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.ListviewTag;
import com.melvaza.ui.base.widget.config.UIElement;
import com.melvaza.ui.teamsite.filesys.context.DirectoryContentsFilterContext;
import com.melvaza.ui.teamsite.filesys.query.FSQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command implementation to retrieve the contents of a directory or area.
 * 
 */
public class GetDirectoryContentsCommand extends AbstractDirectoryListCommand {

  private static final Log LOGGER = LogFactory.getLog(GetDirectoryContentsCommand.class);

  /**
   * Command parameter; when "true", holes are listed.
   */
  public static final String SHOW_HOLES_PARAM = "show.holes";

  /**
   * Command parameter; when "true", modified holes of the listed kinds are included.
   */
  public static final String SHOW_MODIFIED_HOLES_PARAM = "show.modified.holes";

  /**
   * Command parameter; when "true", directories are listed.
   */
  public static final String SHOW_DIRS_PARAM = "show.dirs";

  /**
   * Command parameter; when "true", simple files are listed.
   */
  public static final String SHOW_SIMPLEFILES_PARAM = "show.simplefiles";

  /**
   * Command parameter; when "true", symlinks are listed.
   */
  public static final String SHOW_SYMLINKS_PARAM = "show.symlinks";

  /**
   * Represents the Teamsite filter kind mask.
   */
  protected final int fileTypesMask;

  /**
   * Creates a new instance.
   * 
   * @param params Command parameters that select which kinds of nodes are listed.
   */
  public GetDirectoryContentsCommand(CommandParameters params) {
    super(params);
    
    int mask = 0;
    String value = params.getParameter(SHOW_HOLES_PARAM);
    boolean showAllHoles = Boolean.valueOf(value);
    
    if (showAllHoles) {
        // Each flag is read with Boolean.valueOf, so a missing parameter or any value other than
        // "true" (case ignored) leaves its bits unset. Holes are added here regardless of which
        // kinds are listed.
        mask |= 0x10;
    }
    
    value = params.getParameter(SHOW_MODIFIED_HOLES_PARAM);
    // The modified-holes flag adds nothing by itself. It only extends each kind that is switched
    // on below.
    boolean showModifiedHoles = Boolean.valueOf(value);
    
    value = params.getParameter(SHOW_SIMPLEFILES_PARAM);
    if (Boolean.valueOf(value))
    {
      mask |= 4;
      
      if (showModifiedHoles) {
        // With simple files and modified holes on, mask becomes 0x4 | 0x60 = 0x64.
        mask |= 0x60;
      }
    }
    
    value = params.getParameter(SHOW_SYMLINKS_PARAM);
    if (Boolean.valueOf(value))
    {
      mask |= 8;
      
      if (showModifiedHoles) {
        mask |= 0x120;
      }
    }
    
    value = params.getParameter(SHOW_DIRS_PARAM);
    if (Boolean.valueOf(value))
    {
      mask |= 1;
      
      if (showModifiedHoles) {
        // With all four flags true and modified holes on, the bits add up to 0x1FD, which the
        // debug line logs as 509.
        mask |= 0xa0;
      }
    }
    
    fileTypesMask = mask;
    if(LOGGER.isDebugEnabled()){
        LOGGER.debug("mask = " + fileTypesMask);
      }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int isAllowedOnContainer(ContextSet contextSet, CSNode node) {
    // Returns 1 for a directory or an area and 2 for any other node.
    return isNodeOfType(node, new Class[]{CSDir.class,
                                          CSArea.class}) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getDefaultSortID() {
    return "name";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected CSFile[] getFiles(CSNode node, ContextSet contextSet) throws CSException {

    // regular dir-listing
    return getFiles((CSDir) node,
                    (SortingContext) contextSet.getContext(SortingContext.class),
                    (PaginationContext) contextSet.getContext(PaginationContext.class),
                    contextSet);
  }

  /**
   * Gets the current directory contents as set of {@link CSFile} objects. The returned objects
   * have specific attributes as determined in the configuration file
   *
   * @param dir Directory in which to perform the search.
   * @param sortCtx {@link SortingContext} used for sorting the list.
   * @param pageCtx {@link PaginationContext} used for paginating the list.
   * @param contextSet {@link ContextSet} with other contexts as required.
   * @return Returns a sorted (and paginated) CSFile[] or empty array if none found.
   * @throws CSException If internal errors occur executing the search.
   */
  protected CSFile[] getFiles(
                              CSDir dir,
                              SortingContext sortCtx,
                              PaginationContext pageCtx,
                              ContextSet contextSet) throws CSException {

    CSIterator iterator = getFilesIterator(dir, sortCtx, pageCtx, contextSet);
    // This is only a capacity hint. When the iterator is paged, it can be larger than the number
    // of rows actually read.
    List files = new ArrayList((int) iterator.getTotalSize());

    while (iterator.hasNext()) {
      files.add(iterator.next());
    }

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("getFiles() l.size()="+files.size());
    }

    return (CSFile[]) files.toArray(new CSFile[files.size()]);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected CSIterator getFilesIterator(CSNode container, ContextSet contextSet) throws
     CSException {

    CSNode node = container;

    if (node instanceof CSArea) {
      // An area is listed through its root directory so that the cast to CSDir below holds.
      node = ((CSArea)node).getRootDir();
    }  

    return getFilesIterator(
            (CSDir) node,
            (SortingContext) contextSet.getContext(SortingContext.class),
            (PaginationContext) contextSet.getContext(PaginationContext.class),
            contextSet);
  }

  
  /**
   * Gets the current directory contents as {@link CSNode} objects. The returned objects
   * have specific attributes as determined in the configuration file
   *
   * @param dir Directory in which to perform the search
   * @param sortCtx {@link SortingContext} used for sorting the list
   * @param pageCtx {@link PaginationContext} used for paginating the list
   * @param contextSet {@link ContextSet} with other contexts as required
   * @return Returns a {@link CSIterator} result to take from.
   * @throws CSException If programming error calling SDK, or SDK cannot perform search.
   */
  protected CSIterator getFilesIterator(
                                        CSDir dir,
                                        SortingContext sortCtx,
                                        PaginationContext pageCtx,
                                        ContextSet contextSet) throws CSException {

    int offset = getOffset(pageCtx);
    int pageSize = getPageSize(pageCtx);

    DirectoryContentsFilterContext filterCtx
       = (DirectoryContentsFilterContext) contextSet.getContext(DirectoryContentsFilterContext.class);

    String filter = filterCtx.getFilterRegex();
    int filterMask = filterCtx.getFilterKindMask();

    // The filter only applies to kinds this command lists. For example, a filter mask of 0x5 with
    // a type mask of 0x4 gives 0x4.
    filterMask &= fileTypesMask;

    if (filterMask == 0) {
      // When no filtered kind is listed, the regex is dropped so that it cannot narrow the
      // listing.
      filter = null;
    }

    // let's set the UIElement ID, if we have one for paginationcontext will default total pages
    // correctly
    Object listView = null;
    // The list-view config is used in list-view mode, otherwise the paged-list config. Either one
    // is applied to both paging and sorting.
    if (this.listView) {
      listView = this.getListView();
    }else {
      listView = this.getPagedListConfig();
    }
    
    if (listView != null) {
      pageCtx.useUIElement((UIElement) listView);
      sortCtx.useUIElement((UIElement) listView);
    }

    LocaleContext localeCtx = (LocaleContext) contextSet.getContext(LocaleContext.class, null);
    FSQuery query = new FSQuery(localeCtx.getLocale());
    CSSortKey[] sortKeys = null;
    //If e.g customColumns are not found in the config 
    //SortType could be na, hence default it to html and sortby to name and sortorder to asc
    if(GetPagedListColumn.getColumnType(sortCtx.getSortBy(), contextSet, (ListviewTag) listView) != null)
    {
      query.setSortType(GetPagedListColumn.getColumnType(sortCtx.getSortBy(), contextSet,
          (ListviewTag) listView));
    }
    else
    {
      // This writes back into the shared sorting context, so later readers see name/asc instead of
      // the unusable column.
      query.setSortType("html");
      sortCtx.setSortOrder("asc");
      sortCtx.setSortBy("name");
    }
    

    if (listView != null) {
      query.addCustomColumnNames((ListviewTag) listView, contextSet);
      // Sort keys stay null when no view config exists.
      sortKeys = CSNodeSorting.generateSortKey((ListviewTag) listView, contextSet);
      query.addPermissionAttributes((ListviewTag) listView, contextSet);
    }
    // This must run after the fallback above so that a reset order of "asc" reaches the query.
    query.setSortOrder(sortCtx.getSortOrder());

    CSIterator results = null;
    results = query.executeQuery(dir, fileTypesMask, sortKeys, filterMask, filter, offset, pageSize);

    // need total pageCtx here
    pageCtx.setTotalItems((int) results.getTotalSize());
    
    // requested page is past the end of the results: move back and list again
    if (! results.hasNext() && results.getTotalSize() != 0 && ! this.listView) {
      assert offset != 0;
      // Rounded up to the last page, so 25 items at 10 per page gives page 3. The recursion stops
      // once the chosen page returns rows. It is skipped in list-view mode.
      pageCtx.setCurrentPage((int) ((results.getTotalSize() + pageSize - 1) / pageSize));
      if (LOGGER.isDebugEnabled()){
        LOGGER.debug("rerunning list on page " + pageCtx.getCurrentPage());
      }
      return getFilesIterator(dir, sortCtx, pageCtx, contextSet);
    }

    return results;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CommandContextDescriptor[] getNeededContexts() {
    return CommandManager.concatenate(super.getNeededContexts(),
      new CommandContextDescriptor[] {
        new CommandContextDescriptor(DirectoryContentsFilterContext.class)});
  }
}
