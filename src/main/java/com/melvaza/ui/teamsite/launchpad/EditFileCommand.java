/*
 * Decides whether the current file may be opened for editing and, if so, hands control to the
 * launch-pad superclass. execute reads the file from CurrentFileContext and rejects a missing file
 * or more than one vpath, then checkFileEditStatus does the rest in order: it reads the lock
 * settings, checks permission, applies any update or overwrite from staging the user already
 * chose, compares the file with staging, settles the locking model from the branch and the user's
 * roles, and uses lockLogic to take or check the lock. Each ChoiceContext, keyed by a prefix,
 * holds one user answer. While an answer is still undefined, the matching prompt forward is
 * returned, so a later call that supplies the answer gets past that step. The isAllowed methods
 * report to the authorization framework whether editing is available for a node or a container.
 */
package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileAlreadyLockedException;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigUtils;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.teamsite.access.CurrentUserContext;
import com.melvaza.ui.teamsite.access.WhichUIContext;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentFileContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles checking whether a file can be edited or not. A number
 * of situations need to be checked such as whether the file is 
 * being locked, who's locking it, etc.
 */
public class EditFileCommand
    extends LaunchPadCommand
{
    /**
     * Used for debug traces of each decision step and for warnings when a compare or lock call
     * fails.
     */
    private static final Log LOGGER = LogFactory.getLog(EditFileCommand.class);

    /**
     * Holds a three-state user answer (undefined, true or false) for one prompt; each instance is
     * looked up by a prefix such as UPDATE_PREFIX, so several answers can exist side by side.
     */
    public static class ChoiceContext
        extends AbstractContext
    {
        /**
         * The request parameter name mapped onto the choice bean property by getNeededProperties.
         */
        public static final String PARAM_NAME = "choice";

        /**
         * Null means the user has not answered yet; checkFileEditStatus prompts only while the
         * answer is null.
         */
        private Boolean choice = null;

        public boolean doBeanInitialize() {
            return true;
        }

        public void create(String name, Context.ScopeAccess values) 
            throws ContextValidationException
        {
            // Do nothing at all in here.
        }

        /**
         * Maps the bean property "choice" to the parameter of the same name, so a value reaches
         * setChoice through that mapping rather than through create.
         */
        public ParamProperty[] getNeededProperties() {
            return new ParamProperty[] {
                new ParamProperty(PARAM_NAME, PARAM_NAME),
            };
        }

        public void setChoice(Boolean choice) {
            this.choice = choice;
        }

        public Boolean getChoice() {
            return choice;
        }

        /**
         * Undefined is the state that triggers a prompt; once true or false is set, the prompting
         * check is skipped.
         */
        public boolean isDefined() {
            return (choice != null);
        }

        /**
         * Returns false when undefined, so a null answer never counts as yes; for example, a
         * choice of null gives false from both isTrue and isFalse.
         */
        public boolean isTrue() {
            return (isDefined() && getChoice().equals(Boolean.TRUE));
        }

        public boolean isFalse() {
            return (isDefined() && getChoice().equals(Boolean.FALSE));
        }

        /**
         * Prints "undef", "true" or "false", which the debug logging of each choice relies on.
         */
        public String toString() {
            return isDefined() ? String.valueOf(isTrue()) : "undef";
        }
    }

    /**
     * Returned while the update answer is undefined and the staging copy is newer than the
     * workarea copy.
     */
    public static final CommandForward PROMPT_FOR_UPDATE
        = new CommandForward("prompt_for_update");

    /**
     * Returned while the overwrite answer is undefined and the compare reports a conflict with
     * staging.
     */
    public static final CommandForward PROMPT_FOR_CONFLICT
        = new CommandForward("prompt_for_conflict");

    /**
     * Returned under the submit lock model when the file is locked in another area and the nolock
     * answer is not true.
     */
    public static final CommandForward PROMPT_FOR_NOLOCK
        = new CommandForward("prompt_for_nolock");

    /**
     * Returned while the deleted-in-staging answer is undefined and the compare shows the file was
     * deleted in staging.
     */
    public static final CommandForward PROMPT_FOR_DELETED_IN_STAGING
        = new CommandForward("prompt_for_deleted_in_staging");

    public static final CommandForward REPOST_EDIT
        = new CommandForward("repost_edit");

    /**
     * Operation id passed to the inherited permission check in doIsPermittedCheck.
     */
    public static final String OPERATION_ID
        = "iw.teamsite.execute_check.edit";

    /**
     * Prefix of the BooleanContext that chooses between the "edit_with" and "edit" launch-pad
     * commands.
     */
    public static final String DO_EDIT_WITH_PREFIX = "do_edit_with";
    /**
     * Each of the prefixes below keys one ChoiceContext that is both requested in
     * getNeededContexts and read in checkFileEditStatus.
     */
    public static final String UPDATE_PREFIX = "update";
    public static final String OVERWRITE_PREFIX = "overwrite";
    public static final String DELETED_IN_STAGING_PREFIX = "deleted_in_staging";
    public static final String VISIBLE_PREFIX = "visible";
    public static final String NOLOCK_PREFIX = "nolock";

    /**
     * Command parameter that, when "true", makes checkFileEditStatus return SUCCESS at once and
     * skip every check.
     */
    public static final String FORWARD_PARAM = "must_forward";
    /**
     * Set once in the constructor and read at the start of every checkFileEditStatus call.
     */
    private final boolean forward;

    /**
     * Results of lockLogic; under the submit model only LOCK_ERROR fails and LOCK_WARN prompts,
     * while the two write-lock models treat any result other than LOCK_OK as an error.
     */
    protected static final int LOCK_ERROR = 0;
    protected static final int LOCK_OK = 1;
    protected static final int LOCK_WARN = 2;

    /**
     * Returning false turns off the framework's check on execute; permission is checked explicitly
     * in checkFileEditStatus through doIsPermittedCheck.
     */
    public boolean doPermissionCheckOnExecute(ContextSet contextSet) {
        return false;
    }

    protected String getLaunchPadCommand(ContextSet contextSet) {
        BooleanContext doEditWithCtx
            = (BooleanContext) contextSet.getContext(BooleanContext.class,
                                                     DO_EDIT_WITH_PREFIX);
        // Picks the launch-pad command name: "edit_with" only when the do_edit_with flag is true,
        // otherwise "edit".
        return doEditWithCtx.isTrue() ? "edit_with" : "edit";
    }

    public EditFileCommand(CommandParameters params) {
        String forwardParam = params.getParameter(FORWARD_PARAM);
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing parameter
        // (null) or any other text leaves forward false.
        forward = Boolean.valueOf(forwardParam);
    }

    /**
     * Grades one node: a CSHole or a simple file not allowed on the current task gives 2, a simple
     * file gives IS_ALLOWED or IS_NOT_ALLOWED by its writability, and any other node kind gives 3.
     */
    public int isAllowed(ContextSet contextSet, CSNode obj)
        throws CSException
    {
        int allowed;

        // The hole test comes first, so a hole never reaches the task or writability checks.
        if (obj instanceof CSHole) {
            allowed = 2;
        } else if (obj instanceof CSSimpleFile) {
            if (!isAllowedOnTask(contextSet)) {
                allowed = 2;
            } else {
                CSFile file = (CSFile) obj;
                allowed = file.isWritable()
                    ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
            }
        } else {
            allowed = 3;
        }

        return allowed;
    }

    /**
     * A file is judged by its writability and then by its area; a writable workarea gives 1, any
     * other area gives 2, and a node that is neither file nor area gives 1.
     */
    public int isAllowedOnContainer(ContextSet contextSet, CSNode obj)
        throws CSException
    {
        int allowed;

        if (obj instanceof CSFile) {
            CSFile file = (CSFile) obj;
            if (!file.isWritable()) {
                return AuthorizationManager.IS_NOT_ALLOWED;
            } else {
                // A writable file is replaced by its area, so the area test below decides; for
                // example, a writable file in a read-only area yields 2.
                obj = file.getArea();
            }
        }

        if (obj instanceof CSArea) {
            if ((obj instanceof CSWorkarea)
                && ((CSWorkarea) obj).isWritable())
            {
                allowed = 1;
            } else {
                allowed = 2;
            }
        } else {
            allowed = 1;
        }

        return allowed;
    }

    /**
     * Gives 2 without looking at the node when the listing holds no CSFile entries; otherwise it
     * defers to the two-argument overload.
     */
    public int isAllowedOnContainer(ContextSet contextSet,
                                    CSNode obj,
                                    ListDescriptionContext listDescCtx)
        throws CSException
    {
        int allowed;

        if (!listDescCtx.containsKind(CSFile.class)) {
            allowed = 2;
        } else {
            allowed = isAllowedOnContainer(contextSet, obj);
        }

        return allowed;
    }

    /**
     * Accepts every object; the real gating happens in the isAllowed methods and in
     * checkFileEditStatus.
     */
    public CommandForward canHandle(ContextSet contextSet,
                                    Object objectForEntry)
    {
        return CommandForward.SUCCESS;
    }

    /**
     * Gets the operation type fo this command.
     */
    public Object getOperationType(ContextSet contextSet) {
        return getOperationType(CurrentFileContext.class, contextSet);
    }

    /**
     * Returns LOCK_OK when doLock succeeds in locking the file. Otherwise it judges the existing
     * lock: a lock held in the file's own area is OK only for its owner and is LOCK_ERROR for
     * anyone else, while a lock held elsewhere gives LOCK_WARN if it has an owner. For example,
     * user A editing in area W1 gets LOCK_ERROR if B locked the file in W1 and LOCK_WARN if B
     * locked it in W2. errorCtx is not read here, which is why the submit branch can pass null.
     */
    protected int lockLogic(CSUser currentUser,
                            CSFile file,
                            String lockComment,
                            boolean doLock,
                            ErrorContext errorCtx)
        throws CSException
    {
        if (doLock) {
            boolean fileUnlocked = true;
            try {
                // Only CSFileAlreadyLockedException is caught, which falls through to the
                // ownership check; other CSException failures propagate to the callers' catch
                // blocks.
                file.lock(lockComment);
            } catch (CSFileAlreadyLockedException lockEx) {
                // unable to lock file.
                fileUnlocked = false;
            }

            if (fileUnlocked) {
                return LOCK_OK;
            }
        }

        // Also reached when doLock is false, so with locking on edit turned off the method still
        // reports a lock held by someone else.
        if (file.getArea().getVPath().equals(file.getLockAreaVPath())) {
            // is locked in THIS workarea?
            return currentUser.equals(file.getLockOwner())
                ? LOCK_OK
                : LOCK_ERROR;
        } else {
            // is locked in ANOTHER workarea?
            return file.getLockOwner() != null ? LOCK_WARN : LOCK_OK;
        }
    }

    /**
     * Executes this command.  This calls <code>checkFileEditStatus</code>
     * to perform the needed behavior.
     *
     * @param contextSet the set of contexts (such as the current file and 
     * errors)
     * @return a CommandForward.  This is ERROR if no file or more than one
     * vpath was given or a problem was encountered (an error message will
     * have been produced), otherwise the result of
     * <code>checkFileEditStatus</code>.
     */
    public CommandForward execute(ContextSet contextSet) {
        // Error messages collected here are shown to the user when the ERROR forward is returned.
        ErrorContext errorCtx
            = (ErrorContext) contextSet.getContext(ErrorContext.class);

        CurrentFileContext fileCtx
            = (CurrentFileContext) contextSet.getContext
                (CurrentFileContext.class);

        //Get file from context
        CSFile file = null;
        // Any exception from reading the file or from checkFileEditStatus is logged, recorded as
        // an error and turned into ERROR, so execute itself never throws.
        try {
            file = fileCtx.getCurrentFile();

            if (file == null) {
                LOGGER.debug("Error: No file provided");
                
                errorCtx.addErrorMessage("edit.no_file_provided.error.msg",
                                         "com.melvaza.ui.teamsite.filesys",
                                         null);
                return CommandForward.ERROR;
            }

            CSVPath[] paths = fileCtx.getVPaths();
            // A null array or a single vpath passes; for example, two selected paths produce the
            // too-many-vpaths error with the count 2 as its argument.
            if (paths != null && paths.length > 1) {
                errorCtx.addErrorMessage("edit.too_many_vpaths.error.msg",
                                         "com.melvaza.ui.teamsite.filesys",
                                         new Object[] { new Integer(paths.length) });
                return CommandForward.ERROR;
            }

            return checkFileEditStatus(contextSet, file);
        } catch (Exception e) {
            LOGGER.warn("Error: ", e);
            errorCtx.addError(e.getMessage(), e);
            return CommandForward.ERROR;
        }
    }

    /**
     * Checks to see if a file is locked, etc.  If the file can
     * be edited, then the launch pad command is executed.  Otherwise,
     * an error or one of the prompt forwards is returned.
     */
    public CommandForward checkFileEditStatus(ContextSet contextSet,
                                              CSFile file)
        throws Exception
    {
        // Pass-through mode: no file, permission or lock check is made and the launch-pad
        // superclass is not called.
        if (forward) {
            return CommandForward.SUCCESS;
        }

        ErrorContext errorCtx
            = (ErrorContext) contextSet.getContext(ErrorContext.class);

        // Repeats the null check from execute because checkFileEditStatus is public and may be
        // called directly.
        if (file == null) {
            LOGGER.error("Error: No file provided");
            errorCtx.addErrorMessage("edit.no_file_provided.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     null);
            return CommandForward.ERROR;
        }

        // A hole cannot be edited; its vpath goes into the message.
        if (file instanceof CSHole) {
            errorCtx.addErrorMessage("edit.cannot_edit_hole.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { file.getVPath() });
            return CommandForward.ERROR;
        }

        // Invalidate cache.
        file.invalidateCache();

        // Get VPath, filename, and type info of file to edit.
        CSVPath fileVPath = file.getVPath();
        // The bare name, not the full vpath, is what most error messages below show.
        String fileName = fileVPath.getName();

        // only simple files (kind 1) can be edited
        if (file.getKind() != 1) {
            errorCtx.addErrorMessage("edit.invalid_file_type.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { fileName });
            return CommandForward.ERROR;
        }

        //Get the UI context info
        WhichUIContext whichUICtx = (WhichUIContext)
            contextSet.getContext(WhichUIContext.class);

        // Default true. When set, both lock-on-edit settings below are forced to false and the
        // mandatory write-lock branch takes no lock, so the lock is left for modification time.
        String strLockOnModification = whichUICtx.getApplicationParameter
            ("iw.common.edit.lock_on_modification");
        boolean lockOnModification = ConfigUtils.getAsBoolean(
            strLockOnModification, true);

        //Get Lock Model config
        String lockModelParam = whichUICtx.getApplicationParameter
            ("iw.common.edit.submit_lock_model.lock_on_edit");
        // Decides whether the submit lock model takes a lock when editing starts; it defaults to
        // true but is overridden when locking on modification is on.
        boolean submitLockOnEdit = ConfigUtils.getAsBoolean(
            lockModelParam, true);
        if (lockOnModification) {
            submitLockOnEdit = false;
        }

        lockModelParam = whichUICtx.getApplicationParameter
            ("iw.common.edit.optional_write_lock_model.lock_on_edit");
        // The same setting for the optional write-lock model, used in case 1 of the switch below.
        boolean optWriteLockOnEdit = ConfigUtils.getAsBoolean(
            lockModelParam, true);
        if (lockOnModification) {
            optWriteLockOnEdit = false;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("submit_lock_on_edit: " + submitLockOnEdit);
            LOGGER.debug("optional_write_lock_on_edit: " + optWriteLockOnEdit);
        }

        //Get WorkArea
        CSArea area = file.getArea();

        //Check permission for the edit operation on the item
        CommandForward isPermittedRes = doIsPermittedCheck(contextSet, file, errorCtx);
        // The check runs against OPERATION_ID; any result other than SUCCESS becomes a
        // not-authorized error with the vpath.
        if (isPermittedRes != Command.SUCCESS) {
            LOGGER.error("Error: Not authorized to modify file: "
                         + file.getVPath().toString());
            errorCtx.addErrorMessage("common.not_authorized_to_modify.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { file.getVPath().toString() });
            return CommandForward.ERROR;
        }

        // area kind 10 is a workarea
        if (area.isWritable() && area.getKind() == 10) {
            // The path relative to the area is the form that the update and compare calls expect.
            CSAreaRelativePath relPath = fileVPath.getAreaRelativePath();
            //Get Staging
            CSStaging staging = area.getBranch().getStaging();
			
			// If we need to overwrite / update, then do it. And if we capture backups on
			// submit, then that will capture the new version of the file, not the old.
            CSWorkarea wa = (CSWorkarea) area;
            // Updates happen before the compare, so the compare and prompts below see the workarea
            // copy after any update or overwrite the user already accepted.
            ChoiceContext updateCtx = (ChoiceContext)
                contextSet.getContext(ChoiceContext.class, UPDATE_PREFIX);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("updateCtx: " + updateCtx);
            }
            if (updateCtx.isTrue()) {
                LOGGER.debug("wa.update OVERWRITE_NONE");
                wa.update(new CSAreaRelativePath[] { relPath },
                          staging,
                          0);
            }
			
			ChoiceContext overwriteCtx = (ChoiceContext)
                contextSet.getContext(ChoiceContext.class, OVERWRITE_PREFIX);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("overwriteCtx: " + overwriteCtx);
            }
            // Runs independently of the update step above, so when both answers are true the file
            // is updated twice, first with 0 and then with 1.
            if (overwriteCtx.isTrue()) {
                LOGGER.debug("wa.update OVERWRITE_CONFLICTS");
                wa.update(new CSAreaRelativePath[] { relPath },
                          staging,
                          1);
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("fileName:   " + fileName);
                LOGGER.debug("relPath:    " + relPath.toString());
                LOGGER.debug("staging:    " + staging.getVPath().toString());
            }

            // Compare workarea with staging
            CSFileCmpResult[] cmp;
            // A failing compare is reported with the file name and the cause, instead of going up
            // to the generic handler in execute.
            try
            {
                cmp = area.compare(new CSAreaRelativePath[] { relPath },
                                   staging,
                                   -1,
                                   false);
            }
            catch (CSException failure)
            {
                LOGGER.warn("Error: Cannot compare file: " + fileVPath, failure);
                errorCtx.addError("edit.cannot_compare_file.error.msg",
                                  "com.melvaza.ui.teamsite.filesys",
                                  new Object[] { fileName },
                                  failure);
                return CommandForward.ERROR;
            }
            LOGGER.debug("Compare done");

            // A single path was compared, so exactly one result is expected and only cmp[0] is
            // read below.
            TDebug.ASSERT(cmp != null && cmp.length == 1);

            //Check the deletedInStaging update flag
            ChoiceContext deletedInStagingCtx = (ChoiceContext)
                contextSet.getContext(ChoiceContext.class,
                                      DELETED_IN_STAGING_PREFIX);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("deletedInStagingCtx: " + deletedInStagingCtx);
            }
            // The prompts are checked in a fixed order: deleted in staging, then conflict, then
            // newer in staging. Each fires only while its answer is undefined, so a false answer
            // moves on without changing the file. For example, with both a conflict and a newer
            // staging copy and no answers yet, the user sees the conflict prompt first, and the
            // update prompt appears on a later call.
            if (!deletedInStagingCtx.isDefined() && cmp[0].isDeletedInOther()) {
                //Items has been deleted in staging
                LOGGER.debug("isDeletedInOther");
                return PROMPT_FOR_DELETED_IN_STAGING;
            }

            if (!overwriteCtx.isDefined() && cmp[0].isConflict()) {
                //Overwrite with staging prompt
                LOGGER.debug("isConflict");
                return PROMPT_FOR_CONFLICT;
            }

            //Check the update flag
            if (!updateCtx.isDefined() && cmp[0].isNewerInOther()) {
                //Update workarea with staging prompt
                LOGGER.debug("isNewerInOther");
                return PROMPT_FOR_UPDATE;
            }

            // These states remain after the prompts and leave no usable workarea copy to edit, so
            // they end in a compare error.
            if (cmp[0].isInvalidPath()
                    || cmp[0].isOnlyInOther()
                    || cmp[0].isDeletedInThis())
            {
                //file probably not compared correctly
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Error: bad compare result of " + fileVPath);
                }
                errorCtx.addErrorMessage("edit.cannot_compare_file.error.msg",
                                         "com.melvaza.ui.teamsite.filesys",
                                         new Object[] { fileName });
                return CommandForward.ERROR;
            }

            LaunchPadContext lpCtx = (LaunchPadContext)contextSet.getContext(LaunchPadContext.class);
            // Whether the launch-pad action wants a lock; the lock-model branches combine it with
            // the on-edit settings.
            boolean lockNeeded = lpCtx.getLockNeeded();

            //Now do the lock work
            LocaleContext localeCtx = (LocaleContext)
                contextSet.getContext(LocaleContext.class);
            // A localized text stored with the lock as its comment.
            String lockComment = TUserMessage.LocalizeMessage
                (localeCtx.getLocale(), "edit.locked_by.msg",
                 "com.melvaza.ui.teamsite.filesys");

            CurrentUserContext cuCtx = (CurrentUserContext)
                contextSet.getContext(CurrentUserContext.class);

            // Writability is checked again here before any lock is attempted.
            if (!file.isWritable()) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Not writable: " + fileVPath);
                }
                errorCtx.addErrorMessage("edit.no_write.error.msg",
                                         "com.melvaza.ui.teamsite.filesys",
                                         new Object[] { fileName });
                return CommandForward.ERROR;
            }


            // The user's roles on this file can change the branch's locking model; with no roles,
            // the branch model is used unchanged.
            CSRole[] roles = file.getRoles(cuCtx.getUser());
            int lockingModel = area.getBranch().getBranchLockModel();
            
            if (roles != null && roles.length > 0) {
                // if the user has one or more roles, the branch lock model gets
                // "overridden" at a file level by the most
                // significant locking model.
                // The locking model's order of precedence is as follows,
                // from most to least significant:
                //
                //   0: submit lock model 
                //   1: optional write lock
                //   2: mandatory write lock
                //
                // The lower the value of the locking model, the more significant it is.
                // For example, if the user has 3 roles with model values 2, 1 and 1
                // respectively, the mandatory write lock (2) will be superseded
                // by the second in precedence locking model (1), optional write lock.
                
                int roleLockingModel = roles[0].getLockingModel();
                // Finds the smallest locking model among the roles, and the line below keeps the
                // larger of that value and the branch model. For example, roles 2, 1 and 1 give 1;
                // a branch model of 0 then gives 1, and a branch model of 2 gives 2.
                for (int i = 1; i < roles.length; i++) {
                    if (roles[i].getLockingModel() < roleLockingModel) {
                        roleLockingModel = roles[i].getLockingModel();
                    }
                }
                // Now compare with the branch lock model
                // if it's higher (less significant), then use that
                // instead.
                lockingModel = (lockingModel > roleLockingModel) ? lockingModel : roleLockingModel;
            }

            // A model value other than 0, 1 or 2 matches no case, so execution goes straight to
            // the launch step with no lock handling.
            switch (lockingModel) {
             case 2: // write-lock
                LOGGER.debug("Locking model: mandatory write lock.");
                // With locking on modification, this branch only checks the existing lock and
                // never takes one.
                if (lockOnModification) {
                    // the lock is taken on modification instead of on edit
                    lockNeeded = false;
                }

                try {
                    int lockState = lockLogic(cuCtx.getUser(),
                                              file,
                                              lockComment,
                                              lockNeeded,
                                              errorCtx);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("lock_state: " + lockState);
                    }
                    // LOCK_WARN counts as a failure here as well, so a lock held in any other area
                    // blocks editing; the message names the lock owner and the lock's area.
                    if (lockState != LOCK_OK) {
                        errorCtx.addErrorMessage("edit.lock_other.error.msg",
                                                 "com.melvaza.ui.teamsite.filesys",
                                                 new Object[] {
                                                     file.getLockOwner().getName(),
                                                     file.getLockAreaVPath().toString()
                                                 });
                        return CommandForward.ERROR;
                    }
                } catch (CSException failure) {
                    // A lock call that fails for a reason other than an existing lock is reported
                    // with the file name.
                    errorCtx.addError("edit.cannot_lock.error.msg",
                                      "com.melvaza.ui.teamsite.filesys",
                                      new Object[] { fileName },
                                      failure);
                    return CommandForward.ERROR;
                }
                break;

            case 1: // possible-lock
                LOGGER.debug("Locking model: optional write lock.");
                try {
                    // A lock is attempted only when both the optional-write on-edit setting and
                    // lockNeeded are true; otherwise only the existing lock is judged.
                    int lockState = lockLogic(cuCtx.getUser(),
                                              file,
                                              lockComment,
                                              optWriteLockOnEdit && lockNeeded,
                                              errorCtx);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("lock_state: " + lockState);
                    }
                    if (lockState != LOCK_OK) {
                        errorCtx.addErrorMessage("edit.lock_other.error.msg",
                                                 "com.melvaza.ui.teamsite.filesys",
                                                 new Object[] {
                                                     file.getLockOwner().getName(),
                                                     file.getLockAreaVPath().toString()
                                                 });
                        return CommandForward.ERROR;
                    }
                } catch (CSException e) {
                    // Unlike the mandatory branch, the raw exception message is recorded here.
                    errorCtx.addError(e.getMessage(), e);
                    return CommandForward.ERROR;
                }
                break;

            case 0: // submit lock model
                LOGGER.debug("Locking model: submit.");
                try {
                    // Under the submit model a lock held elsewhere is only a warning, so the next
                    // lines handle LOCK_ERROR and LOCK_WARN separately.
                    int lockState = lockLogic(cuCtx.getUser(),
                                              file,
                                              lockComment,
                                              submitLockOnEdit && lockNeeded,
                                              null);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("lock_state: " + lockState);
                    }
                    // A lock in this same area held by another user cannot be bypassed; the
                    // message names the owner.
                    if (lockState == LOCK_ERROR) {
                        errorCtx.addErrorMessage("edit.lock_same.error.msg",
                                                 "com.melvaza.ui.teamsite.filesys",
                                                 new Object[] {
                                                     file.getLockOwner().getName()
                                                 });
                        return CommandForward.ERROR;
                    }

                    ChoiceContext nolockCtx = (ChoiceContext)
                        contextSet.getContext(ChoiceContext.class, NOLOCK_PREFIX);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("nolockCtx: " + nolockCtx);
                    }
                    // Only a true nolock answer lets editing go on despite the lock held
                    // elsewhere; an undefined or false answer returns the prompt again.
                    if (lockState == LOCK_WARN && !nolockCtx.isTrue()) {
                        return PROMPT_FOR_NOLOCK;
                    }
                } catch (CSException e) {
                    LOGGER.warn("Error: ", e);
                    errorCtx.addError(e.getMessage(), e);
                    return CommandForward.ERROR;
                }
                break;

            }

            // Reached only after every check has passed; the shared LaunchPadContext is marked
            // before the superclass runs the launch step.
            lpCtx.setInlineShowList(true);

            return super.execute(contextSet);
        }

        // Reached when the file's area is not writable or is not of kind 10; no update, compare or
        // lock is tried.
        LOGGER.warn("Error: Not a writable workarea: "
                    + area.getVPath().toString());
        errorCtx.addErrorMessage("edit.not_writeable_workarea.error.msg",
                                 "com.melvaza.ui.teamsite.filesys",
                                 new Object[] { area.getVPath().toString() });
        return CommandForward.ERROR;
    }

    /**
     * Fixes the operation to OPERATION_ID so that callers only supply the node.
     */
    protected CommandForward doIsPermittedCheck(ContextSet contextSet,
                                                CSNode node,
                                                ErrorContext errorCtx)
    {
        return super.doIsPermittedCheck(contextSet, OPERATION_ID, node, errorCtx);
    }

    /**
     * Asks for one ChoiceContext per prompt prefix and the do_edit_with flag, so
     * checkFileEditStatus can look them up by prefix, and appends these to the superclass's
     * contexts.
     */
    public CommandContextDescriptor[] getNeededContexts() {
        CommandContextDescriptor[] ccd = {
            new CommandContextDescriptor(LocaleContext.class),
            new CommandContextDescriptor(WhichUIContext.class),
            new CommandContextDescriptor(CurrentFileContext.class),
            new CommandContextDescriptor(CurrentUserContext.class),
            new CommandContextDescriptor
                (BooleanContext.class, DO_EDIT_WITH_PREFIX),
            new CommandContextDescriptor
                (ChoiceContext.class, NOLOCK_PREFIX),
            new CommandContextDescriptor
                (ChoiceContext.class, UPDATE_PREFIX),
            new CommandContextDescriptor
                (ChoiceContext.class, OVERWRITE_PREFIX),
            new CommandContextDescriptor
                (ChoiceContext.class, DELETED_IN_STAGING_PREFIX)
        };
        return CommandManager.concatenate(super.getNeededContexts(), ccd);
    }
}
