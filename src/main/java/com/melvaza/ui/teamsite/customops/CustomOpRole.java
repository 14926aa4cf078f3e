package com.melvaza.ui.teamsite.customops;

import java.util.ArrayList;

/**
 * CustomOpRole contains info about a single role configured in tmp_roles_custom.xml
 */
public class CustomOpRole {
    
    public void setId(String roleName) {
        id = roleName;
    }
    public String getId() {
        return id;
    }
    
    /**
     * Returns the live list of CustomOpDescriptor entries, not a copy.
     */
    public ArrayList getOperations() {
        return opList;
    }
    
    public void addOperation(CustomOpDescriptor op) {
        opList.add(op);
    }
    
    String id = null;
    ArrayList opList = new ArrayList();

}
