/*
 * Holds the settings of one configured custom operation: id, display name, description, category,
 * the object types it applies to, its required and role-based checks, and whether it is permitted.
 * Callers fill it through the set and add methods and read it back through getters. The list
 * getters return freshly built arrays. The category getter falls back to a default when none was
 * set.
 */
package com.melvaza.ui.teamsite.customops;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomOpDescriptor contains info about a single configured custom op
 */
public class CustomOpDescriptor {

    public void setId(String id) {
        opId = id;
    }

    public String getId() {
        return opId;
    }
    
    public void setDescription(String description) {
        opDescription = description;
    }

    public String getDescription() {
        return opDescription;
    }
    
    public void setDisplayName(String dname) {
        displayName = dname;
    }

    public String getDisplayName() {
        return displayName;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * A null category resolves to DEFAULT_CUSTOM_CATEGORY, which is also the id of the default
     * category that CustomOpSet always registers, so such an operation still has a category to
     * belong to.
     */
    public String getCategory() {
        return (category==null)?DEFAULT_CUSTOM_CATEGORY:category;
    }
    
    public void addObjectType(String objType) {
        objectTypes.add(objType);
    }

    /**
     * Each call builds a new array from the list, so changes to the returned array do not reach
     * the descriptor, and loops that index getObjectTypes()[i] rebuild it on every access.
     */
    public String[] getObjectTypes() {
        return (String[])objectTypes.toArray(new String[objectTypes.size()]);
    }
    
    public void addRequiredCheck(String check) {
        requiredChecks.add(check);
    }

    public String[] getRequiredChecks() {
        return (String[])requiredChecks.toArray(new String[requiredChecks.size()]);
    }
    
    public void addRoleBasedCheck(String check) {
        roleBasedChecks.add(check);
    }

    public String[] getRoleBasedChecks() {
        return (String[])roleBasedChecks.toArray(new String[roleBasedChecks.size()]);
    }
    
    public void setIsPermitted(boolean b) {
        isPermitted = b;
    }
    
    public boolean isPermitted() {
        return isPermitted;
    }
    
    private String opId = null;
    private String opDescription = null;
    private String displayName = null;
    private String category = null;
    private List objectTypes = new ArrayList();
    private List requiredChecks = new ArrayList();
    private List roleBasedChecks = new ArrayList();
    /**
     * Defaults to true, so an operation is offered to roles unless setIsPermitted(false) is
     * called; CustomOpSet skips non-permitted operations when assigning operations to roles.
     */
    private boolean isPermitted = true;
    
    /**
     * CustomOpSet's constructor reads these id, display-name and description constants to seed its
     * two built-in categories.
     */
    protected static String DEFAULT_CUSTOM_CATEGORY = "CustomUserOpCategory";
    protected static String DEFAULT_CUSTOM_CATEGORY_DISPLAY = "Custom User Operations";
    protected static String DEFAULT_CUSTOM_CATEGORY_DISC = "Extensions to the standard set of operations.";
    
    protected static String DEFAULT_CCPRO_CATEGORY = "CCProOpCategory";
    protected static String DEFAULT_CCPRO_CATEGORY_DISPLAY= "Content Center Professional Operations";
    protected static String DEFAULT_CCPRO_CATEGORY_DISC = "Operations specific to Content Center Professional";
}
