package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import java.util.ArrayList;

/**
 * The ImportFilesContext is used to import multiple files to a destination.
 * The source, destination and overwrite behaviour are specified.
 *   
 */
public class ImportFilesContext implements Context
{

   /**
    * {@inheritDoc}
    */
   public boolean doBeanInitialize()
   {
      return true;
   }

   /**
    * The name of the array of import files.
    */
   public static final String IMPORT_FILE_PARAM = "import_file";

   /**
    * The needed properties of this context are an array of import files
    * 
    * @return the properties that this context needs for a request to be valid
    */
   public static ParamProperty[] getNeededProperties()
   {
      // Binds the import_file request parameter to the file property served by getFile and
      // setFile.
      return new ParamProperty[] {new ParamProperty("file", IMPORT_FILE_PARAM)};
   }

   /**
    * A context needs to support this method. It is used to push parameter data into the object that
    * the context represents. As well as clean up work can be done by the create method.
    * 
    * @param pContextId the context id
    * @param scopeAccess provides access to all the significant Scope of the application
    * @throws ContextValidationException if the contexts is determined to be invalid, (eg. if the
    *       scope does not contain an id and the context cannot default to a valid value )
    */
   public void create(String pContextId, ScopeAccess scopeAccess)
         throws ContextValidationException
   {
      // nothing to set up
   }

   /**
    * The files to import.
    */
   private final ArrayList files = new ArrayList();

   /**
    *  Reset the contents of the ImportFiles.
    */
   public void reset()
   {
      // Called once the import is handed to the launchpad, so entries do not carry into the next
      // request.
      files.clear();
   }

   /**
    * Set the file specified by 'index' of the imported file array.
    * 
    * @param index the index of the file to set.
    * @param aFile the file object.
    * 
    */
   public void setFile(int index, ImportFile aFile)
   {
      // The list is grown first, so indexes may arrive in any order.
      ensureExistence(index);
      files.set(index, aFile);
   }

   /**
    * Get the array of import files.
    * 
    * @return Returns the file.
    */
   public ImportFile[] getFile()
   {
      // Returns a new array on each call; sorting it does not reorder the list.
      return (ImportFile[]) files.toArray(new ImportFile[files.size()]);
   }

   /**
    * Get the file specified by 'index' of the imported file array.
    * 
    * @param index The index of the file to get.
    * @return Returns the file.
    */
   public ImportFile getFile(int index)
   {
      ensureExistence(index);
      return (ImportFile) files.get(index);
   }

   /**
    * Pads the list with empty ImportFile objects up to index: size 2 and index 4 adds entries at
    * 2, 3 and 4. A negative index adds nothing and fails in the list call.
    */
   private void ensureExistence(int index)
   {
      if (index >= files.size())
      {
         for (int n = files.size(); n <= index; n++)
         {
            files.add(new ImportFile());
         }
      }
   }

}
