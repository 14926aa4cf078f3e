/*
 * Reports the launch pad command "upload" and checks that uploads land in writable directories as
 * simple files. Permission moves a file, symlink or hole to its parent, and an area to its root
 * dir, then allows only a writable directory. execute groups the requested vpaths by parent and
 * points the file context at those parents to confirm each exists and is a directory. It then
 * confirms that any existing node at each target path is a simple file. Each failure adds an error
 * message and returns ERROR; only when every check passes are the original vpaths restored and the
 * inherited execute run.
 */
package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSSymlink;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class UploadFilesCommand extends LaunchPadCommand {
	
    protected String getLaunchPadCommand(ContextSet contextSet) {
        return "upload";
    }

    public Object getOperationType(ContextSet contextSet) {
           return null;
    }

    /**
     * Maps each parent path to a list of child names in input order, keeping duplicates; for
     * example /a/x, /a/y and /b/z give {/a: [x, y], /b: [z]}, and an empty array gives an empty
     * map.
     */
    protected HashMap groupByParents(CSVPath[] vpaths) {
        HashMap map = new HashMap();
        for (int i = 0; i < vpaths.length; i++) {
            CSVPath parent = vpaths[i].getParentPath();
            LinkedList names = null;
            if (!map.containsKey(parent)) {
                names = new LinkedList();
                map.put(parent, names);
            } else {
                names = (LinkedList)map.get(parent);
            }
            names.add(vpaths[i].getName());
        }
        return map;
    }

    public int isAllowed(ContextSet contextSet, CSNode node) throws CSException {
    	// A file-like node is swapped for its parent, so the writability test applies to its
    	// containing directory.
    	if (isNodeOfType(node, new Class[] {CSSimpleFile.class, CSSymlink.class, CSHole.class}))
    		node = node.getParent();
    	
    	// An area, whether passed in or reached as that parent, is judged by its root directory.
    	if (node instanceof CSArea)
    		node = ((CSArea)node).getRootDir();
    	
        // Anything still not a directory, including a null parent, is refused.
        if (! (node instanceof CSDir))
            return AuthorizationManager.IS_NOT_ALLOWED;
        
        return ((CSDir)node).isWritable()?AuthorizationManager.IS_ALLOWED:AuthorizationManager.IS_NOT_ALLOWED;
    }

    public int isAllowedOnContainer(ContextSet contextSet, CSNode container) throws CSException {
        return isWritable(container) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }

    public int isAllowedOnContainer(ContextSet contextSet, CSNode container, ListDescriptionContext ldc) throws CSException{
        // A listing that holds no files is refused before writability is considered.
        if (!ldc.containsKind(CSFile.class))
            return AuthorizationManager.IS_NOT_ALLOWED;

        return isAllowedOnContainer(contextSet, container);
    }

    public CommandForward execute(ContextSet contextSet) {
        VPathContext vpCtx = (VPathContext)contextSet.getContext(VPathContext.class);
        FileContext fc = (FileContext)contextSet.getContext(FileContext.class);
        CSClientContext clientCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
        ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
        CSRoot root = clientCtx.getCSClient().getRoot();

        CSVPath[] vpaths = vpCtx.getVPaths();
        HashMap map = groupByParents(vpaths);
        // The loops below index parents and files with the same i, so they depend on getFiles
        // returning one entry per parent in the order set; the assert checks only the count.
        CSVPath[] parents = (CSVPath[])map.keySet().toArray(new CSVPath[map.size()]);    
        
        try {
            fc.setVPaths(parents);
            CSFile[] files = fc.getFiles();
            TDebug.ASSERT(parents.length == files.length);
            
            for (int i = 0; i < files.length; i++) {
                // A null entry means that parent could not be resolved, and the message reports
                // the parent path.
                if (files[i] == null) {
                    errorCtx.addErrorMessage("common.file_not_found.error.msg", 
                            "com.melvaza.ui.teamsite.filesys", new Object[]{fc.getVPaths()[i]});
                    return CommandForward.ERROR;
                }
                // For example, uploading /a/x where /a is a plain file fails here with not_dir.
                if (!(files[i] instanceof CSDir)) {
                    errorCtx.addErrorMessage("common.not_dir.error.msg", 
                            "com.melvaza.ui.teamsite.filesys", new Object[]{files[i].getVPath()});
                    return CommandForward.ERROR;
                }
            }
            
            // Runs only after every parent is confirmed a directory. A missing child (null) or an
            // existing simple file passes; a directory or any other node kind at /a/x fails with
            // invalid_file_type.
            for (int i = 0; i < files.length; i++) {
                LinkedList names = (LinkedList)map.get(parents[i]);
                for (Iterator it = names.iterator(); it.hasNext();) {
                    CSVPath vpath = files[i].getVPath().concat((String)it.next());
                    CSNode node = root.lookupByVPath(vpath);
                    if (node != null && !(node instanceof CSSimpleFile)) {
                        errorCtx.addErrorMessage("edit.invalid_file_type.error.msg", 
                                "com.melvaza.ui.teamsite.filesys", new Object[]{vpath});
                        return CommandForward.ERROR;
                    }
                }                
            }            
            
            fc.setVPaths( vpaths );
        } catch (CSException cse) {
        	// A CSException from any lookup becomes an error entry carrying its message.
        	errorCtx.addError(cse.getMessage(), cse);
            return CommandForward.ERROR;
        }
        return super.execute(contextSet);
    }

    public CommandContextDescriptor[] getNeededContexts() {
        CommandContextDescriptor[] ccd = new CommandContextDescriptor[] {
                new CommandContextDescriptor(FileContext.class),
                new CommandContextDescriptor(VPathContext.class)
        };
        // Adds FileContext and VPathContext to the inherited descriptors.
        return CommandManager.concatenate(super.getNeededContexts(), ccd);
    }
}
