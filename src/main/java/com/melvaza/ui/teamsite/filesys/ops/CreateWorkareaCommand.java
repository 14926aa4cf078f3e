package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSInvalidGroupException;
import com.melvaza.cssdk.access.CSInvalidUserException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSInvalidBaseEditionException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.base.util.CommentContext;
import com.melvaza.ui.teamsite.access.GroupContext;
import com.melvaza.ui.teamsite.access.UserContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CurrentAreaContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileNameContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

/**
 * Creates a new workarea given context parameters.
 *
 * Context flow
 *  Get in:
 *  Workarea name entered by user or other.
 *  Branch - parent branch for the workarea (or a placeholder of it)
 *  Base edition, or the last edition of the branch if none is given.
 *  User, group, description, private - from workarea properties page.
 *  Set out:
 *  CurrentArea set to the new workarea if success
 *  Error messages if error
 *
 * Design:
 *  Available: if the current node is a branch or placeholder
 *  Required contexts: UserContext - the user that will own the workarea
 *  GroupContext - the group that will have access to the workarea
 *  FileNameContext - the name to give to the new workarea (must be unique)
 *  CurrentNodeContext "edition" - the base edition to use for the workarea
 *  BooleanContext "private" - if true, is private, else public
 *  Execute: call parent branch's createWorkarea method with the name and other context inputs.
 *  Output: CurrentArea set to the new Workarea, errors if any
 */
public class CreateWorkareaCommand extends FileSystemCommand {

    /**
     * These prefixes tell apart contexts of the same class: two CurrentNodeContexts, and two
     * BooleanContexts for group and private.
     */
    public static final String EDITION_PREFIX = "edition";
    public static final String DESCRIPTION_PREFIX = "description";
    public static final String PRIVATE_PREFIX = "private";
    public static final String GROUP_PREFIX = "group";

    public Object getOperationType(ContextSet ctxset) {
        return getOperationType(CurrentNodeContext.class, ctxset);
    }

    /**
     * A placeholder is resolved to its branch before the type check. Any node that is not a branch
     * then gets 3.
     */
    public int isAllowed(ContextSet ctxset, CSNode node) throws CSException {
        // for create commands, we require that the parent is a branch
        if(node.getKind() == 16) { // placeholder
            node = ((CSPlaceHolder)node).getBranch();
        }
        return node instanceof CSBranch
                ? 1
                : 3;
    }

    /**
     * test if allowed based on current node (branch or placeholder)
     * @param ctxset
     * @param node
     * @return 1 if a workarea can be created in the context of the node, otherwise 2.
     * @throws CSException
     */
    public int isAllowedOnContainer(ContextSet ctxset, CSNode node) throws CSException {
        // don't allow creating a workarea while inside the config branch.
        if(ConfigBranchUtils.isConfigBranch(node.getVPath())) {
            // The config branch check runs first, so even a branch inside it gets 2.
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        // A kind-16 node is accepted here without resolving its branch, unlike isAllowed.
        return node.getKind() == 16 
            || node instanceof CSBranch
                ? 1
                : 2;
    }

    public CommandForward execute(ContextSet contexts)
            throws Exception {
        ErrorContext errors = (ErrorContext)contexts.getContext(ErrorContext.class);
        CurrentNodeContext cnCtx = (CurrentNodeContext)contexts.getContext(CurrentNodeContext.class);
        CSNode node = cnCtx.getCurrentNode();
        // A placeholder whose branch comes back null is caught by the null check that follows.
        if(node instanceof CSPlaceHolder)
            node = ((CSPlaceHolder)node).getBranch();
        if(node == null || !(node instanceof CSBranch)) {
            // the parent must be a branch
            errors.addErrorMessage("common.invalid_parent_branch.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { cnCtx.getVPath() });
            return CommandForward.ERROR;
        }
        // verified the current branch is valid.
        cnCtx.setCurrentNode(node);
        // From here the context holds the resolved branch rather than the placeholder, so a
        // re-prompt starts from the branch.
        CSBranch parentBranch = (CSBranch) node;
        // get the name, user and group
        FileNameContext fileName = (FileNameContext)contexts.getContext(FileNameContext.class);
        if(!isValidName(fileName, errors)) { 
            // An invalid name returns at once, before the group and base edition errors are
            // collected.
            return PROMPT_FOR_NAME;
        }
        UserContext user = (UserContext)contexts.getContext(UserContext.class);
        CSUser csuser = user.getUser();
        BooleanContext isGroup = (BooleanContext) contexts.getContext(BooleanContext.class, GROUP_PREFIX);
        CSGroup csgroup = null;
        // only query for group if checking the group box
        GroupContext groupCtx = (GroupContext)contexts.getContext(GroupContext.class);
        // The group is read only when the group box is set. Otherwise null is passed to
        // createWorkarea.
        if (isGroup.isTrue()) {
            csgroup = groupCtx.getGroup();
        }
        BooleanContext isPrivate = (BooleanContext) contexts.getContext(BooleanContext.class, PRIVATE_PREFIX);
        // note: not checking csuser is null
        // if group is entered, we have to validate it, though
        if(isGroup.isTrue() && (csgroup == null || csgroup.getName().equalsIgnoreCase(""))) {
            // A group with an empty name counts as invalid. No return here, so base edition
            // problems are reported in the same pass.
            errors.addErrorMessage("common.invalid_group.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { groupCtx.getGroupName() });
        }
        // if the base edition exists, uses it.  else uses the last edition
        CurrentNodeContext basectx = (CurrentNodeContext)contexts.getContext( CurrentNodeContext.class, EDITION_PREFIX );
        CSEdition baseEdition = null;
        try {
            // A node that is not an edition throws ClassCastException. The handler clears the node
            // so the next attempt does not keep it.
            baseEdition = (CSEdition) basectx.getCurrentNode();
            if(baseEdition == null) {
                // A null path means no base edition was given, so the branch's last edition is
                // used. A path that resolved to nothing is reported as not found.
                if(basectx.getVPath() == null) { // explicitly not set gets last
                    baseEdition = parentBranch.getLastEdition();
                }
                else {
                    errors.addErrorMessage("common.file_not_found.error.msg",
                                            "com.melvaza.ui.teamsite.filesys",
                                            new Object[] { basectx.getVPath() });
                }
            }
        } catch(ClassCastException cce) {
            errors.addErrorMessage("common.invalid_base_edition.error.msg",
                                    "com.melvaza.ui.teamsite.filesys",
                                    new Object[] { basectx.getVPath() });
            basectx.setCurrentNode(null);
        }
        // note: not checking baseEdition null
        // quit if errors so far
        if(errors.isError() || errors.hasMessages()) {
            // Any message, not only errors, sends the user back to the name prompt.
            return PROMPT_FOR_NAME;
        }
        // get the description (comment)
        CommentContext descCtx = (CommentContext)contexts.getContext(CommentContext.class, DESCRIPTION_PREFIX);
        String description = descCtx.getComment();
        // got the input.  execute the command.
        try {
            if(FileSystemConstants.LOGGER.isDebugEnabled()) {
                FileSystemConstants.LOGGER.debug(
                        "parent path: " + parentBranch.getVPath() +
                        ". user: " + user.getUserName() +
                        ", group: " + groupCtx.getGroupName() +
                        ", name: " + fileName.getName() +
                        ", description:  " + description +
                        ", base edition: " + baseEdition.getVPath() +
                        ", isPrivate: " + isPrivate.isTrue() );
            }
            // all the checking done, create the workarea!
            CSWorkarea ws = parentBranch.createWorkarea(
                                        fileName.getName(),
                                        csuser,
                                        (csgroup == null ? null : csgroup),
                                        description,
                                        baseEdition );
            // The private flag is set in a separate call after the workarea exists.
            ws.setPrivate( isPrivate.isTrue() );
             // Success.
            CurrentAreaContext currentArea = (CurrentAreaContext)contexts.getContext(CurrentAreaContext.class);
            currentArea.setCurrentArea( ws );
            return CommandForward.SUCCESS;
        } catch (CSObjectAlreadyExistsException oae) {
            errors.addErrorMessage("common.already_exists.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { fileName.getName() } );
            return PROMPT_FOR_NAME; // b/c name could be changed

        } catch (CSInvalidGroupException ige) {
            errors.addErrorMessage("common.invalid_group.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { csgroup.getName() } );
            return CommandForward.ERROR;
        } catch (CSInvalidUserException iue) {
            errors.addErrorMessage("common.invalid_user.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { csuser.getName() } );
            return CommandForward.ERROR;
        } catch (CSInvalidBaseEditionException be) {
            errors.addErrorMessage("common.invalid_base_edition.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { baseEdition.getVPath() } );
            return CommandForward.ERROR;
        } catch (CSException cse) {
            errors.addError("common.cs.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { cse.getMessage() }, cse );
            return CommandForward.ERROR;
        }
    }

    /**
     * CurrentNodeContext and BooleanContext each appear more than once, told apart by prefix. Each
     * entry is read separately in execute.
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(FileNameContext.class),
            new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(CurrentAreaContext.class),
            new CommandContextDescriptor(CurrentNodeContext.class, EDITION_PREFIX),
            new CommandContextDescriptor(UserContext.class),
            new CommandContextDescriptor(GroupContext.class),
            new CommandContextDescriptor(CommentContext.class, DESCRIPTION_PREFIX),
            new CommandContextDescriptor(BooleanContext.class, PRIVATE_PREFIX),
            new CommandContextDescriptor(BooleanContext.class, GROUP_PREFIX)
        };
    }

}
