package com.melvaza.ui.teamsite.filesys;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean to manage file/directory permissions on Unix file systems
 * 
 * 
 */
public class UnixFilePermissionContext extends AbstractContext
{

	
    /**
     * Holds the mode as the decimal int whose digits are the octal digits, e.g. 644;
     * SetUnixFilePermissionsCommand reads those digits back as octal.
     */
    private int filePermission;

    public static final String PARAM_OWNER_PERM = "owner";
    public static final String PARAM_GROUP_PERM = "group";
    public static final String PARAM_OTHERS_PERM = "other";
    public static final String PARAM_PERMISSION = "permission";
    private int groupPermission;
    private int ownerPermission;
    private int otherPermission;
    private static final Log LOGGER = LogFactory.getLog(UnixFilePermissionContext.class);
    private String filePermString;
    
    
    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.AbstractContext#doBeanInitialize()
     */
    public boolean doBeanInitialize()
    {
        return true;
    }
    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.AbstractContext#getNeededProperties()
     */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] {  
                new ParamProperty(PARAM_OWNER_PERM),
                new ParamProperty(PARAM_GROUP_PERM),
                new ParamProperty(PARAM_OTHERS_PERM),
                new ParamProperty(PARAM_PERMISSION)
        };
    }
    /**
     * Overridden to do nothing, so no validation takes place on creation.
     * @param contextId context identifier
     * @param scopeAccess scope access
     * @throws ContextValidationException This exception will never be thrown.
     */
    public void create(String contextId, Context.ScopeAccess scopeAccess)
            throws ContextValidationException
    {
    }


    /**
     * Set the perms and initialize the perm filter
     * @param unixPermission -- perm mode for file/dir
     */
    public void setPermission(int unixPermission) {
        this.filePermission = unixPermission;
        // The string keeps the same digits for getOctetString, padded to three, e.g. 44 gives "044".
        filePermString = String.format("%03d", filePermission);
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Unix permission recd "+filePermString);
        }
        // Needs at least three digits, one each for owner, group and other; e.g. 754 sets owner 7,
        // group 5, other 4.
        this.setOwner(filePermString.charAt(0)-48);
        this.setGroup(filePermString.charAt(1)-48);
        this.setOther(filePermString.charAt(2)-48);
        
	}
    /**
     * This context takes no part in permission checking.
     * @return <code>true</code>
     */
    public boolean allowed()
    {
        return true;
    }
    /**
     * Method to get the file permission mode as a string of digits
     * @return current file permission mode string
     */
    public String getOctetString() {
        // Null until setPermission has been called.
        return filePermString;
    }

    public int[] getAllowedPermissions(){
        // Only even values, matching the getters that drop the execute bit.
        return new int[] {4,6,2,0};
    }
    /**
     * Getter for the file Permission mode for the file/directory
     * @return the file permission mode
     */
    public int getPermission() {
        return this.filePermission;
    }
    public int getOwnerPermission() {
        // Odd digits lose the execute bit on read, e.g. 7 reads as 6 and 5 as 4; the stored value
        // is unchanged.
        if(ownerPermission%2 ==1){
            return this.ownerPermission -1 ;
        }
        return this.ownerPermission;
    }
    public int getGroupPermission() {
        if(groupPermission%2 ==1){
            return this.groupPermission -1 ;
        }
        return this.groupPermission;
    }
    public int getOtherPermission() {
        if(otherPermission%2 ==1){
            return this.otherPermission -1 ;
        }
        return this.otherPermission;
    }
    public void setOwner(int ownerPem) {
        this.ownerPermission = ownerPem;
    }
    public void setGroup(int groupPerm) {
        this.groupPermission = groupPerm;
	}
    public void setOther(int otherPerm){
        this.otherPermission = otherPerm;
    }
    /**
     * Writes the same field as setOwner.
     */
    public void setOwnerPermission(int ownerPem) {
        this.ownerPermission = ownerPem;
    }
    public void setGroupPermission(int groupPerm) {
        this.groupPermission = groupPerm;
	}
    public void setOtherPermission(int otherPerm){
        this.otherPermission = otherPerm;
    }
    
}
