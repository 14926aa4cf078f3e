/*
 * Builds the two permission lists shown for the current node: the local entries and the inherited
 * entries. The node from CurrentNodeContext is first mapped to its branch. The branch's permission
 * info is then split by vpath into local and inherited PermissionObjects. Each list is paged
 * through its own PaginationContext and stored in the PermissionEntriesContext under the same key,
 * "local" or "inherited". The optional paged-list config IDs are applied to the pagination
 * contexts before paging, so the page size and settings they carry shape the result. Every
 * permission check returns IS_ALLOWED.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPermissionInfo;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command is called for getting the inherit and local PermissionEntries 
 * and populating PermissionEntriesContexts. 
 */
public class GetPermissionEntriesCommand extends FileSystemCommand {
    private static final Log LOGGER = LogFactory.getLog(GetPermissionEntriesCommand.class);


    /**
     * Context keys that tell apart the two PaginationContext instances and the two
     * PermissionEntriesContext instances this command reads and fills.
     */
    public static final String INHERITED = "inherited";
    public static final String LOCAL = "local";

    /**
     * Names of the optional command parameters that pick a PagedListTag configuration for each
     * list.
     */
    private static final String LOCAL_PAGED_LIST_CONFIG_PARAM = "local_pagedlist_config";
    private static final String INHERIT_PAGED_LIST_CONFIG_PARAM = "inherit_pagedlist_config";

    /**
     * Both IDs are null when the matching parameter is absent; the matching pagination context is
     * then used without applying a UI element.
     */
    private String localPagedListConfigID;
    private String inheritedPagedListConfigID;


    public GetPermissionEntriesCommand(CommandParameters params)  {
        localPagedListConfigID = params.getParameter(LOCAL_PAGED_LIST_CONFIG_PARAM);
        inheritedPagedListConfigID = params.getParameter(INHERIT_PAGED_LIST_CONFIG_PARAM);
    }
    

    /**
     * The operation type is taken from the CurrentNodeContext, because that context holds the node
     * whose permissions are read.
     */
    public Object getOperationType(ContextSet contextSet) {
        return getOperationType(CurrentNodeContext.class, contextSet);
    }

    /**
     * Reading permissions is permitted for any node, so neither check looks at the node or its
     * container.
     */
    protected int isAllowed(ContextSet contextSet, CSNode node) throws CSException {
        return AuthorizationManager.IS_ALLOWED;
    }

    protected int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException {
        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * PaginationContext and PermissionEntriesContext are each requested twice and told apart only
     * by the INHERITED and LOCAL keys; execute fetches them with the same keys.
     */
    public CommandContextDescriptor[] getNeededContexts()  {
        return new CommandContextDescriptor[] {
             new CommandContextDescriptor(CurrentNodeContext.class),
             new CommandContextDescriptor(CSClientContext.class),
             new CommandContextDescriptor(LocaleContext.class),
             new CommandContextDescriptor(PaginationContext.class, INHERITED),
             new CommandContextDescriptor(PaginationContext.class, LOCAL),
             new CommandContextDescriptor(AccessUpdateCommand.PermissionEntriesContext.class, INHERITED),
             new CommandContextDescriptor(AccessUpdateCommand.PermissionEntriesContext.class,  LOCAL)
        };
    }


    public CommandForward execute(ContextSet contextSet) throws Exception{

        // get the context from the request
        ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
        CurrentNodeContext cnCtx = (CurrentNodeContext)contextSet.getContext(CurrentNodeContext.class);
        // This is the node the user selected; it may be a workarea, file, placeholder, staging
        // area or edition, and each of these is replaced below.
        CSNode node = cnCtx.getCurrentNode();

        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("node:" + node.getVPath().toString());
        }

        // areas, files and editions are mapped to their branch
        if(node instanceof CSWorkarea){
            node = ((CSWorkarea)node).getBranch();
        }
        else if(node instanceof CSFile){
            node = ((CSFile)node).getArea().getBranch();
        }
        else if(node instanceof CSPlaceHolder){
            node = ((CSPlaceHolder)node).getBranch();
        }
        else if(node instanceof CSStaging){
            node = ((CSStaging)node).getBranch();
        }
        else if(node instanceof CSEdition){
            node = ((CSEdition)node).getBranch();
        }
       

        // Null here means the branch lookup gave nothing. The message takes its name from the
        // context's vpath because node can no longer supply one.
        if(node == null)  {
            errorCtx.addErrorMessage("common.file_not_found.error.msg", "com.melvaza.ui.teamsite.filesys" ,new Object[]{cnCtx.getVPath().getName()});
            return CommandForward.ERROR;
        }

        // get the PermissionEntriesContext
        AccessUpdateCommand.PermissionEntriesContext inheritPesCtx = (AccessUpdateCommand.PermissionEntriesContext)contextSet.getContext(AccessUpdateCommand.PermissionEntriesContext.class, INHERITED);
        AccessUpdateCommand.PermissionEntriesContext localPesCtx = (AccessUpdateCommand.PermissionEntriesContext)contextSet.getContext(AccessUpdateCommand.PermissionEntriesContext.class, LOCAL);

        // get the pagination context for inherited and local
        PaginationContext localPageCtx = (PaginationContext) contextSet.getContext(PaginationContext.class,  LOCAL);
        PaginationContext inheritedPageCtx = (PaginationContext) contextSet.getContext(PaginationContext.class,  INHERITED);

        // The UI element must be set before paginate is called below, so that paging uses the
        // configured list settings.
        if (localPagedListConfigID != null) {
            UIConfig cfgClass = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
            PagedListTag cfg = (PagedListTag) cfgClass.getUIElement(PagedListTag.class, localPagedListConfigID);
            localPageCtx.useUIElement(cfg);
        }

        if (inheritedPagedListConfigID != null) {
            UIConfig cfgClass = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
            PagedListTag cfg = (PagedListTag) cfgClass.getUIElement(PagedListTag.class, inheritedPagedListConfigID);
            inheritedPageCtx.useUIElement(cfg);
        }

        //get the permission_info array using the getPermissionInfo(....) API of the sdk
        CSPermissionInfo[] permInfo = node.getPermissionInfo(true,true);

        ArrayList localPEs = new ArrayList();
        ArrayList inheritedPEs = new ArrayList();

        // then get the PermissionEntry using the getPermissionEntries() API
        if(permInfo != null) {
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("length of permInfo: " +  permInfo.length);
            }

            // Infos with a null entry array are skipped and add nothing to either list.
            for(int i=0;i<permInfo.length;i+=1) {

                CSPermissionEntry permEntries[] = permInfo[i].getPermissionEntries();

                if(permEntries != null) {
                    // compare with the current node vpath 

                    if(LOGGER.isDebugEnabled()){
                        LOGGER.debug("PI vpath: " +  permInfo[i].getVPath() + "; Node vpath: " + node.getVPath().toString());
                    }

                    // check if it is a local or inherited permission based on the vpath
                    if(permInfo[i].getVPath().equalsIgnoreCase(node.getVPath())) {

                        // then these are the local PEs
                        for(int j=0;j<permEntries.length;j++) {
                            // Each PermissionObject keeps the principal, the role, the kind and
                            // the source vpath as a string, so inherited rows can show where they
                            // come from.
                            localPEs.add(new AccessUpdateCommand.PermissionEntriesContext.
                                    PermissionObject(permEntries[j].getPrincipal(), permEntries[j].getRole(), permInfo[i].getVPath().toString(),
                                    permEntries[j].getKind()));
                        }
                    }
                    else {
                        // these are the inherited PEs
                        for(int j=0;j<permEntries.length;j++) {
                            inheritedPEs.add(new AccessUpdateCommand.PermissionEntriesContext.
                                    PermissionObject(permEntries[j].getPrincipal(), permEntries[j].getRole(),permInfo[i].getVPath().toString(),
                                    permEntries[j].getKind()));
                        }
                    }
                }
            }

            // get back the array of the PermissionObject
            AccessUpdateCommand.PermissionEntriesContext.PermissionObject[] peLocal =
                (AccessUpdateCommand.PermissionEntriesContext.PermissionObject[])
                localPEs.toArray(new AccessUpdateCommand.PermissionEntriesContext.PermissionObject[localPEs.size()]);

            // For example, two infos with three entries on the branch's own vpath and two on
            // another vpath give peLocal three items and peInherit two.
            AccessUpdateCommand.PermissionEntriesContext.PermissionObject[] peInherit =
                (AccessUpdateCommand.PermissionEntriesContext.PermissionObject[])
                inheritedPEs.toArray(new AccessUpdateCommand.PermissionEntriesContext.PermissionObject[inheritedPEs.size()]);

            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("size of local PE: " + peLocal.length);
                LOGGER.debug("size of inherited PE: " + peInherit.length);
            }

            // and set it in the context set
            inheritPesCtx.setPermissionEntries((AccessUpdateCommand.PermissionEntriesContext.PermissionObject[])
                                                inheritedPageCtx.paginate(peInherit) );

            // paginate returns the slice for the current page, which is cast back to the
            // PermissionObject array type that was passed in.
            localPesCtx.setPermissionEntries((AccessUpdateCommand.PermissionEntriesContext.PermissionObject[])
                                                localPageCtx.paginate(peLocal));

            return CommandForward.SUCCESS;
        }
        else {
            // When no permission info exists, both totals are zeroed and both entry lists are set
            // to null rather than empty arrays. Code that reads these contexts must handle null.
            // The command still returns SUCCESS, with an info message naming the node.
            inheritedPageCtx.setTotalItems(0);
            localPageCtx.setTotalItems(0);
            inheritPesCtx.setPermissionEntries(null);
            localPesCtx.setPermissionEntries(null);
            errorCtx.addInfoMessage("common.no_pe.msg", "com.melvaza.ui.teamsite.filesys", new Object[]{cnCtx.getVPath().getName()});
            return CommandForward.SUCCESS;
        }
    }

}
