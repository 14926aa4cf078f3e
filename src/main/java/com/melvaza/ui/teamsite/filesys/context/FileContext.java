package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSFile;

/**
 * Provides an arbitrary set of files to any JSp or action.
 */
public class FileContext extends CSNodeContext {

	/**
	 * Allows any number of nodes, typed as CSFile; an area passed here is swapped for its root
	 * directory.
	 */
	public FileContext() { this(AcceptableQuantity.ANY,CSFile.class); }
    
	protected FileContext(AcceptableQuantity q, Class componentType) { super(q,componentType); }
	
	public void setFiles( CSFile files[] ) {
		super.setNodes(files);
	}
	
	public CSFile[] getFiles() throws CSObjectNotFoundException {
		return (CSFile[])getNodes();
	}
}
