package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSDir;

/**
 * Provides a reference to an arbitrary directory for any JSp or action.
 */
public class CurrentDirectoryContext extends CurrentFileContext {
	
	/**
	 * Narrows the element type to CSDir; the ZERO_OR_ONE quantity comes from CurrentFileContext.
	 */
	public CurrentDirectoryContext() { super(CSDir.class); }
	
	public CSDir getCurrentDirectory() throws CSObjectNotFoundException { return (CSDir)getCurrentFile(); }
	
	public void setCurrentDirectory(CSDir d) { super.setCurrentFile(d); }
	
}
