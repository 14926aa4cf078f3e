package com.melvaza.ui.teamsite.filesys;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Modules in this package can access these constants.
 * 
 */
public interface FileSystemConstants
{
	/**
   * Local logger for this module, not to be used by other modules.
   * 
	 */
	Log LOGGER = 
		LogFactory.getLog("com.melvaza.ui.teamsite.filesys");
	
	/**
	 * Resource bundle for this module.
	 * 
	 */
	String RESOURCE_BUNDLE = 
		"com.melvaza.ui.teamsite.filesys";
    
    /**
	 * force the dependency UI to pop up to let user ok/cancel.
	 * 
	 */
     
	public final static String FORCE_UI="force_ui";
	
	// Name of a context used to track if dependency has been checked by the user already for the selected files
	String DEPENDENCY_UI_DONE="dep_ui_done";

}
