/*
 * Freezes one store: the store taken from the current-node context, for a number of seconds or
 * indefinitely. isAllowed and the two isAllowedOnContainer methods offer the command only for
 * stores that are not yet frozen, inside a listing that contains a store, under the root or no
 * container. execute works in rounds: it rejects a missing or frozen store, returns a forward
 * asking for a duration until DurationContext holds one, then one asking for confirmation while
 * the confirm context asks for it. Only after both does it call freeze.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.util.ConfirmContext;

/**
 * Freezes a store.
 */
public class FreezeStoreCommand extends FileSystemCommand
{
    /**
     * Allows an arbitrary duration to be specified
     */
    public static class DurationContext implements Context
    {
        /**
         * number of Seconds
         */
        public static final String DURATION_PARAM = "duration";
        /**
         * ignore duration
         */
        public static final String FOREVER_PARAM = "forever";
        
        /**
         * Both stay null until a setter runs, which is how hasDuration tells whether the user has
         * answered the duration prompt yet.
         */
        private Integer duration = null;
        private Boolean forever = null;
        
        public boolean doBeanInitialize() {
            return true;
        }
        
        public void create(String key, Context.ScopeAccess access) throws ContextValidationException
        {
        }
        
        public void setForever(boolean b)
        {
            // Passing true also sets duration to Integer.MAX_VALUE; passing false leaves an
            // earlier duration in place.
            forever = new Boolean(b);
            if (b)
            {
                duration = new Integer(Integer.MAX_VALUE);
            }
        }
        
        public boolean isForever()
        {
            return (forever != null) ? forever.booleanValue() : false;
        }
        
        public void setDuration(int seconds)
        {
            // Zero is accepted; setting any duration also clears the forever flag explicitly, so
            // hasDuration becomes true even for 0 seconds.
            if (seconds < 0)
            {
                throw new IllegalArgumentException("duration must be a non negative number of seconds");
            }
            duration = new Integer(seconds);
            forever = new Boolean(false);
        }
        
        public int getDuration()
        {
            // Returns 0 when no duration has been set.
            return (duration == null) ? 0 : duration.intValue();
        }
        
        public boolean hasDuration()
        {
            // True after any setter call, including setForever(false) on its own.
            return (duration != null || forever != null);
        }
    }
    
    public static final CommandForward PROMPT_FOR_DURATION = new CommandForward("prompt_for_duration");
    public static final CommandForward PROMPT_CONFIRM = new CommandForward("prompt_for_confirmation");
    
    public Object getOperationType(ContextSet contextSet)
    {
        return getOperationType(CurrentNodeContext.class, contextSet);
    }
    
    // override and handle store specific dependencies
    public int isAllowed(ContextSet contextSet, CSNode node)
    throws com.melvaza.cssdk.common.CSException
    {
        // A node that is not a store can never qualify, so it gets IS_NEVER_ALLOWED, while a
        // frozen store only gets IS_NOT_ALLOWED because its state can change.
        if (!(node instanceof CSStore)) {
            return AuthorizationManager.IS_NEVER_ALLOWED;
        }
        // state 1: the store is already frozen
        return (((CSStore)node).getState() == 1) ? AuthorizationManager.IS_NOT_ALLOWED : AuthorizationManager.IS_ALLOWED;
    }
    
    public int isAllowedOnContainer(ContextSet contextSet, CSNode node, ListDescriptionContext listDescCtx)
    {
        return (listDescCtx.containsKind(CSStore.class)) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }
    
    public int isAllowedOnContainer(ContextSet contextSet, CSNode node)
    {
        // A null container is treated the same as the root.
        return (node == null || node instanceof CSRoot) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }
    
    public CommandForward execute(ContextSet contextSet)
    throws Exception
    {
        ErrorContext errorCtx = (ErrorContext) contextSet.findContext(ErrorContext.class);
        // csCtx is there to supply the current node
        CurrentNodeContext csCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
        // only the current node is used
        CSNode node = csCtx.getCurrentNode();

        // does not perform multiple stores for now
        if (node != null && node instanceof CSStore)
        {
            CSStore store = (CSStore) node;
            // A store already in state 1 (frozen) is reported with its path instead of being
            // frozen again.
            if (store.getState() == 1)
            {
                errorCtx.addErrorMessage("freeze.error.store.frozen", "com.melvaza.ui.teamsite.filesys", new Object[]{ store.getVPath()});
                return CommandForward.ERROR;
            }
          
            // prompt for length of freeze if the duration has not yet been specified
            DurationContext dCtx = (DurationContext) contextSet.getContext(DurationContext.class);
            // The duration prompt comes before the confirmation prompt, so confirmation is only
            // asked for once a duration is known.
            if (!dCtx.hasDuration()) return PROMPT_FOR_DURATION;
          
            ConfirmContext confirmCtx = (ConfirmContext) contextSet.getContext(ConfirmContext.class);
            if (confirmCtx.isConfirm()) return PROMPT_CONFIRM;
            
            // Forever is passed to freeze as -1, not as the Integer.MAX_VALUE kept in
            // DurationContext; setDuration(3600) is passed as 3600.
            int duration = (dCtx.isForever()) ? -1 : dCtx.getDuration();
            try {
                store.freeze(duration);
            } catch (CSException e) {
                // Any CSException from freeze becomes an error entry carrying its message and the
                // exception.
                errorCtx.addError(e.getMessage(), e);
                return CommandForward.ERROR;
            }
            return CommandForward.SUCCESS;
        }
        // Reached when there is no current node or when it is not a store.
        errorCtx.addErrorMessage("freeze.error.store.required", "com.melvaza.ui.teamsite.filesys", null);
        return CommandForward.ERROR;
    }
    
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[]{
            // stores the freeze duration once it is specified
            new CommandContextDescriptor(DurationContext.class),
            // used to prompt for confirmation
            new CommandContextDescriptor(ConfirmContext.class),
            // to supply the current node
            new CommandContextDescriptor(CurrentNodeContext.class)
        };
    }
}
