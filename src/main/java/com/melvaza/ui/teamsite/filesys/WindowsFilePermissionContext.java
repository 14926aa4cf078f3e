package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps four parallel lists (principals, aceInherit, permissionMode, userOrGroup) in which one
 * index describes one ACE of the file, alongside the raw ACE array and file-level flags. Every
 * list value is a string, and any slot that was never set holds null.
 */
public class WindowsFilePermissionContext extends AbstractContext  
{
	private static final Log LOGGER =  LogFactory.getLog(WindowsFilePermissionContext.class);

    /**
     * holds the principals fetched from the windows file
     */
    private ArrayList principals = new ArrayList();
    
    /**
     * holds the aceInherit fetched from the windows file
     */
    private ArrayList aceInherit = new ArrayList();
    
    /**
     * holds the permissions fetched from the windows file
     */
    private ArrayList permissionMode = new ArrayList();
    
    /** 
     * Determines whether the principal is a user or a group
     */
    private ArrayList userOrGroup = new ArrayList();

    /**
     * Commands are set to this value and jops retrieve the value to determine
     * what it should do
     */
    private String action = null;
    
    /**
     * Whether or not the server side copy of the file should be copied to the client
     * prior to customizing the copy
     */
    private boolean copyLocally ;
    
    /**
     * whether or not the ACL is inherited by the file from its parent
     */
    private boolean acl_inheritance;
    
    /**
     * cs representation of the permissions on this file
     */
    private CSWindowsACE[] fileAces = null;

    /**
     * Holds the permission descriptions 
     */
    public final String[] kPermissionString = {
        "Read Only", "Full Control", "Modify", "Special" // these are in predefined order               
      };

    //***************************************************
    //          Static Variables
    //***************************************************
    /**
     * Constant used to access this object via Control State.
     */
    public static final String PARAM_PERMISSION = "permissionMode";
    /**
     * Constant used to access this object via Control State.
     */
    public static final String PARAM_PRINCIPAL = "principal";
    /**
     * Constant used to access this object via Control State.
     */
    public static final String PARAM_INHERIT = "inherit";
    /**
     * Constant used to access this object via Control State.
     */
    public static final String PARAM_USERORGROUP = "user_or_group";
    /**
     * Constant used to access this object via Control State.
     */
    public static final String PARAM_ACL_INHERITANCE = "acl_inheritance";
    /**
     * Constant used to access this object via Control State.
     */
    public static final String PARAM_COPY_LOCAL = "cpy_local";

    /**
     * Principal type value for a user
     */
    public static final String kUser = "user";
    /**
     * Principal type value for a group
     */
    public static final String kGroup = "group";
    //***************************************************
    //          Instance Variables
    //***************************************************
    /**
     * characters representing each permission bitmask in kPermBits
     */
    private final char[] kModeChars =
        { 'R', 'W', 'X', 'D', 'P', 'O' };
    /**
     * Constant used to access this object via Control State.
     */
    public static final String PARAM_ACTION = "action";
    /**
     * Constant used for the actions delete.
     */
    public static final String PARAM_ACTION_DELETE = "delete";
    /**
     * Constant used for the actions add.
     */
    public static final String PARAM_ACTION_ADD = "add";
    /**
     * Constant used for the actions edit.
     */
    public static final String PARAM_ACTION_EDIT = "edit";
    /**
     * Constant used for the actions inheritance.
     */
    public static final String PARAM_ACTION_INHERITANCE = "inheritance";
    /**
     * Constants of the permissions bitmasks
     */
    private final int[] kPermBits =
        {
            131209, 131350, 131232, 65600, 262144, 524288 };
            
    /**
     * Holds the principal of the highest permission for the user (role based)
     */
    private String user = null;
    /**
     * Holds the prin Type of the highest permission for the user (role based)
     */   
    private String prinType = null;
    /**
     * Holds the permission of the highest permission for the user (role based)
     */
    private String perm = null;
    
    /**
     * pe_prin - Highest permission Principal to set the file permission of 
     */ 
    public static final String PARAM_PRIN = "pe_prin";
    /**
     * pe_perm - Highest permission to set the file permission of 
     */    
    public static final String PARAM_PERM= "pe_perm";
    /**
     * pe_prin_type - principal type that has the highest permission on the file
     */    
    public static final String PARAM_PRINTYPE= "pe_prin_type";
    
    /**
     * Does nothing and never throws; all state comes from the setters.
     */
    public void create(String id, Context.ScopeAccess scope) 
        throws ContextValidationException
    {
    
    }
    /**
     * sets the principal
     * @param rPrin - Principal to be set.
     */
    public void setPrin (String rPrin ){
    	
    	user = rPrin; 
    	
    }
    public String getPrin () {
    	return user;
    	
    }
    
    /**
     * sets the permission according to the rPerm value
     * @param rPerm - Permission to be set
     */
    public void setPerm (String rPerm ){
    	perm = rPerm; 
    }
    public String getPerm () {
    	return perm;
    }
    
    /**
     * sets the prin type according to the rPrinType value
     * @param rPrinType - principal type to be set of the highest permission
     * user(1) or group(2)
     */
    public void setPrinType (String rPrinType ){
    	// Stored as given; unlike setUserOrGroup, no numeric value is mapped here.
    	prinType = rPrinType; 
    }
    public String getPrinType () {
    	return prinType;
    }
    
    /**
     * Initializes the bean (per ControlState requirements).
     */
    public boolean doBeanInitialize() 
    {
        // Always succeeds and resets nothing, so lists filled earlier keep their contents.
        return true;
    }
    
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { 
        		new ParamProperty("permission", PARAM_PERMISSION), 
        		new ParamProperty("principal", PARAM_PRINCIPAL),
        		new ParamProperty("inherit", PARAM_INHERIT),
        		new ParamProperty("action", PARAM_ACTION),
        		new ParamProperty("userOrGroup", PARAM_USERORGROUP),
        		new ParamProperty("aclInheritance", PARAM_ACL_INHERITANCE),
        		new ParamProperty("prin", PARAM_PRIN),
        		new ParamProperty("prinType", PARAM_PRINTYPE),
        		new ParamProperty("perm", PARAM_PERM),
        		new ParamProperty("copyLocal", PARAM_COPY_LOCAL)
        		};
    }
    

    /**
     * Sets the values of permission , principal and inherit
     * 
     * @param winPermission from a WindowsFile
     * @param inheritance     Whether or not the permission of this file is inherited.
     */
    public void setPermissionAces(CSWindowsACE[] winPermission,  boolean inheritance)
    {
    	// A null array only logs, so fileAces, the ACL inheritance flag and every list keep their
    	// previous values.
    	if(winPermission != null){
	    	fileAces = winPermission;
	    	setAclInheritance(inheritance);	
	    	    	
	    	if (fileAces != null){
	        	for (int i = 0; i < fileAces.length; i++){	  	        		
	        		
	        		// The lists are not cleared first, so entries beyond the new array's length
	        		// from an earlier, longer call remain.
	        		setPrincipal(i, fileAces[i].getPrincipal().getName() );
	        		setInherit(i, Boolean.toString(fileAces[i].isInherited()));
	        		// The mask is stored as its decimal string; for example, 131241 becomes
	        		// "131241".
	        		setPermission(i, Integer.toString(fileAces[i].getPermission()));
	        		//Basic Type/Name Resolution checking Only set 'user' or 'group'
	        		if(fileAces[i].getPrincipal() instanceof CSUser ) {    
	        			// Any principal that is not a CSUser is recorded as group.
	        			setUserOrGroup(i,"user");
	        		}else{
	        			setUserOrGroup(i, "group");
	        		}
	        		
	        	}	        	
	        }
    	}
    	else{
    		if (LOGGER.isDebugEnabled()) {		
    			LOGGER.debug("There are no Aces on this file \n");   	
    		}
    	}
    }

    /**
     * Returns an array of permissions that are available in the
     * application.
     */
    public int[] getAllowedPermissions()
    {
        // Entry i pairs with kPermissionString[i]. "Special" at index 3 has no mask and serves as
        // the fallback. A new array is built on every call.
        return new int[]
            {
                131241,         /* 0 - RO */
                983551,         /* 1 - FC */
                197055, /* 2 - M */
        };
    }

    /**
     * Retrieves the CSWindowsACE object
     *
     * @return CSWindowsACE object representing the permissions
     */
    public CSWindowsACE[] getPermissionAces()
    {
        return this.fileAces;
    }

    /**
     * Retrieves the inherited flag for the principal specified in index
     * @param index - index of the array.
     * @return String - true or false string
     */
    public String getInherit(int index)
    {
        // Throws IndexOutOfBoundsException past the list size, and NullPointerException for a
        // padded slot that was never set.
        return aceInherit.get(index).toString();
    }
    
    /**
     * Retrieves the permission for the principal specified in index
     * @param index - index of the array.
     * @return String - Corresponding Permission value
     */
    public String getPermission(int index)
    {
        return permissionMode.get(index).toString();
    }
    
    /**
     * Retrieves the principal name for the principal specified in index
     * @param index - index of the array.
     * @return String - Corresponding principal name
     */
    public String getPrincipal(int index)
    {	
        // Returns null for a padded slot that was never set.
        return (String) principals.get(index);
    }
    
    /**
     * Retrieves whether the principal at the index is a user or a group
     */
    public String getUserOrGroup(int index)
    {
        return (String) userOrGroup.get(index);
    }
    
    public boolean getAclInheritance()
    {    
        return acl_inheritance;
    }
    
	public boolean getCopyLocal()
    {    
        return copyLocally ;
    }
	/**
	 * Sets the ACL Inheritance of the file depending on whether the file
	 * is inheriting its permissions from the parent or not.
	 * @param inheritance ACL Inheritance state
	 */
	public void setAclInheritance(boolean inheritance)
	{
		this.acl_inheritance = inheritance;
	}
    /**
     * Sets the Inherit value at index specified;
     * @param index
     * @param inherit
     */
    public void setInherit(int index, String inherit)
    {
        // Padding with nulls lets rows be set in any order; a negative index still throws.
        if (index >= (this.aceInherit.size()))
        {   
        	// add nulls up to the index.
            for(int i=this.aceInherit.size(); i<=index; i++) {
            	this.aceInherit.add(null);
            }
        }
        this.aceInherit.set(index,inherit);
    	
    }
    
    /**
     * Sets if the principal is User or Group ,value:user , group 
     * @param index	, the index of the array
     * @param usrOrGrp value to be set for each row
     */
    public void setUserOrGroup(int index, String usrOrGrp)
    {
        if (LOGGER.isDebugEnabled()) {		
			LOGGER.debug("index " + index + " User/Group " + usrOrGrp);   	
		}

        if (index >= (this.userOrGroup.size()))
        {
        	// add nulls up to the index.
            for(int i=this.userOrGroup.size(); i<=index; i++) {
            	this.userOrGroup.add(null);
            }
        }
        // "1" is stored as kUser, "2" as kGroup, and every other value unchanged. A null
        // value throws NullPointerException here.
        if(usrOrGrp.equalsIgnoreCase("1")){
        	this.userOrGroup.set(index
    				,kUser);
        } else if(usrOrGrp.equalsIgnoreCase("2")){
            this.userOrGroup.set(index, kGroup);
        } else {
            this.userOrGroup.set(index, usrOrGrp);
        }
    }
    
    /**
     * Sets the principal name at the index specified
     * @param index	
     * @param name  value to be set for each row
     */
    public void setPrincipal(int index, String name)
    {
    

        if (LOGGER.isDebugEnabled()) {		
			LOGGER.debug("index " + index + " name " + name);   	
		}

        if (index >= (this.principals.size()))
        {			
      	//	 add nulls up to the index.
            for(int i=this.principals.size(); i<=index; i++) {
            	this.principals.add(null);
            }
        }
        // An existing entry at this index is overwritten; padding is only added beyond the current
        // size.
        this.principals.set(index, name);
    }
    
    
    
    /**
     * Sets the permission at the index specified
     * @param index	
     * @param mode value to be set for each row
     */    
    public void setPermission(int index, String mode)
    {
    
    
        if (LOGGER.isDebugEnabled()) {		
			LOGGER.debug("index " + index + " Mode " + mode);   	
		}

        if (index >= (this.permissionMode.size()))
        {    
        	// add nulls up to the index.
            for(int i=this.permissionMode.size(); i<=index; i++) {
            	this.permissionMode.add(null);
            }
        }
        this.permissionMode.set(index, mode);
    }

    /**
     * Sets the copy local flat 
     * @param local flas to be set for this object
     */  
    public void setCopyLocal(boolean local)
    {
    	copyLocally = local ;
    }
    /**
     * gets the permissions
     * 
     * @return String - all the permissions 
     */
    public String[] getPermission()
    {
        // Only String or null values are ever added, so the typed copy cannot raise
        // ArrayStoreException. The caller gets a fresh array.
        return (String[]) this.permissionMode.toArray(new String[this.permissionMode.size()]);
    }
    
    /**
     * gets the principal
     * 
     * @return String - all the principals 
     */
    public String[] getPrincipal()
    {
        return (String[]) this.principals.toArray(new String[this.principals.size()]);
    }
    
    /**
     * gets the inherit values
     * 
     * @return String - all the true or false values for inherit 
     */
    public String[] getInherit()
    {
        return (String[]) this.aceInherit.toArray(new String[this.aceInherit.size()]);
    }
    
	/**
     * gets the User or Group
     * @return - String value i.e. user or group
     */
     public String[] getUserOrGroup()
     {
         return (String[]) this.userOrGroup.toArray(new String[this.userOrGroup.size()]);
     }
 
    
    
    /**
     * Returns the characters which represent the "special" permissions.
     * @param bits are the access rights enum to get the "special" bits for.
     */
    public String getSpecial(int bits)
    {
        StringBuffer perm = new StringBuffer();

        perm.append('(');
        // Zero is the only value reported as "(No Access)"; a non-zero value that matches no mask
        // gives "()".
        if(bits == 0 )
        {    
        	perm.append("No Access)");    
        	return perm.toString();
        }	
        // kModeChars[i] names kPermBits[i], so both arrays must keep the same length and order.
        for (int i = 0; i < this.kPermBits.length; i++)
        {
            int tempBits = bits & this.kPermBits[i];
                
            // A letter is added only when every bit of its mask is present. For example, 131241
            // contains all of 131209 and 131232 but not 131350, giving "(RX)".
            if(tempBits == this.kPermBits[i])
            {
                perm.append(this.kModeChars[i]);
            }
        }
        perm.append(')');
        return perm.toString();
    }
    
    /**
     * Returns a description legible to humans regarding the permission mode
     *
     * @param bits is the integer value representing what access rights this user has
     * @return description of the access rights
     */
    public String getDisplayPermissionString(int bits)
    {
        StringBuffer permString = new StringBuffer();
        int[] allowedPermissions= this.getAllowedPermissions();

        for(int i=0; i < allowedPermissions .length; i++)
        {
            // Only an exact match names a fixed level; any other value, even a superset of a
            // listed mask, falls through to Special. For example, 131241 gives "Read Only(RX)",
            // while 0 gives "Special(No Access)".
            if(bits == allowedPermissions[i])
            {
                permString.append(this.kPermissionString[i]);
                permString.append(this.getSpecial(bits));
                return permString.toString();
            }
        }
        // it must be special, so get the description
        // of special which is the last item in the description array
        permString.append(this.kPermissionString[this.kPermissionString.length - 1]);

        permString.append(this.getSpecial(bits));
        
        return permString.toString();
    }
    
     /**
      * Sets the action value
      * @param action - value to be set.
      */
     public void setAction(String action)
     {
         this.action = action;
     }
     /**
      * Retrives the action value
      * @return - String action value
      */
     public String getAction()
     {
         return this.action;
     }
     
}
