/*
 * Scans the selected nodes and sets two BooleanContext flags: has_dependency when some node has
 * child associations, and from_external when some node has parent associations. Files and
 * directories are queried through their own getters, using different arguments for the child
 * query. The scan stops as soon as both flags are true. It returns SUCCESS, or ERROR with an info
 * message when nothing is selected.
 */
package com.melvaza.ui.teamsite.dependency;

import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.filesys.ops.FilesysOpsContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks whether the selected nodes have dependents and whether they
 * have parent (external) associations.
 * 
 */
public class ListDependencyCommand extends AbstractCommand {
    private static final Log LOGGER = LogFactory.getLog(ListDependencyCommand.class);
    /**
     * Named forwards exposed to other code; execute itself returns only SUCCESS or ERROR.
     */
    public static final CommandForward DELETE_SINGLE_FILE_DM = new CommandForward("delete_single_file_DM");
    public static final CommandForward DELETE_NO_DM = new CommandForward("delete_no_DM");
    public static final CommandForward DELETE_ITEMS_DM = new CommandForward("delete_items_DM");
    
    public static final String FROM_EXTERNAL = "from_external";
    public static final String HAS_DEPENDENCY = "has_dependency";
    
    public static final String DEPENDENCY_TYPE = "dependency_type";
    public static final String EXTERNAL_TYPE = "external_type";
    
    private static final int DEPENDENCY_TYPE_ALL = 0;
    private static final int DEPENDENCY_TYPE_PARENT = 1;
    private static final int DEPENDENCY_TYPE_CHILD = 2;    
    
    private static final int EXTERNAL_TYPE_ALL = 0;
    private static final int EXTERNAL_TYPE_MEDIABIN = 1;
    private static final int EXTERNAL_TYPE_WORKSITE = 2;
    
    private int queryType = DEPENDENCY_TYPE_CHILD;
    private int externalType = EXTERNAL_TYPE_MEDIABIN;    
    
    public CommandForward execute(ContextSet contextSet) throws Exception {
        
        
        // The two flags are looked up by name, matching the named descriptors in
        // getNeededContexts.
        BooleanContext fromExternalContext = (BooleanContext) contextSet.getContext(BooleanContext.class, FROM_EXTERNAL);
        BooleanContext hasDepContext = (BooleanContext) contextSet.getContext(BooleanContext.class, HAS_DEPENDENCY);
        
        CSClientContext clientContext = (CSClientContext) contextSet.getContext(CSClientContext.class);
        ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
        CSNodeContext nodeCtx = (CSNodeContext) contextSet.getContext(CSNodeContext.class);
        CSNode[] nodes = nodeCtx.getNodes();
        
        clientContext.getCSClient();
        
        // An empty selection is reported with the delete message key and ends the command before
        // either flag is written.
        if (nodes.length == 0) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("ListDependencyCommand: no vpaths found.");
            }
            errorCtx.addInfoMessage("delete.no_vpath.error.msg", "com.melvaza.ui.teamsite.filesys", null);
            return Command.ERROR;
        }        
  
        boolean fromExternal = false;
        boolean hasDep = false;
        int i=0;
        CSAssociation[] dependencies = null;
        CSAssociation[] mbDependencies =  null;
         // The do-while runs at least once, which is safe because the nodes array is known to be
         // non-empty at this point.
         do {
             // Once a dependency is found, later nodes skip the child query entirely.
             if (!hasDep) { //dependent files (children)
                 if (nodes[i] instanceof CSSimpleFile) {
                     // Files and directories pass different second arguments to
                     // getChildAssociations; the reason is not stated by this code.
                     dependencies = ((CSSimpleFile) nodes[i]).getChildAssociations(null, false, true);
                 }else if(nodes[i] instanceof CSDir){
                     dependencies = ((CSDir) nodes[i]).getChildAssociations(null, true, true);
                 }
                   
                 if (dependencies != null && dependencies.length > 0) {
                     hasDep = true;
                 }
             }
             
             
             // Likewise, the parent query stops once any node has a parent association.
             if (!fromExternal){ //files from parents
                 if (nodes[i] instanceof CSSimpleFile) {
                      mbDependencies = ((CSSimpleFile) nodes[i]).getParentAssociations(null);                      
                 }else if(nodes[i] instanceof CSDir){
                     mbDependencies = ((CSDir) nodes[i]).getParentAssociations(null);
                 }
                   
                 if (mbDependencies != null && mbDependencies.length > 0) {
                     fromExternal = true;
                 }
             }          
             
             // Example: for nodes A, B, C where A has children and B has parents, the loop stops
             // after B with i at 2, and C is never queried.
             i++;

         } while (  !( fromExternal && hasDep) && i< nodes.length);
        // The flags are written even when both stay false, so earlier values are overwritten.
        fromExternalContext.setFlag(fromExternal);
        hasDepContext.setFlag(hasDep);
        
        return SUCCESS;
        
       
    }

    /**
     * FilesysOpsContext is declared here even though execute does not read it.
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[]{
                new CommandContextDescriptor(BooleanContext.class, FROM_EXTERNAL),
                new CommandContextDescriptor(BooleanContext.class, HAS_DEPENDENCY),
                new CommandContextDescriptor(CSClientContext.class),
                new CommandContextDescriptor(CSNodeContext.class),
                new CommandContextDescriptor(FilesysOpsContext.class)
        };
    }
 
}
