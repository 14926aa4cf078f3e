/*
 * Lists the editions of a branch into the node context named "fs_list". execute defaults the sort
 * to publish date descending when none is set, maps the current node to its branch's edition
 * placeholder with getNodeToList and writes it back to CurrentNodeContext. It then fetches the
 * editions, pages and sorts them, and stores the result. The static block adds the publish-date
 * comparator to the shared CSNodeSorting.ALL_COMPARATORS map so the "publish_date" sort id has a
 * comparator. SDK failures are added to ErrorContext and end in ERROR.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

/**
 * Command implementation to list the editions of a branch.
 * 
 */
public class GetEditionsCommand extends AbstractNodeListCommand {

  //---------------------------------------------------------------------------------------------
  public static class PublishDateComparator extends CSNodeSorting.CSNodeComparator {

    public static final String ID = "publish_date";

    /**
     * Both nodes are cast to CSEdition, so comparing any other node kind throws
     * ClassCastException; the natural order is oldest publish date first.
     */
    public int compare(CSNode n1, CSNode n2) throws CSException {
       CSEdition e1 = (CSEdition) n1;
       CSEdition e2 = (CSEdition) n2;
       return e1.getPublishDate().compareTo(e2.getPublishDate());
    }
  }

  //---------------------------------------------------------------------------------------------
  public static class Context implements com.melvaza.ui.base.context.Context{
  
    public static final String SHOW_RECENT_PARAM = "showRecent";
  
    private boolean showRecent = false;
    
    public boolean doBeanInitialize() {
      return true;
    }

    public void create(String id, ScopeAccess scope) throws ContextValidationException {
      
    }

    public void setShowRecent(boolean b) {
      this.showRecent = b;
    }

    public boolean isShowRecent() {
      return this.showRecent;
    }
  }
  
  //---------------------------------------------------------------------------------------------
  static {
    // Runs once when the class loads; Map.put replaces any comparator already stored under
    // "publish_date".
    CSNodeSorting.ALL_COMPARATORS.put(PublishDateComparator.ID, new PublishDateComparator());
  }


  //---------------------------------------------------------------------------------------------
  public GetEditionsCommand(CommandParameters params) {
    super(params);
  }

  //---------------------------------------------------------------------------------------------
  public int isAllowedOnContainer(ContextSet contextSet, CSNode node) {
    // Permitted on any container, whatever its type or permissions.
    return AuthorizationManager.IS_ALLOWED;
  }

  
  //---------------------------------------------------------------------------------------------
  public CSNode getNodeToList(CSNode node) throws CSException {
  

    if (node == null) {
      return null;
    }

    // A placeholder is first turned into its owning branch, so passing an edition placeholder
    // again gives that same branch's placeholder.
    if (node instanceof CSPlaceHolder) {
      node = ((CSPlaceHolder) node).getBranch();
    }

    // Any node that is still not a branch after that step, such as a file or directory, yields
    // null.
    return ((node instanceof CSBranch)) ? ((CSBranch) node).getEditionPlaceHolder() : null;
  }
  
  
  //---------------------------------------------------------------------------------------------
  public CSNode getNodeToList(ContextSet contextSet) {
  
    CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
    
    try{
    
      CSNode node = getNodeToList(cnCtx.getCurrentNode());
      // Only a resolved node replaces the current node; on null or a swallowed CSException the
      // context keeps its old node.
      if (node != null) {
        cnCtx.setCurrentNode(node);
      }
      
      return node;
      
    }  catch (CSException ignore){
      //ignore;
    }
    return null;

  }
  

  //---------------------------------------------------------------------------------------------
  public CommandForward execute(ContextSet contextSet) {


    ErrorContext     errorCtx = (ErrorContext)     contextSet.getContext(ErrorContext.class);
    CSNodeContext    listCtx  = (CSNodeContext)    contextSet.getContext(CSNodeContext.class, "fs_list");
    PaginationContext pageCtx = (PaginationContext)contextSet.getContext(PaginationContext.class);
    SortingContext    sortCtx = (SortingContext)   contextSet.getContext(SortingContext.class);

    // The default applies only when no sort was chosen, giving newest publish date first.
    if (sortCtx.getSortBy() == null) {

      sortCtx.setSortBy(PublishDateComparator.ID);
      sortCtx.setSortOrder("desc");
    }
    initContexts(pageCtx, sortCtx);

    // No limit is passed to the SDK, so every edition is fetched; paging happens afterwards in
    // memory.
    int numEditions = Integer.MAX_VALUE;

    CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
    CSPlaceHolder currentNode = null;
    try {
      // getNodeToList returns either null or an edition placeholder, so this cast holds for every
      // non-null result.
      currentNode = (CSPlaceHolder) getNodeToList(cnCtx.getCurrentNode());
    } catch (CSException cse) {
      // The list is emptied before the error is reported, so the view shows no nodes left over
      // from an earlier request.
      listCtx.setNodes(new CSEdition[0]);
      errorCtx.addError("list_nodes.cs.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {cnCtx.getCurrentNode().getVPath()}, cse);
      return Command.ERROR;
    }
    if (currentNode != null) {
      cnCtx.setCurrentNode(currentNode);
    }

    // Null means the current node was neither a branch nor a placeholder.
    if (currentNode == null) {
      // notify the user that the current node is invalid
      listCtx.setNodes(new CSEdition[0]);
      return handleInvalidVPathError(contextSet);
    }

    CSEdition[] result = null;
    
    try {
      
      // An unreadable placeholder gives an empty list and an info message but still goes on to
      // SUCCESS.
      if (currentNode.isReadable()) {
        result = currentNode.getBranch().getEditions(false, true, numEditions);
      } else {
        result = new CSEdition[0];
        errorCtx.addInfoMessage("common.not_readable.error.msg",
                                "com.melvaza.ui.teamsite.filesys",
                                new Object[] { currentNode.getVPath() });
      }
      
    } catch (CSException cse) {
      errorCtx.addError("list_nodes.cs.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {currentNode.getVPath()}, cse);
      return Command.ERROR;
    }


    // Sorting and paging work on the full edition array fetched above.
    result = (CSEdition[]) pageAndSort(result, contextSet);
    listCtx.setNodes(result);

    return CommandForward.SUCCESS;
  }

  //---------------------------------------------------------------------------------------------
  public CommandContextDescriptor[] getNeededContexts() {
    // The list is declared under the "fs_list" id, the same id execute uses to store the results.
    return new CommandContextDescriptor[] {
           new CommandContextDescriptor(CurrentNodeContext.class),
           new CommandContextDescriptor(SortingContext.class),
           new CommandContextDescriptor(PaginationContext.class),
           new CommandContextDescriptor(CSNodeContext.class, "fs_list")
           };
  }
}
