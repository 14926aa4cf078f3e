/*
 * Validates and prepares a multi-file import into a TeamSite directory, then hands off to the
 * launchpad. It first resolves and checks the target directory, builds one vpath per ImportFile,
 * and can update overwrite-marked files from staging. If a conflict still needs confirmation it
 * stops with PROMPT_FOR_OVERWRITE, so the caller must repeat the request with the overwrite flag
 * set. It then fills ImportFilesLaunchpadContext and clears ImportFilesContext. Only after that
 * does it pass to ImportFilesCommand.execute, which checks the directory again and sets the
 * launchpad command.
 */
package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;
import com.melvaza.ui.teamsite.workflow.task.TaskContext;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Imports multiple files through the launchpad.
 * 
 */

public class ImportFiles2Command extends ImportFilesCommand
{
   private static final Log LOGGER = LogFactory.getLog(ImportFiles2Command.class);

   /**
    * Returned by execute when a file has a conflict that needs confirmation and the overwrite flag
    * is not set.
    */
   public static final CommandForward PROMPT_FOR_OVERWRITE = new CommandForward(
         "prompt_for_overwrite");
   /**
    * Returned by execute when ImportFilesLaunchpadContext ends up with no source paths.
    */
   public static final CommandForward NOTHING_TO_IMPORT = new CommandForward("nothing_to_import");
   /**
    * Prefixes that select the two BooleanContext flags; execute and getNeededContexts must use the
    * same values.
    */
   public static final String OVERWRITE_PREFIX = "overwrite";
   public static final String UPDATE_PREFIX = "update";

   /**
    * @see com.melvaza.ui.teamsite.launchpad.ImportFilesCommand#isAllowed(ContextSet, CSNode)
    */
   public int isAllowed(ContextSet contexts, CSNode currentNode) throws CSException
   {
      // if a task is in context, the user needs permission to attach files to it.
      TaskContext taskCtx = (TaskContext) contexts.findContext(TaskContext.class);

      // Without a valid task in context, the decision rests entirely on the inherited checks.
      if (taskCtx != null && taskCtx.isValid())
      {
         CSTask task = taskCtx.getTask();

         try
         {
            CSClientContext clientCtx = (CSClientContext) contexts.getContext(CSClientContext.class);
            CSClient client = clientCtx.getCSClient();
            // The operation is looked up by name on the client and then tested against the task's
            // permissions.
            CSOperation attachToTask = client.getOperation("AttachToTask", true);


            if (!task.isPermitted(attachToTask))
            {
               return AuthorizationManager.IS_NOT_ALLOWED;
            }
         } catch (Exception e)
         {
            LOGGER.error(e);
         }
      }

      // Passing the task check is not enough on its own: the parent still requires a file or
      // workarea node and a writable target directory.
      return super.isAllowed(contexts, currentNode);
   }


   /**
    * @see com.melvaza.ui.teamsite.launchpad.LaunchPadCommand#getLaunchPadCommand(ContextSet)
    */
   public String getLaunchPadCommand(ContextSet contextSet)
   {
      // Overrides the parent's "import"; LaunchPadCommand.execute, reached through super.execute,
      // stores this string in the LaunchPadContext.
      return "import_files";
   }

   
   /**
    * @see com.melvaza.ui.teamsite.launchpad.ImportFilesCommand#execute(ContextSet)
    */
   public CommandForward execute(ContextSet contexts)
   {
      ErrorContext errorCtx = (ErrorContext) contexts.getContext(ErrorContext.class);

      CSClientContext clientCtx = (CSClientContext) contexts.getContext(CSClientContext.class);
      // The overwrite flag confirms conflicting files, and the update flag asks for
      // overwrite-marked files to be updated from staging first.
      BooleanContext overwriteCtx = (BooleanContext) contexts.getContext(BooleanContext.class,
          OVERWRITE_PREFIX);
      BooleanContext updateCtx = (BooleanContext) contexts.getContext(BooleanContext.class,
         UPDATE_PREFIX);
      ImportFilesContext importCtx = (ImportFilesContext) contexts.getContext(ImportFilesContext.class);
      ImportFilesLaunchpadContext importLaunchpadCtx = (ImportFilesLaunchpadContext) contexts.getContext(ImportFilesLaunchpadContext.class);
      FileContext fileCtx = (FileContext) contexts.getContext(FileContext.class, "import_files");
      boolean confirmConflicts = false;

      try
      {
         // Besides resolving the target, this writes the directory back into CurrentNodeContext,
         // so the repeated lookup in super.execute starts from it.
         CSDir dir = getImportDirectory(contexts);

         if (null == dir)
         {
            errorCtx.addErrorMessage("import.no_dir.error.msg", RESOURCE_BUNDLE, null);

            return CommandForward.ERROR;
         }

         if (!dir.isWritable())
         {
            LOGGER.warn("Not writable " + dir.getVPath().toString());
            errorCtx.addErrorMessage("edit.no_write.error.msg", RESOURCE_BUNDLE,
                  new Object[] {dir.getVPath().toString()});

            return CommandForward.ERROR;
         }

         ImportFile[] ifiles = importCtx.getFile();
         String importDir = dir.getVPath().toString();
         CSVPath[] vpaths = new CSVPath[ifiles.length];
         ArrayList updateVPaths = new ArrayList();

         for (int n = 0; n < ifiles.length; n++)
         {
            // vpaths[n] always belongs to ifiles[n], and the index pairing is relied on when
            // CSFiles are attached below.
            vpaths[n] = new CSVPath(importDir).concat(ifiles[n].getPartialPath());
            ifiles[n].setCSVPath(vpaths[n]);

            if (ifiles[n].isOverwrite())
            {
               if (LOGGER.isDebugEnabled())
               {
                  LOGGER.debug(ifiles[n].getPartialPath().toString() + ": overwrite "
                      + ifiles[n].isOverwrite());
               }

               updateVPaths.add(vpaths[n]);
            }
         }

         if (updateCtx.isTrue())
         {
            // bring the files marked for overwrite up to date with staging first
            CSWorkarea wa = (CSWorkarea) dir.getArea();
            CSStaging staging = wa.getBranch().getStaging();

            CSClientContext csClientCtx = (CSClientContext) contexts.getContext(CSClientContext.class);
            CSRoot root = csClientCtx.getCSClient().getRoot();

            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug("wa.update OVERWRITE_VERSIONED - only if the overwrite bit is "
                     + "turned on for files with conflicts.");

               LOGGER.debug("versions before update: ");

               for (int i = 0; i < vpaths.length; i++)
               {
                  CSFile fileVersion = (CSFile) root.lookupByVPath(vpaths[i]);
                  LOGGER.debug(vpaths[i].toString() + ": version "
                        + (fileVersion == null ? "nonexistent" : fileVersion.getRevisionString()));
               }
            }


            // skip the update when no file is marked for overwrite
            if (!updateVPaths.isEmpty())
            {
               // Only the overwrite-marked paths are made area-relative and updated against the
               // branch's staging area.
               wa.update(CSVPath.extractAreaRelativePaths((CSVPath[]) updateVPaths.toArray(new CSVPath[updateVPaths.size()])),
                     staging, 2);
            }


            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug("versions after update: ");
               for (int i = 0; i < vpaths.length; i++)
               {
                  CSFile fileVersion = (CSFile) root.lookupByVPath(vpaths[i]);
                  LOGGER.debug(vpaths[i].toString() + ": version "
                        + (fileVersion == null ? "nonexistent" : fileVersion.getRevisionString()));
               }
            }
         }

         // Resolving the vpaths through FileContext yields the CSFiles whose overwrite types
         // decide below whether to prompt.
         fileCtx.setVPaths(vpaths);
         CSFile[] csfiles = fileCtx.getFiles();

         // need to set the CSFiles in the ImportFilesContext so that the launchpad
         // jsp can have access to them to check to see if the files are pendingCheckin
         for (int n = 0; n < csfiles.length; n++)
         {
            ifiles[n].setCSFile(csfiles[n]);

            // these overwrite types are conflicts that need confirmation
            switch (ifiles[n].getOverwriteType())
            {
               case ImportFile.CONFIRM_OVERWRITE:
               case ImportFile.NOT_WRITABLE:
                  // A single conflicting file is enough, and the loop still runs to the end so
                  // every ImportFile gets its CSFile.
                  confirmConflicts = true;

               default:
                  break;
            }
         }

         // When this returns, importCtx has not been reset and the launchpad context has not been
         // filled, so nothing is imported on this pass.
         if (confirmConflicts && !overwriteCtx.isTrue())
         {
            return PROMPT_FOR_OVERWRITE;
         }


         importLaunchpadCtx.setImportBasePath(dir.getVPath());
         // getFile returns a new array, which setFiles sorts and keeps, so the importCtx.reset()
         // below does not empty the launchpad's list.
         importLaunchpadCtx.setFiles(importCtx.getFile());
      }
      catch (ClassCastException notADir)
      {
         // Reached from getImportDirectory or from the workarea cast above.
         errorCtx.addError(notADir.getMessage(), notADir);

         return CommandForward.ERROR;
      }
      catch (CSException cse)
      {
         errorCtx.addError(cse.getMessage(), cse);

         return CommandForward.ERROR;
      }

      // setFiles keeps source paths only for entries whose doImport is true, so this can be empty
      // even when files were listed.
      if (importLaunchpadCtx.getSourcePath().length == 0)
      {
         return NOTHING_TO_IMPORT;
      }

      importCtx.reset();

      return super.execute(contexts);
   }


   /** {@inheritDoc} */
   public CommandContextDescriptor[] getNeededContexts()
   {
      // These descriptors must use the same classes and keys that execute looks up, and they are
      // added to the parent's descriptors.
      final CommandContextDescriptor[] ccd = {
            new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(FileContext.class, "import_files"),
            new CommandContextDescriptor(BooleanContext.class, OVERWRITE_PREFIX),
            new CommandContextDescriptor(BooleanContext.class, UPDATE_PREFIX),
            new CommandContextDescriptor(ImportFilesContext.class),
            new CommandContextDescriptor(ImportFilesLaunchpadContext.class)};

      return CommandManager.concatenate(super.getNeededContexts(), ccd);
   }
}
