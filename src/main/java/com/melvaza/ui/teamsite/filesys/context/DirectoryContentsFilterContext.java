package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.serverutils100.IWConfig;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * A context which is used to load the patterns used for filtering the 
 * contents of a directory, deciding whether or not a file is visible to a user.
 */
public class DirectoryContentsFilterContext extends AbstractContext {
	
    /**
     * The name for the filter which is used to determine which files to hide
     * the user from in a directory listing.  It should be a java regular  
     * expression to be evaluated against the file name only (not path).  
     * It should not begin or end with a slash (/).  
     */
	public static final String FILENAMEFILTERREGEX_PARAM_NAME = "filename_filter_regex";
	
    
    /**
     * Read from configuration once, at class load, with "zz_tst_" as the default.
     */
    private static final String PREVIEW_FILE_PREFIX = IWConfig.getConfig().getString("teamsite_templating",
                                                                               "preview_file_prefix",
                                                                               "zz_tst_");
	// Logical Field Map files
    private static final String LFM_FILE_PREFIX = "zz_lfm_";

    /** regex for file names we do not show in the web application **/
    private String filenameFilterRegex = "^(?!(" + PREVIEW_FILE_PREFIX + "|" + LFM_FILE_PREFIX + "))";//eliminates preview and lfm files

    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.AbstractContext#doBeanInitialize()
     */
    public boolean doBeanInitialize() {
        return true;
    }
    
    /**
     * The default pattern is a negative lookahead anchored at the start: "index.html" matches,
     * while names starting with the preview prefix or "zz_lfm_" do not. The prefix is inserted
     * unquoted, so regex characters in the configured value take effect.
     */
    public String getFilenameFilterRegex() {
        return filenameFilterRegex;
    }
    /**
     * Setting null turns off every filter kind in getFilterKindMask.
     */
    public void setFilenameFilterRegex( String filenameFilterRegex ) {
        this.filenameFilterRegex = filenameFilterRegex;
    }

    public void create(String id, ScopeAccess scope) throws ContextValidationException {
        //nothing to implement here
    }
    
    /**
     * Returns the same value as getFilenameFilterRegex.
     */
    public String getFilterRegex(){
        return filenameFilterRegex;
    }
    
    public int getFilterKindMask() {
        int filterMask = 0;
        //add getters for future filter kinds here, like Regex and Size if they get implemented.
        if( filenameFilterRegex != null ){
        	filterMask |= 0x3c; // file name and directory filter kinds
        }
        return filterMask;
    }
    
    public ParamProperty[] getNeededProperties(){
        // Binds the filenameFilterRegex bean property to the filename_filter_regex parameter.
        return new ParamProperty[] {new ParamProperty("filenameFilterRegex", FILENAMEFILTERREGEX_PARAM_NAME)};
    }
}
