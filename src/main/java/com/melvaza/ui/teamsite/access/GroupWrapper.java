/*
 * Holds a CSGroup as a bean property and reports its member count using the fixed flags true and
 * false.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSGroup;

public class GroupWrapper {
    private CSGroup group;

    public GroupWrapper() {}

    public void setGroup(CSGroup group) {
        this.group = group;
    }

    public CSGroup getGroup() {
        return group;
    }
    
    public int getMemberCount() throws Exception {
    	return group.getMemberCount(true, false);
    }
}
