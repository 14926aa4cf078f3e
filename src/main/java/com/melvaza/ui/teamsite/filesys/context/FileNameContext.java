package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * Context class for the file name parameter. Provides a method to check for
 * legal characters in the name and set error messages if there is a problem.
 * Has a setter for Spring injection, no setter with params other than simple
 * value.
 * 
 * All file name parameters from request must use this class if they want to
 * ensure valid file names.
 * 
 * ContextID: String[0] PARAM_NAME [string] file to modify.
 */

public class FileNameContext extends AbstractContext
{
   /** File name parameter */
   public static final String PARAM_NAME = "name";
   /**
    * Stored trimmed; stays null until setName is called with a non-null value.
    */
   private String name = null;

   public boolean doBeanInitialize()
   {
     return true;
   }

   public void create(String id, Context.ScopeAccess scope)
         throws ContextValidationException
   {
   }

   /**
    * Get the filename
    */
   public String getName()
   {
      return name;
   }

   /**
    * Set the filename.
    * 
    * @param name filename
    */
   public void setName(String name)
   {
      // Trimming turns an all-blank name into an empty one, which isValid rejects with the no-name
      // message rather than the illegal-characters one.
      this.name = name == null ? null : name.trim();
   }

   /**
    * Check whether the file name has been set and is no longer null.
    * 
    * @return whether it has a name
    */
   public boolean hasName()
   {
      return name != null;
   }

   /**
    * Perform file name validation based on internal name. Also set any error
    * messages if the name is not valid.
    * 
    * @param errorCtx error context to write error messages to
    * 
    * @return validation result
    */
   public boolean isValid(ErrorContext errorCtx)
   {
      return isValid(getName(), errorCtx);
   }

   /** Characters not allowed in a file name. */
   public static final String ILLEGAL_FILENAME_CHARACTERS = "/\\:*?\"<>|";

   /**
    * Perform file name validation, setting error messages if the name is not
    * valid
    * 
    * @param name the name
    * @param errorCtx error context to write error messages to
    * 
    * @return validation result
    */
   public static boolean isValid(String name, ErrorContext errorCtx)
   {
      // A null name fails without adding any message; only empty names and names with illegal
      // characters report to errorCtx.
      if (name == null)
         return false;
      else if (name.length() == 0)
      {
         // An empty name is reported as an info message, not as an error.
         errorCtx.addInfoMessage("common.no_name.error.msg",
               "com.melvaza.ui.teamsite.filesys", null);
         return false;
      }
      else
      {
         // Scans from the end and stops at the first illegal character, so only one error message
         // is added however many there are; "a:b?c" adds one.
         for (int i = name.length() - 1; i >= 0; i--)
         {
            if (ILLEGAL_FILENAME_CHARACTERS.indexOf(name.charAt(i)) >= 0)
            {
               errorCtx.addErrorMessage("common.invalid_name_chars.error.msg",
                     "com.melvaza.ui.teamsite.filesys", null);
               return false;
            }
         }
         return true;
      }
   }

   /**
    * {@inheritDoc}
    * 
    * @see com.melvaza.ui.base.context.Context#getNeededProperties()
    */
   public ParamProperty[] getNeededProperties()
   {
      return new ParamProperty[] { new ParamProperty(PARAM_NAME) };
   }
}
