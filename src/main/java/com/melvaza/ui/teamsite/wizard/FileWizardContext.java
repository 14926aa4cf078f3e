/*
 * Holds the state a file-operation wizard carries between steps: the submit option, an
 * operation-done flag, the next step name, the delete choice, copy and move targets, and whether
 * the next step should be assigned. getNeededProperties pairs each bean property name with the
 * request-parameter name it corresponds to. Every property keeps its field default until its
 * setter is called. create does no validation and doBeanInitialize always returns true, so the
 * context never rejects its own setup.
 */
package com.melvaza.ui.teamsite.wizard;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

public class FileWizardContext implements Context
{
   public static final String WORKFLOW_NAMESPACE = "workflow";
   public static final String DIALOG_MODE_ID = "dialog_mode";
   public static final String METADATA_NAMESPACE = "metadata";

   public static final String SUBMIT_OPTION_DEFAULT = "default";

   /**
    * Starts as "default", which is none of SUBMIT_NOW, SUBMIT_ATTACH or SUBMIT_LATER, so code
    * reading it must handle a fourth value.
    */
   private String submitOption = SUBMIT_OPTION_DEFAULT;
   private boolean operationDone = false;
   /**
    * Empty rather than null, so callers can compare it without a null check until a setter passes
    * null.
    */
   private String nextWizardStep = "";

   public static final String DELETE = "delete";
   public static final String NO_DELETE = "nodelete";
   /**
    * Starts as NO_DELETE, so deletion happens only if something sets this to DELETE.
    */
   private String deleteOption = NO_DELETE;
   /**
    * These three targets stay null until set, so readers must treat null as "no copy or move
    * target given".
    */
   private String copyFilename = null;
   private String copyDirVPath = null;
   private String moveDirVPath = null;

   // For conditional step branching support.
   // This flag is meant to describe whether we should simply change
   // the nextWizardStep to next_wizard_step, or we shall maintain
   // the steps ordering same as before.
   // By default it is set as true.
   // One should turn it false when making conditional step branching.
   private boolean assignNextStep = true;

   public static final String LOCK_NAMESPACE = "lock";
   public static final String SUBMIT_NOW = "now";
   public static final String SUBMIT_ATTACH = "attach";
   public static final String SUBMIT_LATER = "later";

   public static final String PARAM_COPY_FILENAME = "copy_filename";
   public static final String PARAM_COPY_DIR_VPATH = "copy_dir_vpath";
   public static final String PARAM_MOVE_DIR_VPATH = "move_dir_vpath";
   public static final String PARAM_DELETE_OPTION = "delete_option";
   public static final String PARAM_NEXT_WIZARD_STEP = "next_wizard_step";
   public static final String PARAM_OPERATION_DONE = "operation_done";
   public static final String PARAM_SUBMIT_OPTION = "submit_option";

   public static final String PARAM_SET_NEXT_STEP = "assign_next_step"; // For conditional step
                                                                        // branching feature.

   public static ParamProperty[] getNeededProperties()
   {
      // Each first argument must match a getter/setter pair in this class (for example
      // "copyDirVPath" with setCopyDirVPath and getCopyDirVPath), so renaming an accessor means
      // changing its string here as well.
      return new ParamProperty[] { new ParamProperty("submitOption", PARAM_SUBMIT_OPTION),
            new ParamProperty("operationDone", PARAM_OPERATION_DONE),
            new ParamProperty("nextWizardStep", PARAM_NEXT_WIZARD_STEP),
            new ParamProperty("deleteOption", PARAM_DELETE_OPTION),
            new ParamProperty("copyFilename", PARAM_COPY_FILENAME),
            new ParamProperty("copyDirVPath", PARAM_COPY_DIR_VPATH),
            new ParamProperty("moveDirVPath", PARAM_MOVE_DIR_VPATH),
            new ParamProperty("assignNextStep", PARAM_SET_NEXT_STEP) };
   }

   public boolean doBeanInitialize()
   {
      return true;
   }

   /**
    * Empty body: it never throws ContextValidationException, whatever contextId or scopeAccess is
    * passed.
    */
   public void create(String contextId, Context.ScopeAccess scopeAccess) throws ContextValidationException
   {
   }

   public void setSubmitOption(String submitOption)
   {
      // Stores any string unchecked, including null or a value outside the SUBMIT_* constants.
      this.submitOption = submitOption;
   }

   public String getSubmitOption()
   {
      return submitOption;
   }

   public void setOperationDone(boolean done)
   {
      operationDone = done;
   }

   public boolean isOperationDone()
   {
      return operationDone;
   }

   public void setNextWizardStep(String step)
   {
      nextWizardStep = step;
   }

   public String getNextWizardStep()
   {
      return nextWizardStep;
   }

   public void setDeleteOption(String opt)
   {
      // Takes any string; nothing here checks it against DELETE or NO_DELETE.
      deleteOption = opt;
   }

   public String getDeleteOption()
   {
      return deleteOption;
   }

   public void setCopyFilename(String filename)
   {
      copyFilename = filename;
   }

   public String getCopyFilename()
   {
      return copyFilename;
   }

   public void setCopyDirVPath(String vpath)
   {
      copyDirVPath = vpath;
   }

   public String getCopyDirVPath()
   {
      return copyDirVPath;
   }

   public void setMoveDirVPath(String vpath)
   {
      moveDirVPath = vpath;
   }

   public String getMoveDirVPath()
   {
      return moveDirVPath;
   }

   public void setAssignNextStep(boolean assignNextStep)
   {
      this.assignNextStep = assignNextStep;
   }

   public boolean isAssignNextStep()
   {
      return assignNextStep;
   }
}
