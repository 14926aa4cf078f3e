/*
 * Holds one configured workflow template: its name, its path, and either an "allowed" condition
 * element or the older lists of command, role, user and branch filters. AvailableTemplates uses
 * the acl when it is set. It falls back to the lists only when the acl is null, and a null list
 * applies no filter.
 */
package com.melvaza.ui.teamsite.workflow.wft;

import org.apache.oro.text.regex.Pattern;
import org.w3c.dom.Element;

public class AvailableTemplateEntry {
    private String name;
    private String path;
    public TWftFileCommand[] command_list        = null;
    public TWftFileRole[]    role_list           = null;
    public TWftFileUser[]    user_list           = null;
    public TWftFileBranch[]  branch_list         = null;
    private Element acl = null;
    
    public String getName() {
        return name;
    }
    
    public String getPath() {
        return path;
    }
    
    public Element getAcl() {
        return acl;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setPath(String path) {
        this.path = path;
    }
    
    public void setAcl(Element acl) {
        this.acl = acl;
    }
    
    static class TWftFileItem {
        /**
         * Each filter item defaults to the value "all", included. Branch items also need fPattern
         * set, because branch matching uses fPattern rather than value.
         */
        String value = "all";
        boolean include = true;
    }
    
    static class TWftFileCommand extends TWftFileItem {         
    }
    
    static class TWftFileRole extends TWftFileItem {
       boolean allusers = false; 
    }
    
    static class TWftFileUser extends TWftFileItem{    
    }
    
    static class TWftFileBranch extends TWftFileItem{
        Pattern fPattern;        
    }
}
