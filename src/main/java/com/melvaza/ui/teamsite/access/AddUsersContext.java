package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSNewUser;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * Holds state information for creating users in bulk in the TSS.  
 * 
 *
 */
public class AddUsersContext extends AbstractContext {
    private CSNewUser[] users = null;
    /**
     * Session attribute holding the CSNewUser[] that create picks up.
     */
    private final static String SESSION_KEY = "iw.new_users";
    
    /**
     * Preferred User interface for a user
     */
    public static final String[] PREFERRED_UI_CHOICES = {
        "ccpro",
        "ccpro_only",
        "ccstd",
        "ccstd_only"
    };
    
    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.Context#doBeanInitialize()
     */
    public boolean doBeanInitialize() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.Context#create(java.lang.String, com.melvaza.ui.base.context.Context.ScopeAccess)
     */
    public void create(String id, ScopeAccess scope)
            throws ContextValidationException {
        SessionScope sessionScope = scope.getSessionScope();
        // Get the list of new users from the session scope
        CSNewUser[] newUsers =  (CSNewUser[]) sessionScope.getAttribute(SESSION_KEY);
        
        if(newUsers!=null){
            this.users = newUsers;
        }
    }

    /**
     * Gets the users.
     *
     * @return Returns the users.
     */
    public CSNewUser[] getUsers() {
        return users;
    }
    
    /**
     * Sets the users.
     *
     * @param userList The users to set.
     */
    public void setUsers(CSNewUser[] userList) {
        this.users = userList;
    }

    /**
     * Gets the the size of the user list
     * 
     * @return the number of users
     */
    public int getUserListSize() {
        // Requires users to have been set, whether by create or by setUsers.
        return this.users.length;
    }
    
    public ParamProperty[] getNeededProperties() {
        return new ParamProperty[] {
                new ParamProperty("newUsers", "newUsers")
                };
    }
}
