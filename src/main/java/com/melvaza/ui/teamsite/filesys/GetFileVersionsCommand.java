package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;

/**
 * Command implementation to list the revision history of a file.
 * 
 */
public class GetFileVersionsCommand extends AbstractNodeListCommand {
  /** The context ID used to save a non-crud context for the current revision  */
  public static final String CURRENT_REVISION_PREFIX = "current_revision";

  /** Operation ID used for the view-history permission check. */
  public static final String OPERATION_ID = "iw.teamsite.execute_check.view_history";

  /**
   * Compares Versions (in this case CSFiles) in an ascending order by revision number.
   */
  public static class VersionNumberComparator extends CSNodeSorting.CSNodeComparator {

    public static final String ID = "version_number";

    @Override
    public int compare(CSNode n1, CSNode n2)
        throws CSException {

      CSFile f1 = (CSFile) n1;
      CSFile f2 = (CSFile) n2;

      // Revision numbers are compared as numbers, so 9 sorts before 10.
      return new Long(f1.getRevisionNumber()).compareTo(new Long(f2.getRevisionNumber()));
    }
  }


  /**
   * Compares Versions (in this case CSFiles) in an ascending order by revision string
   */
  public static class VersionStringComparator extends CSNodeSorting.CSNodeComparator {

    public static final String ID = "version_string";

    @Override
    public int compare(CSNode n1, CSNode n2)
        throws CSException {

      CSFile f1 = (CSFile) n1;
      CSFile f2 = (CSFile) n2;

      // This is a plain String comparison, so "10" sorts before "9".
      return f1.getRevisionString().compareTo(f2.getRevisionString());
    }
  }


  static {
    CSNodeSorting.ALL_COMPARATORS.put(VersionNumberComparator.ID, new VersionNumberComparator());
    CSNodeSorting.ALL_COMPARATORS.put(VersionStringComparator.ID, new VersionStringComparator());
  }


  /**
   * Creates new command.
   *
   * @param params Parameters passed to the command from the XML definition.
   */
  public GetFileVersionsCommand(CommandParameters params) {
    super(params);
  }


  /**
   * Returns the operation type for the current node context.
   *
   * @param contextSet The ContextSet the command is running under
   * @return the operation type.
   */
  public Object getOperationType(ContextSet contextSet) {
    return getOperationType(CurrentNodeContext.class, contextSet);
  }


  /**
   * The regular permission check is skipped; execute performs its own check
   * with OPERATION_ID.
   * 
   */
  public boolean doPermissionCheckOnExecute(ContextSet contextSet) {
    return false;
  }

  
  /**
   * Checks if the command is allowed for the passed node.<br>
   * Returns unknown (3) if node is a {@linkplain CSDir} because it does
   * not support the concept of versions.<br>
   * Also returns unknown (3) if the node is not an instance of {@linkplain CSFile}.
   * 
   * @param contextSet The context set associated to the command execution
   * @param node       The node for which the command is tested against
   * @return           The result of the test.
   */
  public int isAllowed(ContextSet contextSet, CSNode node) throws CSException {
    
    // Returns 3 for directories and non-files. Holes are judged by their previous kind, and other
    // files by readability.
    if (! (node instanceof CSFile) || (node instanceof CSDir)) {
      return AuthorizationManager.IS_NEVER_ALLOWED;
    }

    if (node instanceof CSHole) {
      return ((CSHole) node).getPreviousKind() != 2 ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    } else {
      return node.isReadable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }
  }
  
  
  public int isAllowedOnContainer(ContextSet contextSet
                              ,   CSNode node)  throws CSException {
   return node.isReadable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
  }

  public int isAllowedOnContainer(ContextSet contextSet
                              ,   CSNode node
                              ,   ListDescriptionContext listDescCtx)
                                  throws CSException {
   // Returns 2 when the list being described holds no files, without checking the node.
   if (! listDescCtx.containsKind(CSFile.class)) {
     return AuthorizationManager.IS_NOT_ALLOWED;
   }

   return isAllowedOnContainer(contextSet, node);
  }
  
  
  /**
   * {@inheritDoc}
   */
  protected CSNode getNodeToList(ContextSet contextSet) throws CSException {
    CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
    ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);

    CSVPath[] paths = cnCtx.getVPaths();

    if (paths.length == 0) {
      errorCtx.addErrorMessage("file_versions.no_vpath.error.msg",
                               "com.melvaza.ui.teamsite.filesys",
                               null );
      return null;
    }

    if (paths.length > 1) {
      // With several paths only an info message is added, and the first path is used.
      errorCtx.addInfoMessage("file_versions.too_many_vpaths.error.msg",
                              "com.melvaza.ui.teamsite.filesys",
                              new Object[]{paths[0].getName()});
    }

    CSNode node = cnCtx.getCurrentNode();
    if (node == null) {
      errorCtx.addErrorMessage("common.file_not_found.error.msg",
                               "com.melvaza.ui.teamsite.filesys",
                               new Object[]{paths[0].getName()} );
      return null;
    }

    // Verify this is a CSFile and not a CSDir
    if (!(node instanceof CSFile) || (node instanceof CSDir)) {
      errorCtx.addErrorMessage("file_versions.unsupported_on_node.error.msg",
          "com.melvaza.ui.teamsite.filesys",
          new Object[]{node.getVPath().getName()});
      return null;
    } 

    return node;
  }


  /**
   * Executes the command's business logic.
   *
   * @param contextSet The local context set.
   * @return {@linkplain CommandForward}
   * @throws java.lang.Exception
   */
  public CommandForward execute(ContextSet contextSet)
      throws Exception {
    ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);

    CSFile file = (CSFile) getNodeToList(contextSet);
    if (file == null) {
      return CommandForward.ERROR;
    }

    // Perform the SDK permission check based OPERATION_ID against the CurrentNodeContext
    CurrentNodeContext nodeCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
    // This check stands in for the regular one that doPermissionCheckOnExecute turns off.
    if (doIsPermittedCheck(contextSet, OPERATION_ID, nodeCtx, errorCtx)
        != Command.SUCCESS) {
      errorCtx.addErrorMessage("file_versions.permission_denied.error.msg",
                               "com.melvaza.ui.teamsite.filesys",
                               new Object[]{file.getVPath().toString()});
      return CommandForward.ERROR;
    }

    // We'll allow people to see revisions of deleted files but not others
    if (file.getKind() != 3 && !file.isReadable()) {

      errorCtx.addErrorMessage("common.not_readable.error.msg",
                               "com.melvaza.ui.teamsite.filesys",
                               new Object[]{file.getName()});
      return CommandForward.ERROR;
    }

    CSFile[] revisions = null;
    try {
      // Integer.MAX_VALUE requests the whole history.
      revisions = file.getFileRevisionHistory(Integer.MAX_VALUE);
    }
    catch (CSException cse) {
      // The exception message itself is passed as the message key.
      errorCtx.addError(cse.getMessage(), cse);
      return CommandForward.ERROR;
    }

    FileContext currentRevision = (FileContext)
                                  contextSet.getContext(FileContext.class, "current_revision");
    // The first history entry is saved before pagination, so it does not depend on which page is
    // shown.
    currentRevision.setFiles(new CSFile[]{revisions[0]});

    PaginationContext pageCtx = (PaginationContext) contextSet.getContext(PaginationContext.class);
    // A null sorting context is passed, so only pagination is initialised.
    initContexts(pageCtx, null);
    if (usePagination()) {
      revisions = (CSFile[])pageCtx.paginate(revisions);
    }
    FileContext revisionList = (FileContext) contextSet.getContext(FileContext.class, "fs_list");
    revisionList.setFiles(revisions);

    return CommandForward.SUCCESS;
  }


  /**
   * {@inheritDoc}
   */
  public CommandContextDescriptor[] getNeededContexts() {

    return new CommandContextDescriptor[]{
           new CommandContextDescriptor(CurrentNodeContext.class),
           new CommandContextDescriptor(FileContext.class, "fs_list"),
           new CommandContextDescriptor(FileContext.class, CURRENT_REVISION_PREFIX),
           new CommandContextDescriptor(PaginationContext.class)};
  }
}
