/*
 * Thaws the store held by CurrentStoreContext. The permission checks offer the command only for a
 * store in state 1, at top level, or in a listing that contains stores. execute then rejects a
 * missing store or one in state 0, calls thaw(), and turns any CSException into an ErrorContext
 * entry and ERROR.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentStoreContext;

public class ThawStoreCommand extends FileSystemCommand {

    public Object getOperationType(ContextSet contextSet) {
        return getOperationType(CurrentStoreContext.class,contextSet);
    }

    /**
     * Non-store nodes return IS_NEVER_ALLOWED, while a store in any state other than 1 returns
     * IS_NOT_ALLOWED.
     */
    public int isAllowed(ContextSet contextSet, CSNode csNode) throws CSException {
        if ( !(csNode instanceof CSStore) ) {
            return AuthorizationManager.IS_NEVER_ALLOWED;
        } else {
            // only stores in state 1 may be thawed
            if ( ((CSStore)csNode).getState() == 1 ) {
                return AuthorizationManager.IS_ALLOWED;
            } else {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
        }
    }

    /**
     * Decides from the listing alone: the container node is ignored, and the command is offered
     * when the listing contains the CSStore kind.
     */
    public int isAllowedOnContainer(ContextSet contextSet, CSNode csNode, ListDescriptionContext ldc) {
        return ldc.containsKind(CSStore.class) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }
    
    public int isAllowedOnContainer(ContextSet contextSet, CSNode csNode) {
        // only allowed at the top level (no container or the root)
        return ( ( csNode == null ) || ( csNode instanceof CSRoot ) ) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }


    public CommandForward execute(ContextSet contextSet) throws Exception {
        ErrorContext ec = (ErrorContext)contextSet.findContext(ErrorContext.class);
        CurrentStoreContext cs = (CurrentStoreContext)contextSet.getContext(CurrentStoreContext.class);

        CSStore currentStore = cs.getCurrentStore();
        // A missing store is reported with no message arguments.
        if ( currentStore == null ) {
            ec.addError("thaw.error.store.required","com.melvaza.ui.teamsite.filesys",null,null);
            return CommandForward.ERROR;
        }

        // Only state 0 is rejected here, so a store in a state other than 0 or 1 still reaches
        // thaw(), unlike in isAllowed.
        if ( currentStore.getState() == 0 ) {
            ec.addError("thaw.error.store.running","com.melvaza.ui.teamsite.filesys",new Object[]{currentStore.getVPath()},null);
            return CommandForward.ERROR;
        }

        // A thaw failure is reported with the exception's own message rather than a bundle key.
        try {
            currentStore.thaw();
        } catch ( CSException cse ) {
            ec.addError(cse.getMessage(),cse);
            return CommandForward.ERROR;
        }

        return CommandForward.SUCCESS;
    }


    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[] {
                new CommandContextDescriptor(CurrentStoreContext.class),
                new CommandContextDescriptor(CSClientContext.class)
            };
    }

}
