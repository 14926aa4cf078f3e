/*
 * Holds parallel arrays of per-user fields bound from request parameters and turns them into
 * CSNewUser objects for a bulk add. getNeededProperties pairs each request parameter with the bean
 * property whose setter fills one array. create must run first, because getSelectedUsers needs the
 * client and sorting contexts it stores. The single-value getters read element 0 of each array.
 * getSelectedUsers builds one CSNewUser per login id, choosing type and database through the
 * static lookups checkIfNonOSUser and getUserType, then sorts the result with the sorting
 * context's field and order.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSNewUser;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUserDatabase;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tracks user management state for a particular user. 
 *
 */
public class AddUserContext extends AbstractContext {
    private static final Log LOGGER = LogFactory.getLog(AddUserContext.class);

    /**
     * Request parameter names, each paired in getNeededProperties with the bean property that
     * receives its values.
     */
    public static final String   LOGIN_ID_PARAM_NAME = "login_ids";
    public static final String FULL_NAME_PARAM_NAME = "full_names";
    public static final String EMAIL_PARAM_NAME = "emails";
    public static final String   PREFERREDUI_PARAM_NAME = "preferred_uis";
    public static final String   IS_MASTER_PARAM_NAME ="is_masters";
    // Contains the databases(domains) to which  users belong
    public static final String DATABASE_PARAM_NAME = "databases";
    
    /**
     * Preferred User interface for a user
     */
    public static final String[] PREFERRED_UI_CHOICES = {
        "ccpro",
        "ccpro_only",
        "ccstd",
        "ccstd_only"
    };
 
    /**
     * Parallel arrays indexed by user position: getSelectedUsers reads index i of every array for
     * the i-th login id, so each array must be at least as long as loginIDs or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] loginIDs;
    private String[] fullNames;
    private String[] Emails;
    private String[] preferredUIs;
    private boolean[] isMasters;
    private String[] databases;
   
    
    /**
     * Set only in create; getSelectedUsers dereferences both, so calling it before create throws
     * NullPointerException.
     */
    private CSClientContext cliCtx;
    private SortingContext sortCtx;
    
    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.Context#create(java.lang.String, com.melvaza.ui.base.context.Context.ScopeAccess)
     */
    public void create(String id, ScopeAccess scope) throws ContextValidationException {        
        RequestScope requestScope = scope.getRequestScope();
        ContextSet contextSet = requestScope.getContextSet();
        
        // Both contexts come from the request's context set: the client supplies the principal
        // manager, and the sorting context supplies the final order of the user list.
        this.cliCtx = ( CSClientContext )contextSet.getContext( CSClientContext.class );
        this.sortCtx = ( SortingContext )contextSet.getContext( SortingContext.class, true );
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.Context#doBeanInitialize()
     */
    public boolean doBeanInitialize() {
        return true;
    }

  
    public ParamProperty[] getNeededProperties()  {
        // Each entry pairs a bean property name with the request parameter that supplies it; the
        // array order has no further meaning.
        ParamProperty[] params = new ParamProperty[6];
        params[0] = new ParamProperty("loginIDs",LOGIN_ID_PARAM_NAME);
        params[1] = new ParamProperty("fullNames",FULL_NAME_PARAM_NAME);
        params[2] = new ParamProperty("Emails",EMAIL_PARAM_NAME);
        params[3] = new ParamProperty("preferredUIs",PREFERREDUI_PARAM_NAME);
        params[4] = new ParamProperty("isMasters",IS_MASTER_PARAM_NAME);
        params[5] = new ParamProperty("databases",DATABASE_PARAM_NAME);
       
        return params;
    }

    /**
     * @return Returns the databases.
     */
    public String[] getDatabases() {
        return databases;
    }
    /**
     * @param databases The databases to set.
     */
    public void setDatabases(String[] databases) {
        this.databases = databases;
    }
   
    /**
     * @return Returns the emails.
     */
    public String[] getEmails() {
        return Emails;
    }
    /**
     * @param emails The emails to set.
     */
    public void setEmails(String[] emails) {
        Emails = emails;
    }
    /**
     * @return Returns the fullNames.
     */
    public String[] getFullNames() {
        return fullNames;
    }
    /**
     * @param fullNames The fullNames to set.
     */
    public void setFullNames(String[] fullNames) {
        this.fullNames = fullNames;
    }
    /**
     * @return Returns the isMasters.
     */
    public boolean[] getIsMasters() {
        return isMasters;
    }
    /**
     * @param isMasters The isMasters to set.
     */
    public void setIsMasters(boolean[] isMasters) {
        this.isMasters = isMasters;
    }
    /**
     * @return Returns the loginIDs.
     */
    public String[] getLoginIDs() {
        return loginIDs;
    }
    /**
     * @param loginIDs The loginIDs to set.
     */
    public void setLoginIDs(String[] loginIDs) {
        this.loginIDs = loginIDs;
    }
    /**
     * @return Returns the preferredUIs.
     */
    public String[] getPreferredUIs() {
        return preferredUIs;
    }
    /**
     * @param preferredUIs The preferredUIs to set.
     */
    public void setPreferredUIs(String[] preferredUIs) {
        this.preferredUIs = preferredUIs;
    }
    /**
     * @return Returns the first login id.
     */
    public String getLoginID() {
        // The single-value getters serve one-user forms: each returns element 0, or null when its
        // array is missing or empty.
        if(this.loginIDs==null||loginIDs.length<1){
            return null;
        }
        return loginIDs[0];
    }
    
    public String getFullName(){
        if(this.fullNames==null||fullNames.length<1){
            return null;
        }
        return fullNames[0];
    }
    
    public String getEmail(){
        if(this.Emails==null||Emails.length<1){
            return null;
        }
        return Emails[0];
    }
    
    public String getPreferredUI(){
        if(this.preferredUIs==null||preferredUIs.length<1){
            return null;
        }
        return preferredUIs[0];
    }
    
    /**
     * Unlike the string getters, a missing or empty array yields false rather than null.
     */
    public boolean isMaster(){
        if(this.isMasters==null||this.isMasters.length<1){
            return false;
        }
        return isMasters[0];
    }
    
    /**
     * @return Returns the first database.
     */
    public String getDatabase(){
        if(this.databases==null||this.databases.length<1){
            return null;
        }
        return databases[0];
    }
    
    public CSNewUser[] getSelectedUsers(){
	// With no login ids there is nothing to build, and null is returned rather than an empty
	// array.
	if(this.loginIDs==null){
	    return null;
	}
    
    CSNewUser[] selectedusers = new CSNewUser[this.loginIDs.length];
    CSClient csCli = this.cliCtx.getCSClient();
    CSPrincipalManager pMgr = null;
      try{
              // A failure getting the manager or the database list is logged and yields null, the
              // same result as missing login ids.
              pMgr = csCli.getPrincipalManager();
      }catch(CSException e){
        LOGGER.error("Error In getting Principal Manager",e);
        return null;
      }
      CSUserDatabase[] userDatabases = null;
      try{
              // The database list is fetched once and reused for every user's lookup in the loop
              // below.
              userDatabases = pMgr.searchDatabases(1);
      }catch(CSException e){
              LOGGER.error("Error In getting database",e);
              return null;
      }
      // A CSException stops the loop, and null is returned instead of a partial array.
      try{
          for (int i=0;i< this.loginIDs.length;i++) {
              // First check if  database is na NonOs User Database like Ldap ? or Regular
              boolean isNonOsUser = checkIfNonOSUser(this.databases[i], userDatabases);
               // A database absent from the list gives a user of type 1 with no database name; a
               // listed one passes its name and the type from getUserType.
               if(!isNonOsUser){
                   CSNewUser newUser = pMgr.makeCSNewUser(this.loginIDs[i], this.fullNames[i],null, this.Emails[i], this.preferredUIs[i], this.isMasters[i],1,null);
                   selectedusers[i] = newUser; 
               }else{
                   // getUserType returns -1 when no matching entry has type 1 or 2, and that value
                   // is passed on unchanged.
                   int userType = getUserType(this.databases[i], userDatabases);
                   CSNewUser newUser = pMgr.makeCSNewUser(this.loginIDs[i], this.fullNames[i],null, this.Emails[i], this.preferredUIs[i], this.isMasters[i],userType,this.databases[i]);
                   selectedusers[i] = newUser;
               }
              
          }
      }catch(CSException e){
          LOGGER.error("Selected users error",e);
          return null;
      }
    // A null sort field or "name" in any case becomes "full_names", and a null order becomes
    // "asc"; with no sorting input, users come back sorted by full_names ascending.
    String sortingParam= sortCtx.getSortBy();
    if(sortingParam==null||sortingParam.equalsIgnoreCase("name")){
        sortingParam="full_names";
    }
    String sortingOrder = sortCtx.getSortOrder();
    if(sortingOrder==null){
        sortingOrder="asc";
    }
    // Sorting runs only after every user was built; UserSorting takes the order before the field.
    return UserSorting.sort(selectedusers,sortingOrder,sortingParam);
    }
    /**
     * Returns true when databaseName equals the name of any entry and false for an empty array; a
     * null databaseName throws NullPointerException once the array has an entry.
     */
    public static boolean checkIfNonOSUser(String databaseName,CSUserDatabase[]databases)throws CSException{
        for(int i=0;i<databases.length;i++){
            if(databaseName.equals(databases[i].getName())){
                return true;
            }
        }
        return false;
    }
    
    // Maps the database type to the user type: 1 (LDAP) gives 12, 2 gives 32
    public static int getUserType(String databaseName, CSUserDatabase[]databases)throws CSException{
        // A matching entry whose type is neither 1 nor 2 does not end the search, so later entries
        // with the same name are still checked before -1 is returned.
        for(int i=0;i<databases.length;i++){
            if(databaseName.equals(databases[i].getName())){
                if(databases[i].getType()==1){
                    return 12;
                }else if( databases[i].getType()==2){
                    return 32;
                }
            }
        }
        return -1;
    }
}
