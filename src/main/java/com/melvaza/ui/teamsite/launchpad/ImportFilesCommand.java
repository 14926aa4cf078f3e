/*
 * Starts an import into the directory derived from the current node and decides whether that
 * import is allowed. A file-kind node maps to its parent directory, and an area maps to its root
 * directory. execute checks that this directory exists and is writable, and then lets
 * LaunchPadCommand record the launchpad command. The lookup through the ContextSet also writes the
 * directory back into CurrentNodeContext, so the calls that follow see the directory and not the
 * original node.
 */
package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A command to start importing files.
 * 
 */
public class ImportFilesCommand extends LaunchPadCommand
{
   /** Class level logger. */
   private static final Log LOGGER = LogFactory.getLog(ImportFilesCommand.class);

   /**
    * @see com.melvaza.ui.teamsite.launchpad.LaunchPadCommand#getLaunchPadCommand(com.melvaza.ui.base.context.ContextSet)
    */
   protected String getLaunchPadCommand(ContextSet contextSet)
   {
      return "import";
   }

   /** {@inheritDoc} */
   public Object getOperationType(ContextSet contextSet)
   {
      return getOperationType(CurrentNodeContext.class, contextSet);
   }


   /** {@inheritDoc} */
   public int isAllowed(ContextSet contexts, CSNode currentNode) throws CSException
   {
      // A failed task check denies the import before the node is inspected.
      if (!isAllowedOnTask(contexts))
      {
         return AuthorizationManager.IS_NOT_ALLOWED;
      }


      // Only file and workarea nodes pass this point, and any other node is refused outright.
      if (!(currentNode instanceof CSFile) && !(currentNode instanceof CSWorkarea))
      {
         return AuthorizationManager.IS_NEVER_ALLOWED;
      }
      // This allows import as long as the directory is writeable.
      CSDir dir = getImportDirectory(currentNode);

      // When no directory can be derived the result is the value 2; otherwise it is allowed only
      // if the directory is writable.
      return dir == null ? 2 : (dir.isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED);

   }


   /** {@inheritDoc} */
   public int isAllowedOnContainer(ContextSet contexts, CSNode currentNode) throws CSException
   {
      if (currentNode instanceof CSDir)
      {
         // A read-only directory is refused before its area is checked.
         if (!((CSDir) currentNode).isWritable())
         {
            return AuthorizationManager.IS_NOT_ALLOWED;
         }

         // From here on the directory's area is judged in its place.
         currentNode = ((CSDir) currentNode).getArea();
      }

      // A writable workarea is allowed, and any node that is not a workarea yields 2.
      return (currentNode instanceof CSWorkarea)
            ? (((CSWorkarea) currentNode).isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED)
            : 2;
   }

   /**
    * Get the directory to import files to.
    * 
    * @param contexts The current context set.
    * @return The importing directory.
    * @throws ClassCastException If the CurrentNodeContext does not contain a CSDir or CSWorkarea.
    * @throws CSException An API error occurred.
    */
   protected CSDir getImportDirectory(ContextSet contexts) throws CSException, ClassCastException
   {
      CurrentNodeContext cnCtx = (CurrentNodeContext) contexts.getContext(CurrentNodeContext.class);
      CSNode n = cnCtx.getCurrentNode();

      n = getImportDirectory(n);

      if (null == n)
      {
         return null;
      }

      // The resolved directory replaces the node in the context, so a repeated call in the same
      // request starts from the directory.
      cnCtx.setCurrentNode(n);

      return (CSDir)n;
   }


   protected CSDir getImportDirectory(CSNode node) throws CSException
   {
      if (null == node)
      {
         return null;
      }

      // for files and holes the import goes into the parent directory
      switch (node.getKind())
      {
         case 1:
         case 3:
         case 4:
            node = node.getParent();
            break;

         default:
            break;
      }

      if (node instanceof CSArea)
      {
         // An area, reached directly or as a parent, resolves to its root directory; for example,
         // a workarea node yields the workarea's root.
         node = ((CSArea) node).getRootDir();
      }


      // Anything that still is not a directory yields null, and callers report that as the no_dir
      // error.
      return (node instanceof CSDir) ? (CSDir) node : null;
   }


   public CommandForward execute(ContextSet contexts)
   {
      ErrorContext errorCtx = (ErrorContext) contexts.getContext(ErrorContext.class);

      try
      {
         CSDir dir = getImportDirectory(contexts);

         if (null == dir)
         {
            errorCtx.addErrorMessage("import.no_dir.error.msg", RESOURCE_BUNDLE, null);

            return CommandForward.ERROR;
         }

         // Writability is checked here as well as in isAllowed, because execute can be reached
         // without that check.
         if (!dir.isWritable())
         {
            LOGGER.warn("Not writable " + dir.getVPath().toString());
            errorCtx.addErrorMessage("edit.no_write.error.msg", RESOURCE_BUNDLE,
                  new Object[] {dir.getVPath().toString()});

            return CommandForward.ERROR;
         }
      }
      catch (CSException cse)
      {
         errorCtx.addError(cse.getMessage(), cse);

         return CommandForward.ERROR;
      }
      catch (ClassCastException notADir)
      {
         errorCtx.addError(notADir.getMessage(), notADir);

         return CommandForward.ERROR;
      }

      // Only a resolved, writable directory reaches LaunchPadCommand.execute, which sets the
      // launchpad command and returns SUCCESS.
      return super.execute(contexts);
   }


   /** {@inheritDoc} */
   public CommandContextDescriptor[] getNeededContexts()
   {
      // CurrentNodeContext is added to the LaunchPadContext that the parent declares.
      final CommandContextDescriptor[] ccd = {new CommandContextDescriptor(CurrentNodeContext.class)};

      return CommandManager.concatenate(super.getNeededContexts(), ccd);
   }
}
