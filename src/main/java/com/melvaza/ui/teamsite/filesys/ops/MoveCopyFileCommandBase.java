package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.CSUnsupportedOpException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSOverwriteFailedException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.OverwriteContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileNameContext;

import java.util.ArrayList;

/**
 * This base class determines what type of copy/move operation we are doing...
 * i.e. copy or move
 */
public abstract class MoveCopyFileCommandBase extends FileSystemCommand
{
   /**
    * Prefix under which the destination CSNodeContext is stored, kept apart from the unprefixed
    * source context. getNeededContexts declares both.
    */
   public static final String DEST_PREFIX = "dest";

   /**
    * execute picks one of the three destination prompts by selection size and type. It returns
    * PROMPT_FOR_OVERWRITE once existing targets are found.
    */
   public static final CommandForward PROMPT_FOR_DESTINATION_FILE = new CommandForward("prompt_for_destination_file");
   public static final CommandForward PROMPT_FOR_DESTINATION_DIR = new CommandForward("prompt_for_destination_directory");
   public static final CommandForward PROMPT_FOR_DESTINATION_EXISTING_DIR = new CommandForward("prompt_for_destination_existing_directory");
   public static final CommandForward PROMPT_FOR_OVERWRITE = new CommandForward("prompt_for_overwrite");

   protected MoveCopyFileCommandBase()
   {
   }

   /**
    * @return either FilesysOpsContext.COPY_OP or .MOVE_OP
    */
   protected abstract int getOperation();

   /**
    * Method in the subclasses doing the actual copy or move
    *
    * @param src      - source
    * @param dst      - destination
    * @param overwrite - if true, will over write
    * @param contextSet context set
    * @throws CSException for CS errors
    */
   protected abstract void doAction(CSFile src, CSVPath dst,
           boolean overwrite, ContextSet contextSet) throws CSException;
           
   public Object getOperationType(ContextSet contextSet) {
   	return getOperationType(CSNodeContext.class, contextSet);
   }

   /**
    * @param src source file
    * @return either COMMAND_* constants
    * @throws CSException for CS errors
    */
   protected abstract int isAllowed(CSFile src) throws CSException;

   /**
    * Kinds 1 and 4 go on to the checks below, and so does kind 2 unless its vpath is the area
    * itself. Kinds 3, 5, 6 and 7 return 2 and any other kind returns 3. A node that passes must
    * also be allowed on the task, lie in area type 0 and pass the subclass check.
    */
   public int isAllowed(ContextSet ctx, CSNode node) throws CSException {
      switch (node.getKind()) {
      case 1:
      case 4:
         break;
      case 2:
         if (node.getVPath().equals(node.getVPath().getArea())) {
            return AuthorizationManager.IS_NOT_ALLOWED;
         }
         break;
      case 3:
      case 5:
      case 6:
      case 7:
         return AuthorizationManager.IS_NOT_ALLOWED;
      default:
         return AuthorizationManager.IS_NEVER_ALLOWED;
      }

      if (!isAllowedOnTask(ctx))
      return AuthorizationManager.IS_NOT_ALLOWED;
      
      if (node.getVPath().getAreaType() != 0)
         return AuthorizationManager.IS_NOT_ALLOWED; // over version - cannot copy/move uri
      return isAllowed((CSFile) node);
   }

   /**
    * Returns 1 only for a writable CSDir or CSWorkarea, else 2.
    */
   public int isAllowedOnContainer(ContextSet ctx, CSNode node) throws CSException {
      return (isNodeOfType(node,new Class[] {CSDir.class, CSWorkarea.class}) 
         && isWritable(node)? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED);
   }
   
   /**
    * Is allowed not only depends on whether there is a CSFile type in the container but also
    * whether all children are CSFiles or not
    */
   public int isAllowedOnContainer(ContextSet ctx, CSNode node, ListDescriptionContext listDescCtx) throws CSException
   {
   	// A container listing no CSFile entries is refused before the node itself is checked.
   	if (!listDescCtx.containsKind(CSFile.class))
		   return AuthorizationManager.IS_NOT_ALLOWED;
		   
		return isAllowedOnContainer(ctx, node);
   }

   /**
    * Check that all the selected file entries are well defined
    */
   protected boolean areSourceFilesValid(CSNodeContext sourceCtx, ErrorContext errorCtx)
   {
      // Every bad entry is reported rather than stopping at the first. An empty selection gives an
      // info message and false.
      boolean result = true;
      final CSVPath srcVPaths[] = sourceCtx.getVPaths();
      final CSNode srcFiles[] = sourceCtx.getNodes();

      if (srcFiles.length == 0)
      {
         errorCtx.addInfoMessage("move_copy.no_vpath.error.msg", "com.melvaza.ui.teamsite.filesys", null);
         result = false;
      }

      // every selected entry must exist and be a file
      for (int i = 0; i < srcFiles.length; i++)
      {
         if (srcFiles[i] == null) {
            // srcVPaths and srcFiles are read with the same index, so the two arrays are taken to
            // be parallel.
            errorCtx.addErrorMessage("move_copy.src_not_found.error.msg",
                    "com.melvaza.ui.teamsite.filesys", new Object[]{srcVPaths[i]});
            result = false;
         }
         else if (!(srcFiles[i] instanceof CSFile)) {
            errorCtx.addErrorMessage("move_copy.not_a_file.error.msg",
                    "com.melvaza.ui.teamsite.filesys", new Object[]{srcFiles[i].getVPath()});
            result = false;
         }
      }

      return result;
   }

   /* (non-Javadoc)
    * @see com.melvaza.ui.base.command.Command#execute(com.melvaza.ui.base.context.ContextSet)
    */
   public CommandForward execute(ContextSet contextSet)
   {
      final ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
      final CSNodeContext srcFileCtx = (CSNodeContext) contextSet.getContext(CSNodeContext.class);
      final CSNodeContext destCtx = (CSNodeContext) contextSet.getContext(CSNodeContext.class, DEST_PREFIX);

      final FilesysOpsContext fileOpsCtx = (FilesysOpsContext) contextSet.getContext(FilesysOpsContext.class);
      final CSClientContext clientCtx =
         (CSClientContext) contextSet.getContext(CSClientContext.class);
      final CSClient client = clientCtx.getCSClient();

      // After this check the selection holds at least one entry and every entry is a non-null
      // CSFile. The code below relies on this when it reads srcFiles[0] and casts to CSFile.
      if (!areSourceFilesValid(srcFileCtx, errorCtx))
      {
         return Command.ERROR;
      }

      final CSNode[] srcFiles = srcFileCtx.getNodes();
      fileOpsCtx.setOperation(getOperation());
      // Source vpath and kind are recorded only for a single selection. A failure reading the kind
      // leaves it unset and the command goes on.
      if(srcFiles.length == 1 && srcFiles[0] != null)
      {
      	fileOpsCtx.setSourceVPath(srcFiles[0].getVPath());
      	try
      	{
      		fileOpsCtx.setKind(srcFiles[0].getKind());
      	}
      	catch(CSException ignore)
      	{
      		
      	}
      }

      CommandForward promptType;
      // Several sources need an existing directory as target, while a single one may name a new
      // file or directory.
      if( srcFiles.length > 1 )
      {
         promptType = PROMPT_FOR_DESTINATION_EXISTING_DIR;
      }
      else if(srcFiles[0] instanceof CSDir )
      {
         promptType = PROMPT_FOR_DESTINATION_DIR;
      }
      else
      {
         promptType = PROMPT_FOR_DESTINATION_FILE;
      }

      final BooleanContext forceUIContext =
         (BooleanContext) contextSet.getContext(BooleanContext.class, "force_ui");
      // force_ui always shows the prompt, even when a destination was already given.
      if (forceUIContext.isTrue()) {
         return promptType;
      }

      // With no destination, ask for one. More than one destination is an error, since all sources
      // go to a single target.
      if(destCtx.getVPaths().length == 0)
      {
         return promptType;
      }

      if(destCtx.getVPaths().length > 1 )
      {
         errorCtx.addInfoMessage("move_copy.multiple_destination.error.msg",
                                 "com.melvaza.ui.teamsite.filesys",
                                 new Object[] { new Integer(destCtx.getVPaths().length)});
         return Command.ERROR;
      }


      //try to find the parent dir of all the files
      CSDir commonParentDir = null;
      // commonParentDir is kept only when every source sits directly in the same directory, and a
      // workarea parent stands for its root dir. Any failure sets it to null, which only skips the
      // same-directory checks below.
      try {
		  if (srcFiles[0] != null) {
            CSNode n = srcFiles[0].getParent();
            if (n instanceof CSWorkarea) {
               commonParentDir = ((CSWorkarea)n).getRootDir();
            } else if (n instanceof CSDir) {
                commonParentDir = (CSDir)n;
            }
            if (commonParentDir != null)
            for (int i = 0; i < srcFiles.length; i++) {
               if (srcFiles[i] == null ||
                   !srcFiles[i].getVPath().getParentPath().equals(commonParentDir.getVPath())) {
                  commonParentDir = null;
                  break;
               }
			}
		  }
	  } catch (CSException ignore) {
		 commonParentDir = null; //opps
      } catch (ClassCastException notADir) {
         commonParentDir = null; //opps
	  }

      CSVPath dest = destCtx.getVPaths()[0];
      //check if valid
      if(srcFiles.length == 1)
      {
         //if it is one file then the dest cannot be same as src
         if( srcFiles[0].getVPath().equals(dest) ||
           (commonParentDir != null && commonParentDir.getVPath().equals(dest)))
         {
            // A single source may not go onto itself or into the directory it already sits in;
            // moving /a/x.txt to /a is refused.
            errorCtx.addInfoMessage("move_copy.dest_same2.error.msg",
                                    "com.melvaza.ui.teamsite.filesys", null);
            return promptType;
         }
      }
      else if(srcFiles.length > 1)
      {
         // With several sources the destination must already exist and be a directory, and an area
         // counts as its root dir. If the root dir lookup fails, the area stays and is refused as
         // not a directory.
         CSNode[] nodes = destCtx.getNodes();
         if( nodes.length == 0 )
         {
            errorCtx.addErrorMessage("move_copy.directory_not_found.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] {dest.getAreaRelativePath()});
            return promptType;
         }

         CSNode destNode = nodes[0];
         if(destNode instanceof CSArea )
         {
            //try to get the root dir
            try
            {
               destNode = ((CSArea)destNode).getRootDir();
            }
            catch(CSException ignore)
            {
            }
         }

         if(destNode instanceof CSDir )
         {
         }
         else
         {
            errorCtx.addErrorMessage("move_copy.dest_must_be_dir.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] {dest.getAreaRelativePath()});
            return promptType;
         }

         if (commonParentDir != null && commonParentDir.equals(destNode)) {
            //in copy or move, dest cannot be same dir
            errorCtx.addInfoMessage("move_copy.dest_same_dir.error.msg", "com.melvaza.ui.teamsite.filesys", null);
            return promptType;
         }
      }

      // check if valid name
      if (!FileNameContext.isValid(dest.getName(), errorCtx))
      {
         // The last name segment of the destination is validated even when it names an existing
         // directory.
         return promptType;
      }

      final OverwriteContext overwriteCtx =
         (OverwriteContext) contextSet.getContext(OverwriteContext.class);

      // One overwrite flag applies to every source in the batch.
      final boolean overwrite = overwriteCtx.isOverwrite();



      //collect all files that need prompting
      final ArrayList prompt = new ArrayList();
      for (int i = 0; i < srcFiles.length; i++)
      {
         // Holds because areSourceFilesValid rejected null entries.
         TDebug.ASSERT(srcFiles[i] != null);

         // A source equal to the destination is skipped with an info message, and the rest still
         // run.
         if(srcFiles[i].getVPath().equals(dest))
         {
            errorCtx.addInfoMessage("move_copy.dest_same.error.msg",
                                    "com.melvaza.ui.teamsite.filesys",
                                    new Object[] { srcFiles[i].getVPath().getAreaRelativePath() });
            continue;
         }

         // Catches go from specific to general; a subclass catch placed after the CSException
         // catch would not compile.
         try
         {
            doAction((CSFile) srcFiles[i], dest, overwrite, contextSet);
         }
         catch(CSUnsupportedOpException unsupported)
         {
            // An unsupported operation is reported as a deleted source, and the loop continues
            // with the next file.
            errorCtx.addErrorMessage("move_copy.file_deleted.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { srcFiles[i].getVPath().getAreaRelativePath() });
         }
         catch(CSObjectNotFoundException notFound)
         {
            // A bad destination ends the whole batch, but files handled in earlier iterations stay
            // moved or copied.
            errorCtx.addErrorMessage("move_copy.invalid_destination.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { dest.getAreaRelativePath() });
            return promptType; //no need to continue, because here it is just the destination file that is bad
                               //return immediately
         }
         catch(CSInvalidNameException invalidName)
         {
            errorCtx.addErrorMessage("move_copy.invalid_destination.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { dest.getAreaRelativePath() });
            return promptType; //no need to continue, because here it is just the destination file that is bad
                               //return immediately
         }
         catch(CSObjectAlreadyExistsException needOverwrite)
         {
            // A conflict is queued for the overwrite prompt only when checkLockStatus allows it. A
            // file locked by another user is reported and dropped from the batch.
            final CSNode destNode = destCtx.getNodes()[0];
            try {
               if (checkLockStatus((CSFile) srcFiles[i], destNode, client, errorCtx)) {
                  prompt.add(srcFiles[i]);
                  // The wording depends on whether the target was a directory holding the file or
                  // the file itself.
                  if (destNode instanceof CSDir || destNode instanceof CSArea) {
                     errorCtx.addInfoMessage("move_copy.file_already_exists_in_dest.error.msg",
                              "com.melvaza.ui.teamsite.filesys",
                              new Object[]
                              {srcFiles[i].getVPath().getName(), dest.getAreaRelativePath()});
                  } else
                     errorCtx.addInfoMessage("common.file_already_exists.error.msg", "com.melvaza.ui.teamsite.filesys",
                              new Object[]
                              {dest.getAreaRelativePath()});
               }
            } catch (CSException CSE) {
               // A failed lock check is reported but does not stop the loop.
               errorCtx.addError("common.cs.error.msg", "com.melvaza.ui.teamsite.filesys",
                        new Object[]
                        {CSE.getMessage()}, CSE);
            }
            if (FileSystemConstants.LOGGER.isDebugEnabled())
            {
               FileSystemConstants.LOGGER.debug(srcFiles[i].getVPath() + " already exists, need to prompt for overwrite");
            }
         }
         catch(CSOverwriteFailedException noPermissionError)
         {
            errorCtx.addErrorMessage("move_copy.overwrite_failed.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { dest.getAreaRelativePath(), noPermissionError.getMessage() });
         }
         catch( CSAuthorizationException authE )
        {
            errorCtx.addErrorMessage(
                "move_copy.no_permission_in_dest.error.msg",
                "com.melvaza.ui.teamsite.filesys",
                new Object[]{
                    srcFiles[i].getVPath().getName(),
                    dest.getAreaRelativePath()
                }
            );
        }
         catch(CSException e)
         {
            // Any other CSException stops at this file. Earlier files stay processed and later
            // ones are not attempted.
            errorCtx.addError("move_copy.cs.error.msg",
                              "com.melvaza.ui.teamsite.filesys",
                              new Object[] { srcFiles[i].getVPath().getName(),
                                             dest.getName(), e.getMessage()}, e);
            return Command.ERROR;
         }
      }

      //if there are any files that need to prompt
      if (prompt.size() != 0)
      {
         //need to prompt
         srcFileCtx.setNodes((CSFile[])prompt.toArray(new CSFile[ prompt.size()]));
         // The source context now holds only the conflicting files, so a rerun after the overwrite
         // prompt handles just those.
         return PROMPT_FOR_OVERWRITE;
      }

      //update context if there is no error and operation was complete
      //if dest is not a file, then the result dest is the orig dest and a filename
      if (!errorCtx.isError()) {
          //set to destination to be filename
          if(promptType == PROMPT_FOR_DESTINATION_FILE)
          {
             // A single file sent to a node of kind 2 or 10 gets the source name appended to the
             // recorded destination; dest /a/docs with source x.txt gives /a/docs/x.txt.
             try {
                 CSNode[] nodes = destCtx.getNodes();
                 if (nodes.length > 0 && nodes[0] != null &&
                     (nodes[0].getKind() == 2 || nodes[0].getKind() == 10)) {
                      // getSourceVPath was set only for a single source, which is the only case
                      // that reaches here.
                      dest = dest.concat(fileOpsCtx.getSourceVPath().getName());
                  }
             } catch (Exception shouldnthappen) {
                errorCtx.addError("move_copy.cs2.error.msg",
                                  "com.melvaza.ui.teamsite.filesys",
                                  new Object[] {shouldnthappen.getMessage()}, shouldnthappen);
                return Command.ERROR;
             }
          }
         // Destination and completion flag are written only when no error was recorded. A
         // multi-file run stores the directory itself.
         fileOpsCtx.setDestVPath(dest);
         fileOpsCtx.setCompleted(true);
      }
      // Any message, including info ones such as a skipped same-path source, turns the result into
      // ERROR.
      return errorCtx.hasMessages() ? CommandForward.ERROR : CommandForward.SUCCESS;
   }

    /**
     * Checks the lock status of the source and destination nodes.  This is required to prevent overwriting
     * a file locked for edit by someone else on the main line.
     *
     * @param srcFile Source file being moved/copied.
     * @param dest Destination file and/or directory.
     * @param client Client object.
     * @param errorCtx Error context.
     * @return True/false True if allows move/copy.
     * @throws CSException Exception thrown by the Content Server.
     */
   private boolean checkLockStatus(final CSFile srcFile,
                                   final CSNode dest,
                                   final CSClient client,
                                   final ErrorContext errorCtx) throws CSException
   {
      //If the destination is actually a file, then use this otherwise, concat the source file name to the destination directory and treat as if
      //is is a file.
      CSFile destFile = null;
      // For a directory or area target, the file checked is the one named like the source inside
      // it.
      if(dest instanceof CSDir || dest instanceof CSArea)
      {
         destFile = client.getFile(dest.getVPath().concat(srcFile.getName()));
      } else
      {
         destFile = (CSFile)dest;
      }

      //If the destination file doesn't exist, then return true, that it is okay.
      if (destFile == null)
      {
         // A null lookup means there is nothing to overwrite.
         return(true);
      }

      //If the destination file is locked and the area the lock owner and destination are the same, then...
      if((destFile.isLocked()) &&
              (destFile.getArea().getVPath().equals(destFile.getLockAreaVPath())))
      {
         //If the lock owner is not the current user, then
         if(!client.getCurrentUser().equals(destFile.getLockOwner()))
         {
            //Print the message
            errorCtx.addErrorMessage("move_copy.lockedbyOther.error.msg",
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[]{
                    destFile.getVPath().getAreaRelativePath(),
                    destFile.getLockOwner().getName()
            });
            // Only a lock held in the destination file's own area by another user blocks the
            // overwrite. Locks from other areas, or the current user's own lock, let it through.
            return(false);
         }
      }

      return(true);

   }

   /* (non-Javadoc)
    * @see com.melvaza.ui.base.command.Command#getNeededContexts()
    */
   public CommandContextDescriptor[] getNeededContexts()
   {
      // The destination CSNodeContext is told apart from the source one by DEST_PREFIX.
      return new CommandContextDescriptor[]{
          // input data
          new CommandContextDescriptor(BooleanContext.class, "force_ui"),
          // src file
          new CommandContextDescriptor(CSNodeContext.class),
          // destination
          new CommandContextDescriptor(CSNodeContext.class, DEST_PREFIX),
          // overwrite flag
          new CommandContextDescriptor(OverwriteContext.class),
          // output data
          new CommandContextDescriptor(FilesysOpsContext.class),
          // required infrastructure
          new CommandContextDescriptor(CSClientContext.class)

      };
   }
}
