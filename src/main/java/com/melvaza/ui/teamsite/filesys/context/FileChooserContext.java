package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.ui.base.context.Context;

/**
 * Secondary context for requesting that user choose a file from the client's 
 * filesystem at dispatch time.
 */

public class FileChooserContext implements Context {
	
	/**
	 * Nothing to set up; all values come from the setters.
	 */
	public void create( String id, ScopeAccess scope ) {
	}

	public boolean doBeanInitialize() {
		return false;
	}
	
	/**
	 * get the key of the title text, if any.
	 */
	public String getHeadingConfigID() { return headingConfigID; }
	/**
	 * Null means no heading text.
	 */
	private String headingConfigID = null;
	
	/**
	 * test whether the selected file must preexist
	 */
	public boolean isCheckExistence() { return checkExistence; }
	public void setCheckExistence( boolean checkExistence ) { this.checkExistence = checkExistence; }
	/**
	 * Defaults to false, so a file that does not exist yet may be chosen.
	 */
	private boolean checkExistence = false;

	public void setHeadingConfigID( String headingConfigID ) { this.headingConfigID = headingConfigID; }
    
    /**
     * get the key of the footer text, if any.
     */
    public String getFooterConfigID() { return footerConfigID; }
    public void setFooterConfigID( String footerConfigID ) { this.footerConfigID = footerConfigID; }
    /**
     * Null means no footer text.
     */
    private String footerConfigID = null;

}
