/*
 * Builds the sorted, paged list of permission entries for the branch that owns the current node,
 * along with a grouping of those entries into runs. execute resolves a workarea, file,
 * placeholder, staging area or edition to its branch. It reads the branch's permission info and
 * turns each entry into a PermissionObject, marking the ones that come from a vpath other than the
 * branch's own. The array is sorted by principal name and grouped by consolidateUsers. Both the
 * paginated array and the full grouping go into the PermissionEntriesContext registered under
 * LOCAL_AND_INHERITED, after any paged-list UI config named in the command parameters has been
 * applied to the PaginationContext under the same id.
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
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.blc.VirtualConfigBranchCommand;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BLCGetPermissionEntriesCommand extends FileSystemCommand 
                                            implements VirtualConfigBranchCommand 
{
    private static final Log LOGGER = LogFactory.getLog(BLCGetPermissionEntriesCommand.class);
    /**
     * Context id shared by the PaginationContext and the PermissionEntriesContext, which
     * getNeededContexts declares and execute reads, so any view rendering this list must look both
     * up under this id.
     */
    public static final String LOCAL_AND_INHERITED = "localAndInherited";
    /**
     * Command parameter whose value names a PagedListTag config; when it is absent, the pagination
     * context keeps its own settings.
     */
    private static final String LOCAL_INHERITED_PAGED_LIST_CONFIG_PARAM = "local_inherited_pagedlist_config";
    private String localPagedListConfigID;

    public BLCGetPermissionEntriesCommand(CommandParameters params)
    {

        // Stays null when the parameter is not given; execute checks for null before it touches
        // the UI config.
        localPagedListConfigID = params.getParameter(LOCAL_INHERITED_PAGED_LIST_CONFIG_PARAM);
    }
    /**
     * @param contextSet contextSet
     * @return operation identifier
     */
    public Object getOperationType(ContextSet contextSet) 
    {
        return getOperationType(CurrentNodeContext.class, contextSet);
    }
    
    protected int isAllowed(ContextSet contextSet, CSNode node) throws CSException 
    {
        // Always grants access for the node itself; no rights lookup is made here.
        return AuthorizationManager.IS_ALLOWED;    
    }
    
    protected int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException 
    {
        // Likewise always grants access for the node's container.
        return AuthorizationManager.IS_ALLOWED;
    }
    
    public CommandContextDescriptor[] getNeededContexts() 
    {
        // The "cn_vpath" id and the two LOCAL_AND_INHERITED ids declared here must match the ids
        // that execute passes to getContext.
        return new CommandContextDescriptor[] 
        {
            new CommandContextDescriptor(CurrentNodeContext.class, "cn_vpath"
            ),
            new CommandContextDescriptor(CSClientContext.class),
            new CommandContextDescriptor(LocaleContext.class),
            new CommandContextDescriptor(SortingContext.class),
            new CommandContextDescriptor(PaginationContext.class, LOCAL_AND_INHERITED),
            new CommandContextDescriptor(BLCAccessUpdateCommand.PermissionEntriesContext.class, LOCAL_AND_INHERITED)
        };
    }
    
    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
        CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet.getContext( CurrentNodeContext.class,
                                                                               "cn_vpath");
        SortingContext sortCtx = (SortingContext) contextSet.getContext(SortingContext.class);
        CSNode node = cnCtx.getCurrentNode();
        
        if (LOGGER.isDebugEnabled())
        {
        	LOGGER.debug("node:" + node.getVPath().toString());
        }
        
        if (node instanceof CSWorkarea)
        {   
            // if the current node context is of type CSWorkarea, get the branch for the workarea and its permissions  
        	node = ((CSWorkarea)node).getBranch();
        }
        else if (node instanceof CSFile)
        {
            // A file has no branch of its own, so its branch is reached through its area; a node
            // of any type not listed above, such as a branch, is kept as it is.
            node = ((CSFile)node).getArea().getBranch();   
        }
        else if (node instanceof CSPlaceHolder)
        {
            node = ((CSPlaceHolder)node).getBranch();  
        }
        else if (node instanceof CSStaging)
        {
            node = ((CSStaging)node).getBranch();  
        }
        else if (node instanceof CSEdition)
        {
            node = ((CSEdition)node).getBranch();  
        }
        // Reached when the resolution above gives no branch; the message uses the name from the
        // context's vpath because node is null at this point.
        if(node == null) 
        {
            errorCtx.addErrorMessage("common.file_not_found.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[]{cnCtx.getVPath().getName()});
            return  CommandForward.ERROR;
        }
        BLCAccessUpdateCommand.PermissionEntriesContext permCtx = (BLCAccessUpdateCommand.PermissionEntriesContext) contextSet.getContext(
                    BLCAccessUpdateCommand.PermissionEntriesContext.class, LOCAL_AND_INHERITED);
        PaginationContext allPermPageCtx = (PaginationContext) contextSet.getContext(
                                    PaginationContext.class, LOCAL_AND_INHERITED);
        // The named PagedListTag settings are applied before paginate is called below, so they
        // take effect on this request's page.
        if(localPagedListConfigID != null) 
        {
            UIConfig cfgClass = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
            PagedListTag cfg = (PagedListTag) cfgClass.getUIElement(PagedListTag.class,
                                                                    localPagedListConfigID);
            allPermPageCtx.useUIElement(cfg);
        }
        // get local + inherited permissions
        CSPermissionInfo [] permInfo = node.getPermissionInfo(true, true);
        ArrayList<BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject> permissions = 
                        new ArrayList<BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject>();
        if( permInfo != null) 
        {
        	if (LOGGER.isDebugEnabled())
        	{
        		LOGGER.debug("length of permInfo: " + permInfo.length );       
        	}
            // Each permission info carries a vpath and its entries; an info whose entries are null
            // adds nothing.
            for (int i = 0; i < permInfo.length; i++)
            {              
                CSPermissionEntry [] permEntries = permInfo[i].getPermissionEntries();
                if (permEntries != null)
                {
                	if (LOGGER.isDebugEnabled())
                	{
                		LOGGER.debug("PI vpath: " + permInfo[i].getVPath() + "; Node vpath: " + node.getVPath().toString());       
                	}
                	// A case-insensitive match with the branch's own vpath marks the entries as
                	// local; for example, an info at "/a/b" matches a branch at "/A/B".
                	if (permInfo[i].getVPath().equalsIgnoreCase(node.getVPath()))
                	{
                		for (int j = 0; j < permEntries.length; j++)
                		{	// current node
                            permissions.add(new BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject(
                            permEntries[j].getPrincipal(),
                            permEntries[j].getRole(), 
                            permInfo[i].getVPath().toString(),
                            permEntries[j].getKind()));               
                       } 
                	}
                	else
                	{
                		// Entries from any other vpath are built with a trailing true argument
                		// that the local ones omit, and the recorded vpath shows where each one
                		// came from.
                		for (int j = 0; j < permEntries.length; j++) 
                		{	// inherited
                			permissions.add(new BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject(
                								permEntries[j].getPrincipal(),  
                								permEntries[j].getRole(), 
                								permInfo[i].getVPath().toString(),
                                                permEntries[j].getKind(),
                                                true));
            
                		}
                	}
                }    
            }
            BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject permissionObjects [] = 
                permissions.toArray(new BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject [permissions.size()]) ;
            
            if (LOGGER.isDebugEnabled())
        	{
                LOGGER.debug("size of all permissions: " + permissionObjects.length);
        	}
            // Sorting must come before consolidateUsers, which groups only neighbouring elements,
            // and before pagination, so that pages follow the chosen order.
            sort(permissionObjects,sortCtx);
            List consolidatedPermList = consolidateUsers(permissionObjects);
            // Each group is an ArrayList, so the list converts to an ArrayList array for the
            // context.
            List[] permAL = (ArrayList[]) consolidatedPermList.toArray(new ArrayList[0]);
            // Only the current page of the flat array is stored as entries, while the grouping set
            // below covers every entry, not just that page.
            permCtx.setPermissionEntries((BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject[])
                   allPermPageCtx.paginate(permissionObjects));
            permCtx.setConsolidatedPermissionObjects(permAL);
            return CommandForward.SUCCESS;
         }
        else 
        {  // No permissions
            // With no permission info at all, the pager is reset to zero items and the entries are
            // cleared; the result is still SUCCESS, with an info message rather than an error.
            allPermPageCtx.setTotalItems(0);  
            permCtx.setPermissionEntries(null);
            errorCtx.addInfoMessage("common.no_pe.msg",
                                    "com.melvaza.ui.teamsite.filesys",
                                    new Object[]{cnCtx.getVPath().getName()});
           return CommandForward.SUCCESS;    
        }
    }
   
    /**
     * Groups runs of adjacent equal permission objects into lists.
     */
    private List consolidateUsers(BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject[] permissionObjects) 
    {
        // Worked case for [A, A2, B] where A equals A2 but not B: i=0 starts [A], j=1 matches so
        // A2 is added and i=1, then j=2 fails so i=2; the next pass starts [B], the inner loop
        // does not run, j is 3, and the result is [[A, A2], [B]]. An empty array gives an empty
        // list.
        List consolidatedList = new ArrayList();
        int i = 0, j = 0;
        while (i < permissionObjects.length) 
        {
            List list = new ArrayList();
            list.add(permissionObjects[i]);
            for (j = i + 1; j < permissionObjects.length; j++) 
            {
                // Each element is compared with the last one added to the run, so equality is
                // checked link by link along the run, using PermissionObject's own equals.
                if (!permissionObjects[i].equals(permissionObjects[j])) 
                {
                    i = j;
                    break;
                } 
                list.add(permissionObjects[j]);
                i = j;
            }
            consolidatedList.add(list);
            // When a run reaches the end of the array, i is left at the last element; without this
            // return the outer loop would start again there and add that element a second time as
            // its own run.
            if (j == permissionObjects.length)
            {
                return consolidatedList;
            }    
        }
        return consolidatedList;
    }
    
    protected void sort(BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject[] perms, SortingContext sortCtx) 
    {
        if(sortCtx.getSortBy() == null) 
        {
            // A missing sort key is written back to the shared SortingContext, so later readers of
            // that context see "name"; the comparator itself reads only the direction.
            sortCtx.setSortBy("name");
        }
        Arrays.sort(perms, new PermComparator(sortCtx));
    }  
    
    /**
     * Orders by principal name ignoring case and swaps the operands when sorting descending; for
     * example, "bob" comes before "Carol" ascending and after it descending.
     */
    class PermComparator implements Comparator 
    {
        
        SortingContext sortCtx;
        
        PermComparator(SortingContext sortCtx) 
        {
            this.sortCtx = sortCtx;
        }
        
        public int compare(Object first, Object second) 
        {
            BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject po1 = (BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject) first;
            BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject po2 = (BLCAccessUpdateCommand.PermissionEntriesContext.PermissionObject) second;
            if(sortCtx.isSortAscending()) 
            {
                return (po1.getPrincipal().getName()).compareToIgnoreCase(po2.getPrincipal().getName());
            } 
            else 
            {
                return (po2.getPrincipal().getName()).compareToIgnoreCase(po1.getPrincipal().getName());
            }  
        }
    }
        
}
