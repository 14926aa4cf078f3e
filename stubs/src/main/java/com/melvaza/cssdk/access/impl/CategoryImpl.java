/*
 * Stand-in for the content server's client SDK (in-process stand-in): an operation category handle.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSOperationCategory;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.impl.Handle;

/**
 * Handle of an operation category (key: the category id).
 */
public class CategoryImpl extends Handle implements CSOperationCategory {
    /** Handle of the category with that id, seen through client. */
    public CategoryImpl(CSClientImpl client, String name) {
        super(client, name);
    }

    /** Categories form their own key space. */
    protected String domain() {
        return "category";
    }

    /** Category id. */
    public String getName() throws CSException {
        return getKey();
    }

    /** True while the category exists. */
    public boolean isValid() {
        synchronized (getServer()) {
            return getServer().access.categories.containsKey(getKey());
        }
    }
}
