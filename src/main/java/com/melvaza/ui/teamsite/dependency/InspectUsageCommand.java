/*
 * Looks up one asset named by a UAI and fills an InspectUsageContext with the files that depend on
 * it or that it depends on. The UAI and an external flag come from InspectUsageContext, which
 * reads them from request parameters. External UAIs go straight to the client's external-asset
 * lookup; internal ones are parsed as a vpath and sent to the client call that matches the node
 * kind. Any outcome other than a filled dependency list is stored as the context's error message.
 * The forward returned is always SUCCESS, so the view has to read that message to notice a
 * failure.
 */
package com.melvaza.ui.teamsite.dependency;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.impl.FileSysUtils;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InspectUsageCommand extends AbstractCommand {
    private static final Log LOGGER = LogFactory.getLog(InspectUsageCommand.class);

    public CommandForward execute(ContextSet contextSet) throws Exception {
        ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
        CurrentNodeContext nodeCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
        nodeCtx.getCurrentNode();        
        // The true argument goes to the context set's own lookup; after that, uai and external
        // hold whatever InspectUsageContext.create read from the request.
        InspectUsageContext inspectUsageCtx = (InspectUsageContext) contextSet.getContext(InspectUsageContext.class, true);
        CSClientContext clientCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);        
        try {
            String assetUAI = inspectUsageCtx.getUai();
            boolean isExternal = inspectUsageCtx.isExternal();
            CSAssociatable asset = null;
            // External assets are fetched by the raw UAI; internal ones need getAsset, because
            // only a vpath's node kind tells which client call can return the object.
            if(isExternal) {
                asset = clientCtx.getCSClient().getExternalAsset(assetUAI, 0);
            } else {
                asset = getAsset(clientCtx.getCSClient(), assetUAI);            
            }
            // A null asset comes from getAsset's default branch (unknown node kind) or from the
            // external lookup returning nothing. Both are shown to the user as "Invalid asset"
            // followed by the UAI.
            if(asset == null) {
                if(LOGGER.isDebugEnabled()) LOGGER.debug("Invalid asset " + assetUAI);
                inspectUsageCtx.setErrorMessage("Invalid asset " + assetUAI);                
            } else {
                // setDependencyInfoList builds and replaces the array that the next line reads, so
                // this call has to come first. It may throw CSException, which the catch below
                // turns into a message.
                inspectUsageCtx.setDependencyInfoList(asset);
                InspectUsageContext.DependencyInfo[] depInfo = inspectUsageCtx.getDependencyInfoList();
                // An asset with no dependees or dependents still reaches the view, but with an
                // error message set instead of an empty table.
                if(depInfo == null || depInfo.length == 0) {
                    if(LOGGER.isDebugEnabled()) LOGGER.debug("No dependencies for item.");
                    inspectUsageCtx.setErrorMessage("No dependencies for item.");
                } else {
                    if(LOGGER.isDebugEnabled()) LOGGER.debug("Dependencies for item " + depInfo.length);
                }
            }
        } catch (CSException cse) {
            // Only CSException and its subclasses are caught here: the localized text plus the
            // exception's toString become the error message. Any other exception propagates out of
            // execute.
            TUserMessage msg = new TUserMessage("inspect_usage.retrieve_dependencies.error.msg", 
                    "com.melvaza.ui.teamsite.filesys");
            inspectUsageCtx.setErrorMessage(msg.toString() + " - " + cse);
        }                
        // SUCCESS is returned even after an error message was set; errors reach the user only
        // through InspectUsageContext.
        return CommandForward.SUCCESS;
    }
    
    /**
     * Parses the UAI as a CSVPath and dispatches on the number from FileSysUtils.getNodeType: each
     * recognized value maps to the client getter named in its case. Kinds 1 and 2 both resolve
     * through getFile, and every lookup that takes it is called with validate set to true.
     */
    private CSAssociatable getAsset(CSClient client, String uai) 
        throws CSAuthorizationException, CSExpiredSessionException, CSRemoteException, CSException {
        CSVPath vpath = new CSVPath(uai);
        int nodeKind = FileSysUtils.getNodeType(vpath);
        boolean validate = true;        
        switch(nodeKind) {
            case 9:    
                return client.getBranch(vpath, validate);
            case 2:
                return client.getFile(vpath);
            case 1:
                return client.getFile(vpath);
            case 13:
                return client.getRoot();
            case 12:
                return client.getStaging(vpath, validate);
            case 8:
                return client.getStore(vpath, validate);
            case 11:
                return client.getEdition(vpath, validate);
            case 10:
                return client.getWorkarea(vpath, validate);        
            // Unrecognized kinds yield null rather than an exception, which execute reports as an
            // invalid asset.
            default:
                return null;
        }
    }

    /**
     * The framework supplies these three contexts before execute, which fetches each of them
     * without a null check.
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[] {
                new CommandContextDescriptor(CSClientContext.class),
                new CommandContextDescriptor(CurrentNodeContext.class),
                new CommandContextDescriptor(InspectUsageContext.class)
        };
    }
}
