package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* This class maintains information, such as CSUsers, CSRoles, and CSVPath, so that 
* GetUsersWithRolesCommand can use those objects to determine and store information on an entity.
* @see com.melvaza.ui.teamsite.access.GetUsersWithRolesCommand
* @see com.melvaza.cssdk.filesys.CSVPath  
* @see com.melvaza.cssdk.access.CSRole
* @see com.melvaza.cssdk.access.CSUser
*/
public class GetUsersWithRolesContext extends AbstractContext {
	
    /********************************************************************************************
     * Construction related code
     ********************************************************************************************/
	
    private static final Log LOGGER = LogFactory.getLog(GetUsersWithRolesContext.class);

    /**
     * URL parameter names; getNeededProperties maps each one to a bean property.
     */
    public static final String URL_PARAM_VPATH = "vpath";
    public static final String URL_PARAM_ROLE = "role";
    public static final String URL_PARAM_PARENT_FIELD_NAME = "parent_field";
    public static final String URL_PARAM_DEFAULT_USER = "default_user";

    private String vpath = null; // passed into create as vpath, just String form of CSVPath
    private String[] roles = null; // passed into create as roles, just String forms of CSRoles
    private String parentFieldToUpdate = null; // the user chooser will be used to update this field
    private String defaultUserToSelect = null; // the currently selected user short name
    private CSUser[] users = null; // the list of users with the roles from the entity with the passed in vpath

    /**
	 * doBeanIntialize
	 *
	 */
    public boolean doBeanInitialize() { return true; }
	
    /**
     * getNeededProperties
     */
    public ParamProperty[] getNeededProperties() {
        // Each entry pairs a bean property with its URL parameter; "role" may repeat and fills the
        // roles array.
        return new ParamProperty[] {
            new ParamProperty( "vpath", URL_PARAM_VPATH ),
            new ParamProperty( "roles", URL_PARAM_ROLE ),
            new ParamProperty( "parentFieldToUpdate", URL_PARAM_PARENT_FIELD_NAME ),
            new ParamProperty( "defaultUserToSelect", URL_PARAM_DEFAULT_USER ),
        };
    }
    /**
	 * Validates that the required vpath parameter is set.
	 */
    public void create( String id, ScopeAccess scope ) throws ContextValidationException {
        // Logged before validation, so a context that fails validation still appears in debug
        // output.
        if ( LOGGER.isDebugEnabled() ) { LOGGER.debug( "created: " + toString() ); }
        // Vpath is the only required parameter; throwing here keeps GetUsersWithRolesCommand from
        // ever getting a null vpath.
        if ( vpath == null ) {
            throw new ContextValidationException( "Invalid GetUsersWithRolesContext " +
                "since required vpath param is null." );
        }
    }

    /**
     * getRoles
     */
    public String[] getRoles() { return roles; }
    /**
     * getVpath
     */
    public String  getVpath() { return vpath; }
    /**
     * getParentFieldToUpdate
     */
    public String  getParentFieldToUpdate() { return parentFieldToUpdate; }
    /**
     * getDefaultUserToSelect
     */
    public String  getDefaultUserToSelect() { return defaultUserToSelect; }
    /**
     * getUsers
     */
    public CSUser[] getUsers() { return users; }

    /**
	 * setRoles, sets this.roles and, when debugging, writes each role to the LOGGER.
     * @param roles role names set from the "role" parameter
	 */
    public void setRoles(String[] roles) {
        // The role list is logged only at debug level; the assignment below happens either way.
        if (LOGGER.isDebugEnabled()) {
            if (roles != null && roles.length > 0) {
                for (int i=0; i < roles.length; i++) {
                    LOGGER.debug("setting roles[" + i + "] to " + roles[i] );
                }
            } else {
                LOGGER.debug("roles[] is null or an empty array.");
            }
        }
        this.roles = roles;
    }
    /**
	 * setVpath
     * @param vpath set from the "vpath" parameter
	 */
    public void setVpath(String vpath) {
        this.vpath = vpath;
    }
    /**
	 * setParentFieldToUpdate
     * @param parentFieldToUpdate set from the "parent_field" parameter
	 */
    public void     setParentFieldToUpdate(String parentFieldToUpdate) {
        this.parentFieldToUpdate = parentFieldToUpdate;
    }
    /**
	 * setDefaultUserToSelect
     * @param defaultUserToSelect set from the "default_user" parameter
	 */
    public void     setDefaultUserToSelect(String defaultUserToSelect) {
        this.defaultUserToSelect = defaultUserToSelect;
    }
    /**
	 * setUsers
	 */
    public void setUsers(CSUser[] users) {
        this.users = users;
    }

    /**
	 * toString gives information on this object.
	 */
    public String toString() {
        // Null fields are written as the text "null" by StringBuffer.append.
        StringBuffer buffer = new StringBuffer("<GetUsersWithRolesContext>\n");

        buffer.append("    <vpath>");
        buffer.append(vpath);
        buffer.append("</vpath>\n");

        // Roles are left out when null, and each role gets its own element.
        if ( roles != null ) {
            for( int i = 0; i < roles.length; i++ ) {
                buffer.append("    <role>");
                buffer.append(roles[i]);
                buffer.append("</role>\n");
            }
        }

        buffer.append("    <parentFieldToUpdate>");
        buffer.append(parentFieldToUpdate);
        buffer.append("</parentFieldToUpdate>\n");

        buffer.append("    <defaultUserToSelect>");
        buffer.append(defaultUserToSelect);
        buffer.append("</defaultUserToSelect>\n");

        // Found users appear only after setUsers; a CSException on one user writes a placeholder
        // name, so toString never throws for it.
        if ( users != null ) {
            buffer.append("    <found-users>\n");
            for( int i = 0; i < users.length; i++ ) {
                buffer.append("        <user>");
                String userName = null;
                try {
                    userName = users[i].getShortName();
                } catch ( CSException csex ) {
                    userName = "-CSException-";
                }
                buffer.append(userName);
                buffer.append("</user>\n");
            }
            buffer.append("    </found-users>\n");
        }

        buffer.append("</GetUsersWithRolesContext>");
        return buffer.toString();
    }

}
