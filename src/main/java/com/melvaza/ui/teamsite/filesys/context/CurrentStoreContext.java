/*
 * Narrows the single-node context to at most one store, and maps store state numbers to
 * localization keys for their labels.
 */
package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.sharedutils100.debug.TDebug;

/**
 * Provides access to an arbitrary file store.
 */
public class CurrentStoreContext extends CurrentNodeContext {
	
	public CurrentStoreContext() { super(AcceptableQuantity.ZERO_OR_ONE, CSStore.class); }
	
	public CSStore getCurrentStore() throws CSObjectNotFoundException { return (CSStore)getCurrentNode(); }
	
	public void setCurrentStore(CSStore s) { setCurrentNode(s); }
	
	/**
	 * Codes 0 through 4 each have a key; any other code calls TDebug.ASSERT(false) and then
	 * returns null, so callers must handle a null key.
	 */
	public static String getLocalizedStatePropertyKey(int storeState) {
		switch(storeState) {
			case 0:
				return "store.running.label";

			case 1:
				return "store.frozen.label";

			case 2:
				return "store.flushing.label";

			case 3:
				return "store.disk_low.label";

			case 4:
				return "store.disk_failure.label";

			default:
				TDebug.ASSERT(false);
				return null;
		}
	}
}
