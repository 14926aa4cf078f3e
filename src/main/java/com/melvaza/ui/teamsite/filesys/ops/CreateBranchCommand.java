/*
 * Creates a sub-branch under the branch held in the current node context. The name, owner, group,
 * base edition, lock model, description and private/inherit flags each come from their own context
 * in the shared context set. execute validates in a fixed order: parent branch (a placeholder is
 * resolved first), then name, then owner, then base edition. Each failure either ends with ERROR
 * or returns to the name prompt, with messages queued in the error context. On success the current
 * node context points at the new branch instead of its parent. The nested LockModelContext carries
 * the lock_model parameter and accepts only 0, 1 or 2.
 */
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
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.base.util.CommentContext;
import com.melvaza.ui.teamsite.access.GroupContext;
import com.melvaza.ui.teamsite.access.UserContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileNameContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates a branch relative to the current node context.  The user, group, and last edition
 * of the new branch can be overridden by registering corresponding contexts.
 */
public class CreateBranchCommand extends FileSystemCommand
{
	@Override
    public Object getOperationType(ContextSet contextSet)
    {
        // The operation type comes from the current node context, the same context execute reads
        // the parent branch from.
        return getOperationType(CurrentNodeContext.class, contextSet);
    }
    
	@Override
    public int isAllowed(ContextSet contextSet, CSNode node)
    {
        // Only a branch can be the target; any other node gets IS_NEVER_ALLOWED rather than
        // IS_NOT_ALLOWED.
        return (node instanceof CSBranch) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NEVER_ALLOWED;
    }

	@Override
	public int isAllowedOnContainer(ContextSet contextSet, CSNode node)
	{
		// Config branches are refused before the type check, so a branch whose vpath
		// ConfigBranchUtils reports as config yields IS_NOT_ALLOWED.
		if (ConfigBranchUtils.isConfigBranch(node.getVPath())) {
			return AuthorizationManager.IS_NOT_ALLOWED;
		}

		return (node instanceof CSBranch) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
	}

    public CommandForward execute(ContextSet contextSet) throws Exception
    {
    	// Every message this method adds, on any path, goes into this one error context.
    	ErrorContext errorCtx = (ErrorContext)contextSet.findContext(ErrorContext.class);
    	
    	CurrentNodeContext cnCtx = (CurrentNodeContext)
    			contextSet.getContext(CurrentNodeContext.class);
    	
    	CSNode node = cnCtx.getCurrentNode();
    	// A placeholder is replaced by its branch before the type check, so a placeholder whose
    	// branch is null or not a CSBranch falls into the error below.
    	if (node instanceof CSPlaceHolder) {
    		node = ((CSPlaceHolder)node).getBranch();
    	}
    	
        if (node == null || !(node instanceof CSBranch)) {
        	errorCtx.addErrorMessage(
        			"common.invalid_parent_branch.error.msg", 
        			"com.melvaza.ui.teamsite.filesys",
        			new Object[] { cnCtx.getVPath() } ); 
            return CommandForward.ERROR;
        }
        // this may be a branch that was resolved from a placeholder, so update
        // the current node context
        cnCtx.setCurrentNode(node);
        
        CSBranch parentBranch = (CSBranch)node;
        
        FileNameContext fileNameCtx = (FileNameContext)
                contextSet.getContext(FileNameContext.class);
        
        // isValidName reports its own problems into errorCtx; an invalid name returns to the
        // prompt so the user can retry instead of ending with ERROR.
        if (!isValidName(fileNameCtx, errorCtx)) return PROMPT_FOR_NAME;
        
        // Names that ConfigBranchUtils rejects for content branches end the command with ERROR,
        // not a re-prompt.
        if( !ConfigBranchUtils.isBranchNameValidForContentBranch(fileNameCtx.getName())) {
        	errorCtx.addErrorMessage(
        			"create_rename_branch.name.unsupported.error.msg", 
        			"com.melvaza.ui.teamsite.filesys",
        			null);
        	return CommandForward.ERROR;
        }
        
        LockModelContext lmCtx = (LockModelContext)
                contextSet.getContext(LockModelContext.class);
        
        UserContext userCtx = (UserContext)
                contextSet.getContext(UserContext.class);
        
        CSUser user = userCtx.getUser();
        
        // An owner is required: a null user, or one whose name is empty, stops here before the
        // group or base edition is looked up.
        if (user == null || "".equals(user.getName())) {
        	errorCtx.addErrorMessage("common.no_owner.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[0]);
            return CommandForward.ERROR;
        } 

        GroupContext groupCtx = (GroupContext)
                contextSet.getContext(GroupContext.class);
        
        CSGroup group = groupCtx.getGroup();
        
        // The base edition lives in a second CurrentNodeContext registered under EDITION_PREFIX,
        // separate from the one holding the parent branch.
        CurrentNodeContext baseEditionCtx = (CurrentNodeContext)
            contextSet.getContext(CurrentNodeContext.class, EDITION_PREFIX);
        
        CSEdition baseEdition = null;
        
        try {
            baseEdition = (CSEdition)baseEditionCtx.getCurrentNode();
            
            // There are three outcomes: a CSEdition node is used as it is; no node but a set vpath
            // means the chosen path was not found, and an error is queued; no node and no vpath
            // falls back to the parent branch's last edition.
            if (baseEdition == null) {
                if (baseEditionCtx.getVPath() != null) {
                    errorCtx.addErrorMessage( "common.file_not_found.error.msg", 
                            "com.melvaza.ui.teamsite.filesys", new Object[] {baseEditionCtx.getVPath()} );
                } else {
                    // use the last edition if none was chosen
                    baseEdition = parentBranch.getLastEdition();
                }
            }
        } catch (ClassCastException cce) {
            // Any node that is not a CSEdition, such as a workarea, makes the cast above fail; the
            // message is queued and flow continues to the error check below.
            errorCtx.addErrorMessage(
                            "common.invalid_base_edition.error.msg",
                            "com.melvaza.ui.teamsite.filesys", 
                            new Object[] { baseEditionCtx.getVPath() });
            
            // need to clear the bad value from the current node context, because
            // the next time through the chooser will be invoked, the context
            // object will still exist, and will have a current node, which
            // is only valid if it is a CSEdition
            baseEditionCtx.setCurrentNode(null);
        }
        
        // prompt for name again if an error occurred
        if (errorCtx.isError() || errorCtx.hasMessages()) {
            // The test covers the whole error context, and both errors and plain messages count,
            // so anything queued before this point sends the user back to the prompt.
            return PROMPT_FOR_NAME;
        }
        
        
        // The description is read from the CommentContext registered under DESCRIPTION_PREFIX and
        // may be whatever that context holds.
        CommentContext descriptionCtx = (CommentContext)
                contextSet.getContext(CommentContext.class, DESCRIPTION_PREFIX);
        
        String description = descriptionCtx.getComment();
        
        try {
        	if (LOGGER.isDebugEnabled()) {
	            LOGGER.debug("parent branch: " + parentBranch.getVPath() + 
                        ", user: " + userCtx.getUserName() +
                        ", group: " + groupCtx.getGroupName() +
                        ", name: " + fileNameCtx.getName() +
                        ", description: " + description +
                        ", base edition: " + baseEdition.getVPath());
            }
	       
	         // The lock model comes from LockModelContext, which yields 0 when no lock_model
	         // parameter was set.
	         CSBranch newBranch = parentBranch.createSubBranch(
                                            fileNameCtx.getName(), user, 
                                            group, description, baseEdition, 
                                            lmCtx.getLockModel());
	        // The current node context is moved to the new branch right after creation, before the
	        // flags are applied.
	        cnCtx.setCurrentNode(newBranch);
	        
	        BooleanContext privateNode =
	        		(BooleanContext) contextSet.getContext(BooleanContext.class, PRIVATE_PREFIX);
	        BooleanContext inheritNode = 
	        		(BooleanContext) contextSet.getContext(BooleanContext.class, INHERIT_PREFIX);
	        
	        // The private and inherit flags are set only after the branch exists; a CSException
	        // from these setters is caught below and reported as ERROR even though the branch was
	        // already created and the context updated.
	        newBranch.setPrivate(privateNode.isTrue());
	        newBranch.setPermissionsInherited(inheritNode.isTrue());
	        
	        return CommandForward.SUCCESS;
        } catch (CSObjectAlreadyExistsException oae) {
        	errorCtx.addErrorMessage( "common.already_exists.msg",
        	        "com.melvaza.ui.teamsite.filesys", new Object[] {fileNameCtx.getName()});

            return PROMPT_FOR_NAME;
        } catch (CSInvalidGroupException ige) {
        	errorCtx.addErrorMessage("common.invalid_group.error.msg",
        	        "com.melvaza.ui.teamsite.filesys", new Object[] {group.getName()});

            return CommandForward.ERROR;
        } catch (CSInvalidUserException iue) {
        	errorCtx.addErrorMessage("common.invalid_user.error.msg",
        	        "com.melvaza.ui.teamsite.filesys", new Object[] {user.getName()});

            return CommandForward.ERROR;
        } catch (CSInvalidBaseEditionException ibe) {
        	errorCtx.addErrorMessage("common.invalid_base_edition.error.msg",
        	        "com.melvaza.ui.teamsite.filesys",
        	        new Object[] { baseEdition.getVPath() });

        	return CommandForward.ERROR;
       	} catch (CSException cse) {
       		// Any remaining CSException gets a generic message carrying the exception text and the
       		// exception itself; Java requires the more specific catches above to stay ahead of
       		// this one.
       		errorCtx.addError("common.cs.error.msg",
            		"com.melvaza.ui.teamsite.filesys", 
                    new Object[] { cse.getMessage() }, cse);

          	return CommandForward.ERROR;
       	}
    }
    
	public CommandContextDescriptor[] getNeededContexts() {
        
        // Lists every context execute reads; entries of the same class are told apart by prefix,
        // and each prefix matches the one execute passes to getContext.
        return new CommandContextDescriptor[] {
            	new CommandContextDescriptor(FileNameContext.class),
                new CommandContextDescriptor(CurrentNodeContext.class),
                new CommandContextDescriptor(CurrentNodeContext.class, EDITION_PREFIX),
                new CommandContextDescriptor(UserContext.class),
                new CommandContextDescriptor(GroupContext.class),
                new CommandContextDescriptor(BooleanContext.class, PRIVATE_PREFIX),
                new CommandContextDescriptor(BooleanContext.class, INHERIT_PREFIX),
                new CommandContextDescriptor(CommentContext.class, DESCRIPTION_PREFIX),
                new CommandContextDescriptor(LockModelContext.class) 
        };
    }
    
    /**
     * Holds the lock model for this command; getNeededProperties pairs the lockModel property with
     * the lock_model parameter, and create does nothing because there is no other state to set up.
     */
    public static class LockModelContext extends AbstractContext {
        public final static String PARAM_NAME = "lock_model";

        /**
         * null means unset; an Integer is used so hasLockModel can tell unset apart from an
         * explicit 0.
         */
        private Integer lockModel;
        
        public boolean doBeanInitialize() {
            return true;
        }
        
        public ParamProperty[] getNeededProperties() {
            return new ParamProperty[] {
                    new ParamProperty("lockModel", PARAM_NAME)
            };
        }
        
        public void create(String name, Context.ScopeAccess scopeAccess)
            throws ContextValidationException
        {
            // do nothing
        }
        
        /**
         * Set the lock model that will be used when the branches are created
         * by this command.  Must be 0, 1 or 2.
         * @param lockModel
         */
        public void setLockModel(int lockModel) {
            // Any value outside 0, 1 and 2 throws before assignment, so the field stays either
            // null or one of those three values, and a rejected call keeps the previous value.
            if (lockModel != 0 &&
                    lockModel != 1 &&
                    lockModel != 2) {
                throw new IllegalArgumentException(
                        "invalid lock model: " + lockModel);
            }
            this.lockModel = new Integer(lockModel);
        }
        
        /**
         * Get the lock model
         * @return the specified lock model, or 0 if not specified
         */
        public int getLockModel() {
            return lockModel == null ? 0 : lockModel.intValue();
        }
        
        /**
         * Check if the lock model has been set
         * @return true if the lock model is set, otherwise false
         */
        public boolean hasLockModel() {
            return lockModel != null;
        }
    }
    
    private static final Log LOGGER = LogFactory.getLog(CreateBranchCommand.class);
    
    /**
     * These prefixes tell apart contexts of the same class in one context set: the base edition
     * versus the current node, and the private flag versus the inherit flag.
     */
    public static final String EDITION_PREFIX = "edition";
    public static final String PRIVATE_PREFIX = "branchPrivate";
    public static final String INHERIT_PREFIX = "branchInherit";
    public static final String DESCRIPTION_PREFIX = "description";
}
