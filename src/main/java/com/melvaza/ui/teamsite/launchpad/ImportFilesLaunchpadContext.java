package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The import files context is used to import an array of files to a directory in TeamSite.
 * 
 * 
 */
public class ImportFilesLaunchpadContext extends AbstractContext
{
   /**
    * Orders files by the string length of their parent vpath, shortest first. A folder's parent
    * path is always longer than its own parent's, so parents come before children even though
    * unrelated paths compare by length only. Arrays.sort keeps equal lengths in input order.
    */
   public static class PathLengthComparator implements Comparator
   {
      public int compare(Object o1, Object o2)
      {
         int l1 = ((ImportFile) o1).getCSVPath().getParentPath().toString().length();
         int l2 = ((ImportFile) o2).getCSVPath().getParentPath().toString().length();

         return ((l1 < l2) ? -1 : ((l1 == l2) ? 0 : 1));
      }
   }
   
   /**
    * Shared across instances because the comparator holds no state.
    */
   private static final PathLengthComparator plc = new PathLengthComparator();
   
   private static final Log LOGGER = LogFactory.getLog(ImportFilesLaunchpadContext.class);

   /**
    * The source path.
    */
   public static final String SOURCE_PATH_PARAM = "source_path";

   /**
    * The import target vpath.
    */
   public static final String IMPORT_VPATH_PARAM = "import_directory_vpath";

   /**
    * Array of files to import.
    */
   private ImportFile[] files;

   /**
    * The source path.
    */
   private String[] sourcePath;

   /**
    * The import directory vpath.
    */
   private String[] importDirs;

   /**
    * The vpaths of the files to import.
    */
   private String[] vpaths;

   /**
    * CSVPath of the folder into which the file is imported.
    */
   private CSVPath importBasePath;

   /**
    * Set in create; setFiles needs it to look up parent folders.
    */
   private CSClient client;

   /**
    * {@inheritDoc}
    */
   public ParamProperty[] getNeededProperties()
   {
      return new ParamProperty[] {new ParamProperty("sourcePath", SOURCE_PATH_PARAM),
            new ParamProperty("importVpath", IMPORT_VPATH_PARAM)};
   }

   /**
    * {@inheritDoc}
    */
   public boolean doBeanInitialize()
   {
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public void create(String pContextId, Context.ScopeAccess scopeAccess)
         throws ContextValidationException
   {
      CSClientContext cc = (CSClientContext) scopeAccess.getRequestScope().getContext(
            CSClientContext.class,
            null,
            true);
      client = cc.getCSClient();
   }

   /**
    * @param basePath CSVPath of the base folder in which files are imported
    */
   public void setImportBasePath(CSVPath basePath)
   {
      importBasePath = basePath;
   }

   /**
    * @return CSVPath of the base folder in which files are imported
    */
   public CSVPath getImportBasePath()
   {
      return importBasePath;
   }

   /**
    * Sets the files to import and creates the folders that do not exist yet.
    * 
    * @param files the files to import
    */
   public void setFiles(ImportFile[] files)
   {

      // The caller's array is kept and then sorted in place.
      this.files = files;

      // The three lists stay index-aligned: entry i of each belongs to the same imported file.
      ArrayList source = new ArrayList(files.length);
      ArrayList dirs = new ArrayList(files.length);
      ArrayList vps = new ArrayList(files.length);

      // shallower parent paths first, so parent folders are created before their children
      Arrays.sort(this.files, plc);
      
      for (int n = 0; n < this.files.length; n++)
      {
         // Only files marked for import reach the launchpad arrays.
         if (this.files[n].doImport())
         {
            source.add(this.files[n].getSourcePath());
            dirs.add(this.files[n].getCSVPath().getParentPath().toString());
            vps.add(this.files[n].getCSVPath().toString());
         }
         else
         {
            // Non-import entries of type "dir" become folders here; other non-import entries are
            // dropped.
            if (this.files[n].getFileType().equals("dir"))
            {
               try
               {
                  CSFile tempFile = this.files[n].getCSFile();
                  CSRoot root = client.getRoot();
                  CSNode result = root.lookupByVPath(this.files[n].getCSVPath().getParentPath());

                  // kind 3 is a hole
                  boolean isHole = tempFile == null ? false : tempFile.getKind() == 3;

                  // A folder is created only when nothing exists at the path or only a hole does.
                  if (tempFile == null || isHole)
                  {
                     // Thanks to the sort, a parent created earlier in this loop is found here; a
                     // missing parent means the folder is skipped.
                     if (result != null)
                     {
                        // kind 10 is a workarea, kind 2 a directory
                        if (result.getKind() == 10)
                        {
                           // A workarea parent is replaced by its root directory before the kind
                           // check.
                           result = ((CSWorkarea) result).getRootDir();
                        }

                        if (result.getKind() == 2)
                        {
                           
                           // Over a hole, the folder is created only in a writable parent.
                           if (isHole && !((CSDir) result).isWritable()) 
                           {
                              if (LOGGER.isDebugEnabled())
                              {
                                 LOGGER.debug("Cannot create folder " + tempFile.getVPath() + 
                                 " because the CSHole existing in the same vpath is not writable.");
                              }
                           }
                           else
                           {
                              if (LOGGER.isDebugEnabled())
                              {
                                 LOGGER.debug("creating dir for " + this.files[n]);
                              }
                              ((CSDir) result).createChildDirectory(this.files[n].getCSVPath().getName());
                           }                            
                        }                           
                     }
                     else
                     {
                        if (LOGGER.isDebugEnabled())
                        {
                           LOGGER.debug("Cannot create " + this.files[n].getCSVPath() +
                           ". Its parent folder does not exist.");                           
                        }
                     }
                  } 
               } 
               catch (CSException cse)
               {
                  // A failure is logged and the loop continues with the next entry.
                  LOGGER.error("error creating dir " + this.files[n].getCSVPath().getName(), cse);
               }
            }
         }
      }

      // Rebuilt on every call; the arrays are empty when nothing is marked for import.
      sourcePath = (String[]) source.toArray(new String[source.size()]);
      importDirs = (String[]) dirs.toArray(new String[dirs.size()]);
      vpaths = (String[]) vps.toArray(new String[vps.size()]);
   }

   /**
    * Gets the source paths of the files to import.
    * 
    * @return Returns the source paths.
    */
   public String[] getSourcePath()
   {
      return sourcePath;
   }

   /**
    * Gets the import directory
    * 
    * @return Returns the import dir.
    */
   public String[] getImportVpath()
   {
      return importDirs;
   }

   /**
    * Get the vpaths of the files to import.
    * 
    * @return the vpaths of the files to import.
    */
   public String[] getVpaths()
   {
      return vpaths;
   }

}
