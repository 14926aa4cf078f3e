/*
 * Holds a recursive helper that walks a node tree looking for simple files with child
 * associations. Directories are expanded through CSDir.getFiles with one ascending sort key, and
 * each returned entry is visited in turn. Both flags are plain boolean parameters, so each call
 * works on its own copies, and a value set in a nested call is not seen by its caller. execute
 * does no work and returns null.
 */
package com.melvaza.ui.teamsite.dependency;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSSortKey;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryDependencyCommand extends AbstractCommand {
	private static final Log LOGGER = LogFactory.getLog(QueryDependencyCommand.class);

    public CommandForward execute(ContextSet contextSet) throws Exception {
        return null;
    }

    /**
     * Recursion depth follows directory nesting; every file listed under a directory is visited
     * until the caller's copies of both flags are true.
     */
    private void checkDepAndExternal(CSNode node, boolean fromExternal, boolean hasDep) throws CSException{
    	
    	// Early exit when the caller already has both answers, which avoids any server calls.
    	if (fromExternal && hasDep) return;
    	
    	// getFiles returns a CSIterator, and each element is cast to CSNode before the recursive
    	// call.
    	if (node instanceof CSDir){
    		CSSortKey[] sortArray = new CSSortKey[1];
	        sortArray[0] = new CSSortKey(1, true);    		
	        CSIterator files =
	          ((CSDir) node).getFiles(
	              5,
	              sortArray,
	              5,
	              null,
	              0,
	              -1);
	        while(files.hasNext()){
	        	checkDepAndExternal((CSNode)files.next(), fromExternal, hasDep);
	        	if (fromExternal && hasDep) return;
	        }
	        
    	}else if (node instanceof CSSimpleFile){
    		// A simple file is queried for child associations only while hasDep is false, using
    		// the same arguments as ListDependencyCommand uses for files.
    		if (!hasDep){
	    	    CSAssociation[] dependencies = ((CSSimpleFile) node).getChildAssociations(null, false, true);
	    		if (dependencies != null && dependencies.length > 0){
	    			hasDep = true;
	    		}
    		}
    	}
    }
    
    /**
     * Contexts the framework supplies before execute runs.
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[]{
                new CommandContextDescriptor(CSClientContext.class),
                new CommandContextDescriptor(CurrentNodeContext.class)
        };
    }
}
