/*
 * Moves the selected files by plugging a move into the shared copy/move flow. execute first runs a
 * permission check on every source node and, when only some pass, narrows the source context to
 * the permitted ones. It then runs the base execute, which validates the destination and calls
 * doAction for each file. A base SUCCESS is turned into ERROR with an info message when any nodes
 * were filtered out.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;

public class MoveFileCommand extends MoveCopyFileCommandBase
{
    public static final String OPERATION_ID = "iw.teamsite.execute_check.move";
 
   /* Access: PUBLIC */
   public MoveFileCommand()
   {
   }

   /* Definition in base: MoveCopyFileCommandBase */
   protected int getOperation()
   {
      // The base execute stores this value in FilesysOpsContext through setOperation before
      // anything else runs.
      return FilesysOpsContext.MOVE_OP;
   }

   /* (non-Javadoc)
    * @see com.melvaza.ui.teamsite.filesys.ops.MoveCopyFileCommandBase#getOperationType(ContextSet)
    */
   public Object getOperationType(ContextSet contextSet)
   {
      return getOperationType(CSNodeContext.class, contextSet);
   }

   /* Definition in base: MoveCopyFileCommandBase */
   protected int isAllowed(CSFile src) throws CSException
   {
      // Permission depends only on the source being writable; the base isAllowed reaches this only
      // after its kind, task and area-type checks pass.
      return (src.isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED);
   }

   
   /**
    * Permission for this command is checked inside execute through doIsPermittedCheck instead.
    */
   public boolean doPermissionCheckOnExecute(ContextSet contextSet) {
       return false;
   }
   
   /* (non-Javadoc)
    * @see com.melvaza.ui.teamsite.filesys.ops.MoveCopyFileCommandBase#doAction(com.melvaza.cssdk.filesys.CSFile, com.melvaza.cssdk.filesys.CSVPath, boolean, com.melvaza.ui.base.context.ContextSet)
    */
   protected void doAction(final CSFile src, final CSVPath dst, final boolean overwrite, final ContextSet ctx)
           throws CSException
   {
      if(FileSystemConstants.LOGGER.isDebugEnabled())
      {
         FileSystemConstants.LOGGER.debug("moving " + src.getVPath() + " to " + dst.getAreaRelativePath());
      }

         try {
            // Exceptions reach the base execute, which turns CSObjectAlreadyExistsException into
            // an overwrite prompt and other CS exceptions into error messages.
            src.move(dst.getAreaRelativePath(), overwrite);
         } catch (CSException e) {
            throw e;
         }
   }
   
   public CommandForward execute(ContextSet contextSet)
   {
      final ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
      final CSNodeContext srcFileCtx = (CSNodeContext) contextSet.getContext(CSNodeContext.class);
      
      IsPermittedCheckResults isPermittedRes = super.doIsPermittedCheck(contextSet,OPERATION_ID,srcFileCtx);
      
      if (isPermittedRes.getResult() == NOT_PERMITTED_ON_ANY) {
          errorCtx.addErrorMessage("move.permission_denied.error.msg",
                   "com.melvaza.ui.teamsite.filesys",
                   new Object[] {IsPermittedCheckResults.nodesToString(isPermittedRes.getUnauthorizedNodes())});          
      
          return Command.ERROR;
      }      
      else {
          if (isPermittedRes.getResult() == NOT_PERMITTED_ON_SOME) {
              // Replacing the nodes means the base execute only moves permitted files.
              srcFileCtx.setNodes(isPermittedRes.getAuthorizedNodes());
          }
          CommandForward result = super.execute(contextSet);
          // Base errors and prompts are passed on unchanged, so the partial-permission message is
          // added only after a full success.
          if (result != CommandForward.SUCCESS) {
              return result;
          }
          else
              if (isPermittedRes.getUnauthorizedNodes().length > 0) {
                  errorCtx.addInfoMessage("move.not_permitted_on_some.error.msg",
                        "com.melvaza.ui.teamsite.filesys",
                        new Object[] {IsPermittedCheckResults.nodesToString(isPermittedRes.getUnauthorizedNodes())});          
                  // ERROR is returned even though the permitted moves completed, so that the info
                  // message is shown.
                  return CommandForward.ERROR;
              }
              else
                  return CommandForward.SUCCESS;
      }      
      
   }
}
