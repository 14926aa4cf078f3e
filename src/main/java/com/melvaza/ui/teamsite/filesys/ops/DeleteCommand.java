package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIllegalOpException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.PhantomNode;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;
import com.melvaza.ui.teamsite.util.ConfirmContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deletes the nodes in CSNodeContext. Nodes that cannot be deleted are filtered out first, then
 * permission is checked per node, with an optional confirmation prompt before deleting.
 */
public class DeleteCommand extends FileSystemCommand
{
  public static final CommandForward PROMPT_CONFIRM = new CommandForward("prompt_for_confirmation");
  public static final String OPERATION_ID = "iw.teamsite.execute_check.delete";
  private static final Log LOGGER = LogFactory.getLog(DeleteCommand.class);
    
  /**
   * Returning false leaves the permission check to execute, which calls doIsPermittedCheck itself
   * once the undeletable nodes have been filtered out.
   */
  public boolean doPermissionCheckOnExecute(ContextSet cs)
  {
    return false;
  }
  
  public Object getOperationType(ContextSet cs)
  {
    return getOperationType(CSNodeContext.class, cs);
  }
  
  /**
   * The task check comes first, so a disallowed task returns 2 for every kind. Kinds 1 and 4, and
   * kind 2 below its area, go on to the writability test. Kinds 9, 10 and 11 return 1 without it,
   * and unlisted kinds return 2.
   */
  public int isAllowed(ContextSet cs, CSNode target)
    throws CSException
  {
      
    if (!isAllowedOnTask(cs))
    {
      return AuthorizationManager.IS_NOT_ALLOWED;
    }
    
    switch (target.getKind())
    {
      case 1:
      case 4:
        // go on to the writable check
        break;
        
      case 2:
        if (target.getVPath().equals(target.getVPath().getArea())) {
            // the area itself cannot be deleted here
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        break;
        
      case 9:
        return AuthorizationManager.IS_ALLOWED;
        
      case 10:
      case 11:
        return AuthorizationManager.IS_ALLOWED;
        
      case 12:
        return AuthorizationManager.IS_NEVER_ALLOWED;
        
      // whatever it is that we dont know about at this point, no go
      default:
        return AuthorizationManager.IS_NOT_ALLOWED;
    }
    
    // check the actual node to see if it is writable
    return isWritable(target) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
  }
  
  public int isAllowedOnContainer(ContextSet cs, CSNode cnode)
    throws CSException
  {
    // The type test runs before getKind, so these node types return 2 without a kind lookup or an
    // authorization call.
    if (isNodeOfType(cnode, new Class[] { CSStore.class, CSRoot.class, CSStaging.class, CSEdition.class, CSSimpleFile.class, CSHole.class} ))
    {
      return AuthorizationManager.IS_NOT_ALLOWED;
    }
    
    int kind = -1;
    // A failing getKind returns 1, while an unknown kind that is read successfully ends at the
    // final return 2.
    try 
    {
        kind = cnode.getKind();
    } catch (CSException e)
    {
        LOGGER.error(e);
        //by default ,permit
        return AuthorizationManager.IS_ALLOWED;
    }
    
    AuthorizationManager authMgr = AuthorizationManager.instance();
    switch(kind)
    {
      // Kinds 2 and 10 need both the container permission and writability. The other listed kinds
      // need the permission alone.
      case 2:
      case 10:
        if (authMgr.isPermittedOnContainer("iw.teamsite.dummy.delete_files_and_folders", cs, cnode) == AuthorizationManager.IS_ALLOWED)
        {
            if (isWritable(cnode)){
                return AuthorizationManager.IS_ALLOWED;    
            }
        }
        break;
      case 16:
        if (authMgr.isPermittedOnContainer("iw.teamsite.dummy.delete_workarea", cs, cnode) == AuthorizationManager.IS_ALLOWED)
        {
          return AuthorizationManager.IS_ALLOWED;
        }
        break;
      
      case 9:
        if (authMgr.isPermittedOnContainer("iw.teamsite.dummy.delete_branch", cs, cnode) == AuthorizationManager.IS_ALLOWED)
        {
          return AuthorizationManager.IS_ALLOWED;
        }
        break;
      case 14:
        if (authMgr.isPermittedOnContainer("iw.teamsite.dummy.delete_edition", cs, cnode) == AuthorizationManager.IS_ALLOWED)
        {
          return AuthorizationManager.IS_ALLOWED;
        }
        break;   
    }    
    
    return AuthorizationManager.IS_NOT_ALLOWED;
    
  }
  
  public int isAllowedOnContainer(ContextSet cs, CSNode cnode, ListDescriptionContext ldc)
    throws CSException
  {
    // if the container doesn't have anything worth removing, then
    // no reason to allow the op
    if (!ldc.containsKind(new Class[] { CSBranch.class, CSEdition.class, CSWorkarea.class, CSFile.class} ))
    {
      return AuthorizationManager.IS_NOT_ALLOWED;
    }
    
    // root containers are always permitted
    if(cnode instanceof CSRoot) 
    {
        return AuthorizationManager.IS_ALLOWED;
    }
    
    // else punt...
    return isAllowedOnContainer(cs, cnode);
  }
  
  public CommandForward execute(ContextSet cs)
    throws Exception
  {
    ErrorContext ec = (ErrorContext) cs.getContext(ErrorContext.class);
    FilesysOpsContext foc = (FilesysOpsContext) cs.getContext(FilesysOpsContext.class);
    
    CSNodeContext csnc = (CSNodeContext) cs.getContext(CSNodeContext.class);
        
    //replace all null nodes with a phantom node for disappeared folders/files
    csnc.replaceNullNodesWithPhantoms();  
    
    CSNode[] targets = csnc.getNodes();
        
    // set the operation we are executing
    foc.setOperation(FilesysOpsContext.DELETE_OP);
    // An empty selection is reported only as an info message but still returns ERROR.
    if (targets.length == 0)
    {
      if (LOGGER.isDebugEnabled()) LOGGER.debug("no vpaths found.");
      ec.addInfoMessage("delete.no_vpath.error.msg", "com.melvaza.ui.teamsite.filesys", null);
      return Command.ERROR;
    }
    
    
    //-----------------------------------------------------------
    // Other error cases (for example, can't delete staging/placeholder)
    List remainingNodes = new ArrayList(targets.length);  
    // Each node gets at most one message here. Phantoms get an error, and holes, stores, staging,
    // placeholders and config branches get info messages. Only the remaining nodes are kept.
    for (int i=0;i<targets.length;i++){
        
        if (targets[i] instanceof PhantomNode){
            if (LOGGER.isDebugEnabled()) LOGGER.debug("Node not found.");

            ec.addErrorMessage("delete.file_not_found.error.msg", "com.melvaza.ui.teamsite.filesys", 
                    new Object[]{targets[i].getVPath()});
            
            continue;
            }
        if (targets[i] instanceof CSHole){
            ec.addInfoMessage("delete.cannot_delete_hole.error.msg","com.melvaza.ui.teamsite.filesys",
                     new Object[]{targets[i].getVPath().getName() });
        }
        else if (targets[i] instanceof CSStore){
            ec.addInfoMessage("delete.cannot_delete_store.error.msg","com.melvaza.ui.teamsite.filesys",
                     new Object[]{targets[i].getVPath().getName() });
        }
        else if (targets[i] instanceof CSStaging || targets[i] instanceof CSPlaceHolder){
            ec.addInfoMessage("delete.cannot_delete_placeholder_or_staging.error.msg","com.melvaza.ui.teamsite.filesys",
                         new Object[]{targets[i].getVPath().getName(),
                                      targets[i].getVPath().getBranch().getName()});
        }
        else if (targets[i] instanceof CSBranch && ConfigBranchUtils.isConfigBranch(targets[i].getVPath())){
            ec.addInfoMessage("delete.cannot_delete_config_branch.error.msg","com.melvaza.ui.teamsite.filesys", null);
        }
        else {
            remainingNodes.add(targets[i]);
        }
    }
        
    // stop only when all of the nodes are filtered out
    if (remainingNodes.size()==0){
        return CommandForward.ERROR;
    }
    
    //Rebuild the CSNode array with only the remaining nodes
    if (remainingNodes.size() != targets.length){
        targets = (CSNode[]) remainingNodes.toArray(new CSNode[remainingNodes.size()]);
        csnc.setNodes(targets);
    }
    //-----------------------------------------------------------
      
        
    // check for permissions
    IsPermittedCheckResults iresults = super.doIsPermittedCheck(cs, OPERATION_ID, csnc);
        if (iresults.getResult() == NOT_PERMITTED_ON_ANY)
        {
            ec.addErrorMessage("delete.multiple_permission_denied.error.msg", 
                    "com.melvaza.ui.teamsite.filesys", 
                    new Object[] { IsPermittedCheckResults.nodesToString(iresults.getUnauthorizedNodes())});
            return Command.ERROR;
        }
      
      // remember the source and destination path for widgets and redirects
      if (targets.length == 1)
      {
        foc.setSourceVPath(csnc.getVPaths()[0]);
        foc.setDestVPath(csnc.getVPaths()[0].getParentPath());
        
        if (targets[0] != null) {
            try
            {
                // A failing getKind leaves the kind at its previous value, and the operation still
                // goes on.
                foc.setKind(targets[0].getKind());
            }
            catch (CSException ignore)
            {
                LOGGER.warn("caught csexception while getting file kind: " + ignore.getMessage(), ignore);
            //log exceptions from file kind and continue
            }
        } 
      }
    // if a force_ui context was specified, always prompt,
    // regardless of what the contents of the confirm context is
    BooleanContext forceUIContext = (BooleanContext) cs.getContext(BooleanContext.class, "force_ui");
    // Both prompts return before anything is deleted. force_ui is tested first, so it wins over
    // the confirm flag.
    if (forceUIContext.isTrue())
    {
      return PROMPT_CONFIRM;
    }
    
    ConfirmContext cfc = (ConfirmContext) cs.getContext(ConfirmContext.class);

    if (cfc.isConfirm())
    {
      if (LOGGER.isDebugEnabled()) LOGGER.debug("confirm is true.");
      
      return PROMPT_CONFIRM;
    }
    
    // presumably we got a go
    targets = iresults.getAuthorizedNodes();
    CommandForward cf = doAction(csnc, targets, ec);
    
    if (cf == CommandForward.SUCCESS)
    {
      LOGGER.debug("successfull completed deletion of " + targets.length + " files.");
    }
    if(iresults.getUnauthorizedNodes().length > 0){
        ec.addInfoMessage("delete.permission_denied_on_some.error.msg",
                "com.melvaza.ui.teamsite.filesys", 
                new Object[] {IsPermittedCheckResults.nodesToString(iresults.getUnauthorizedNodes())});
    }           
    // Completed is set even when only info messages were added, although the forward below is then
    // ERROR.
    if (!ec.isError()) 
    {
      foc.setCompleted(true);
    }
    
    // any message, including information messages, is reported as an error forward
    return ec.hasMessages() ? Command.ERROR : Command.SUCCESS;
    
  }
  
  /**
   * Each target is deleted inside its own try, so a failing node is reported and the loop moves
   * on; an unknown node type is the only case that stops it. Not-found and authorization failures
   * add a message but leave the returned forward SUCCESS. A general CSException or an unknown type
   * makes it ERROR.
   */
  protected CommandForward doAction(CSNodeContext csnc, CSNode[] targets, ErrorContext ec)
  {
    CommandForward cf = null;
    
    // Perform the delete operation
    for (int i=0;i<targets.length;i++)
    {
      try
      {
        
        if (targets[i] instanceof CSFile)
        {
          CSFile file = (CSFile) targets[i];
          // unlock a locked file that has no revisions before deleting it
          if ((file.isLocked()) && (file.getRevisionNumber() ==0))  
          {
            file.unlock();
          }
          
          if (file instanceof CSSimpleFile) 
          {
            doActionSimpleFile((CSSimpleFile) file);
          }
          else if (file instanceof CSDir)
          {
            doActionDirectory((CSDir) file);
          }
          else
          {
            file.delete(); 
          }
        }
        else if (targets[i] instanceof CSWorkarea)
        {
          ((CSWorkarea) targets[i]).delete();
        }
        else if (targets[i] instanceof CSEdition)
        {
          // Error code 2019 becomes a per-node message and the loop continues. Any other code is
          // rethrown.
          try {
            ((CSEdition) targets[i]).delete(true);
          } catch (CSIllegalOpException ciloe) {
              // 2019: the last edition cannot be deleted
              if (ciloe.getErrorCode() == 2019) {
                  ec.addErrorMessage("delete.cannot_delete_last_edition.error.msg", "com.melvaza.ui.teamsite.filesys", 
                          new Object[] { targets[i].getVPath().getName(),
                          targets[i].getVPath().getBranch().getName()});
              } else {
                  throw ciloe;
              }
          }
        }
        else if (targets[i] instanceof CSBranch)
        {
          ((CSBranch) targets[i]).delete();
        }
        else   
        {
          if (LOGGER.isDebugEnabled()) LOGGER.debug("Node is of unknown type.");
          ec.addErrorMessage("common.unknown_type.error.msg", "com.melvaza.ui.teamsite.filesys", 
            new Object[] { targets[i].getVPath() });

          // record an explicit error result
          cf = CommandForward.ERROR;
          break;
        }
      }
      catch (CSObjectNotFoundException cse)
      {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("Node not found.");

        ec.addErrorMessage("delete.file_not_found.error.msg", "com.melvaza.ui.teamsite.filesys", 
          new Object[] { targets[i].getVPath().getName() });
      }
      // CSAuthorizationException needs to be separated since it is a subclass 
      // of CSException
      catch (CSAuthorizationException cse)
      {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("Authorization error.");

          ec.addErrorMessage("delete.permission_denied.error.msg", "com.melvaza.ui.teamsite.filesys", 
                  new Object[] { targets[i].getVPath().getName() });
      }
      // general csexception covers everything in addition to file not found
      // but put the more specific catches before the general exception catch
      catch (CSException cse)
      {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("General CSException error.");

        // record an explicit error result
        cf = CommandForward.ERROR;
        
        ec.addError("delete.cs.error.msg", "com.melvaza.ui.teamsite.filesys", 
          new Object[] { targets[i].getVPath().getName(), cse.getMessage() }, cse);
      }
      
    } // END for
    
    // if an explicit forward has not been specified, just forward as success
    return (cf != null)?(cf):(CommandForward.SUCCESS);
  }
 

    /**
     * Override point for simple files. At revision number 0, every extended attribute is first
     * rewritten under its own name with a null value, and a null or empty attribute array skips
     * that step. Files with revisions are deleted directly.
     */
    protected void doActionSimpleFile(CSSimpleFile file) throws CSException {
        //For a file without revisions, clear its extended attributes
        //before deleting the file.
        if ( file.getRevisionNumber() == 0L ) {
            CSExtendedAttribute[] attrs = file.getExtendedAttributes(null);
            if ((attrs != null) && (attrs.length > 0)) {
                //Set all of the attributes for this file to null.
                CSExtendedAttribute[] nullAttrs = new CSExtendedAttribute[attrs.length];
                for (int j = 0; j < attrs.length; j++) {
                    nullAttrs[j] = new CSExtendedAttribute(attrs[j].getName(), null);
                }
                file.setExtendedAttributes(nullAttrs);
            }
        }
        
        file.delete();
    }

    /**
     * Override point for directories. This version only deletes.
     */
    protected void doActionDirectory(CSDir directory) throws CSException {
        directory.delete();
    }
    
    /**
     * These are the contexts execute reads. force_ui names the BooleanContext that is tested
     * before ConfirmContext.
     */
    public CommandContextDescriptor[] getNeededContexts()
  {
    return new CommandContextDescriptor[]
    {
      // remember the confirm bean
      new CommandContextDescriptor(ConfirmContext.class),
      
      // remember whether to force User Interaction
      new CommandContextDescriptor(BooleanContext.class, "force_ui"),
      
      // this is remembered to provide a list of nodes to attempt to delete
      new CommandContextDescriptor(CSNodeContext.class),
      
      // this will be filled out for this operation
      new CommandContextDescriptor(FilesysOpsContext.class)
    };
  }
}
