package com.melvaza.ui.teamsite.workflow;

import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.access.UserPreferencesContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

/**
  * A context wrapping the user's preferences for the workflow module.
  *
  */
public class WorkflowPrefsContext implements Context {

	/** The name of the resource bundle. */
	public static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.common";
	/** The information key name param for a list preference. */
	public static final String LIST_PARAM = "list";
	/** The preference name for the job list display preference. */
	public static final String LIST_PREF = "iwov.teamsite.worklist";
	
	private UserPreferencesContext prefs = null;
	private String whichui = null;
	// Cached value of the list preference to avoid repeated lookups.
	private String preferredList = null;
	
	/**
	 * Does nothing.
	 * @return false.
	 */
	public boolean doBeanInitialize() {
		return false;
	}

	/**
	 * Looks up the user's preferences in the request scope and fails with
	 * ContextValidationException when none exist, so every other method can assume prefs is set. A
	 * "list" request parameter, if present, overrides the stored job list preference.
	 */
	public void create(String id, ScopeAccess scope) 
		throws ContextValidationException {
		RequestScope request = scope.getRequestScope();
		prefs = (UserPreferencesContext)request.getContext(UserPreferencesContext.class, null, true);
		if (prefs == null) {
			// This is likely an anonymous session, so throw an exception
			TUserMessage mesg = new TUserMessage("user_prefs.no_access.error.msg", RESOURCE_BUNDLE);
			throw new ContextValidationException(mesg.toString());
		}
		// check if querystring contains the job list of preference
		String[] lists = request.getParameterValues(null, LIST_PARAM);
		// Only the first of repeated "list" parameters is used. It is also written to the stored
		// preferences, not just the cache.
		if (lists != null && lists.length > 0) {
			// use the first occurrence
			setPreferredList(lists[0]);
		}
	}
	
	/**
	 * Gets the user's preference for which jobs list they want to resume to directly after
	 * logging in.
	 * @return The preference, or <code>null</code> if they have no preference.
	 */
	public String getPreferredList() {
		// The cache is filled on first read. A stored null is indistinguishable from "not loaded",
		// so it is looked up again on each call.
		if (preferredList == null) {
			preferredList = prefs.getString(LIST_PREF);		
		}
		return preferredList;
	}
	
	/**
	 * Sets the user's preference for which jobs list they want to resume to directly after
	 * logging in.
	 * @param listPref The preference.
	 */
	public void setPreferredList(String listPref) {
		preferredList = listPref;
		// Cache and store are updated together, so getPreferredList returns this value without
		// another lookup.
		prefs.setString(LIST_PREF, listPref);
	}
	
	/**
	 * Stores the value of the UI submitted via request parameter to avoid rechecking
	 * each time
	 * @param ui String
	 */	
	public void setUI (String ui) {
		whichui = ui;
	}
	
	/**
	 * @return UI String submitted via request parameter
	 */
	public String getUI() {
		return whichui;
	}
	
	/**
	 * Removes the preference with the given name.
	 * @param prefName The name of the preference.
	 */
	public void remove(String prefName) {
		prefs.remove(prefName);
	}
	
	/**
	 * Sets a preference with the given name to the given value.
	 * @param prefName The name of the preference.
	 * @param value The value to assign to it.
	 */
	public void setString(String prefName, String value) {
		prefs.setString(prefName, value);
	}
	
	/**
	 * Sets a preference with the given name to the given value.
	 * @param prefName The name of the preference.
	 * @param value The value to assign to it.
	 */
	public void setBoolean(String prefName, Boolean value) {
		// Booleans are stored through setObject and read back with getBoolean.
		prefs.setObject(prefName, value);
	}
	
	/**
	 * Gets the value for a preference with the given name.
	 * @param prefName The name of the preference.
	 * @return The value for it, or <code>null</code> if no preference is found.
	 */
	public String getString(String prefName) {
		return prefs.getString(prefName);
	}
	
	/**
	 * Gets the value for a preference with the given name.
	 * @param prefName The name of the preference.
	 * @return The value for it, or <code>null</code> if no preference is found.
	 */
	public Boolean getBoolean(String prefName) {
		return prefs.getBoolean(prefName);
	}	
	
	/**
	 * Gets the value for a preference with the given name.
	 * @param prefName The name of the preference.
	 * @return The value for it, or <code>null</code> if no preference is found.
	 */
	public Integer getInt(String prefName) {
		return prefs.getInt(prefName);
	}
	
	/**
	 * Gets the appropriate key given a UI, a module and a key.
	 * @param ui_key the ui of the user
	 * @param module_key the module of the preference
	 * @param key the key to prefix with these
	 * @return the final preference key
	 */
	public static String findKey(String ui_key, String module_key, String key) {
		// Prefixes the key with the module, then the ui. For example, ("ui1", "workflow", "cols")
		// gives "ui1.workflow.cols" and (null, "workflow", "cols") gives "workflow.cols". A null
		// key returns null whatever the prefixes are.
		if (key==null) return key;		
		String finalkey = key;		
		if (module_key!=null) finalkey = module_key + "." + key;		
		if (ui_key!=null) finalkey = ui_key + "." + finalkey;
		return finalkey;		
	}	
}
