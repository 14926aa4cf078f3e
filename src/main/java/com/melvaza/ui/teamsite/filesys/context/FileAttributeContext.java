package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * bean for holding the name of a file system attribute
 */    
public class FileAttributeContext implements Context {
	
    public static final String PARAM_NAME = "attribute";    
    
    public boolean doBeanInitialize() {
        return true;
    }
    
    public void create( String id, ScopeAccess scope ) throws ContextValidationException {
        //No op.        
    }    
    
    private String name;
    
    public String getAttribute(){
        return name;
    }
    
    public void setAttribute( String name){
        this.name = name;
    }

    //
    // begin hidden attribute management
    //
    /**
     * Set containing hidden attribute names.
     */
    private static Set hiddenAttributes = new HashSet();
	
    /**
     * Determine if a name represents a hidden attribute.
     */
    public static boolean isHiddenName(String name){
    	// Names under this prefix are hidden whatever the set holds; a null name throws
    	// NullPointerException.
    	if (name.startsWith("TeamSite/VisualAnnotate/")) return true;
        return hiddenAttributes.contains(name);
    	
    }
    
    /**
     * The set is static, so an added name is hidden for every instance in the JVM.
     */
    public static void addHiddenName(String name){
        hiddenAttributes.add(name);
    }
    
    public static Set getHiddenNames(){
        // Read-only view; names added later still show through it.
        return Collections.unmodifiableSet(hiddenAttributes);
    }
    
    
    //
    // begin XML name management
    //
    /**
     * Set containing XML attribute names.
     * <p>
     * This is used to decide if something is an XML value or not.
     */
    private static Set xmlAttributes = new HashSet();
    static {
        // Preloaded so that this name counts as XML before any addXmlName call.
        xmlAttributes.add("subjectMetadata0");
    }
    
    public static boolean isXmlName(String name){
        return xmlAttributes.contains(name);
    }
    
    public static void addXmlName(String name){
        xmlAttributes.add(name);
    }
    
    public static Set getXmlNames(){
        return Collections.unmodifiableSet(xmlAttributes);
    }
}
