package com.melvaza.ui.teamsite.filesys;

/**
 * Name constants only. IW_CONFIG_BRANCH_NAME starts with IW_CONFIG_BRANCH_NAME_PREFIX, so it
 * matches a prefix test on that value.
 */
public final class TeamsiteConstants {

	/**
	 * The name of the administration store.
	 */
    public static final String IW_ADMIN_STORE_NAME = "iwadmin";

    /**
     * The prefix for all IW Config branch names.
     */
    public static final String IW_CONFIG_BRANCH_NAME_PREFIX = "iw";

    /**
     * The name of the IW Config branch.
     */
    public static final String IW_CONFIG_BRANCH_NAME = "iwconfig";

    /** Work area name */
    public static final String  IW_WA_WORKAREA = "iw-wa";	
    
}
