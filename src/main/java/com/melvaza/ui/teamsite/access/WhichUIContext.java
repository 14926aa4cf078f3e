/*
 * Picks the UI that a request should use and keeps it in whichUI. create reads the request
 * parameter, then looks up a CSClientContext in the request scope; when that context has a client,
 * the user's preferred UI is read from it. The value is resolved in this order: a pinned
 * preference, the request value, the stored preference, the preferred UI itself, and finally the
 * application's default parameter. The result is saved as a private user preference. Without a
 * client, the application manager's default is used and nothing is saved. getApplicationParameter
 * caches the Application that matches whichUI, and setWhichUI(String) clears that cache.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.access.UserPreferencesContext;
import com.melvaza.ui.base.application.Application;
import com.melvaza.ui.base.application.ApplicationManager;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WhichUIContext extends AbstractContext {
  public static final String WHICH_UI_PARAM = "iw_which_ui";
  public static final String WHICH_UI_PARAM_PRIVATE = "_iw_which_ui";
  private static final Log LOGGER = LogFactory.getLog(WhichUIContext.class);
  
  private String whichUI = null;
  private Application application = null;

  public boolean doBeanInitialize() {
    return true;
  }

  public void create(String id, Context.ScopeAccess scope) throws ContextValidationException {
    // The request value is read up front but is only used on the path where a client exists.
    String reqUI = scope.getRequestScope().getParameter(id, WHICH_UI_PARAM); 
    CSClientContext csCtx = (CSClientContext)scope.getRequestScope().findContext(CSClientContext.class, null);

    //without a CSClient, fall back to the application manager default below
    if( csCtx != null && csCtx.getCSClient() != null){
      
      String prefUI= null;

      String userName= null;
      try {
        // If this throws, prefUI and userName stay null, and the resolution below runs as if the
        // user had no preference.
        prefUI =  csCtx.getCSClient().getCurrentUser().getPreferredUI();      
        userName = csCtx.getCSClient().getCurrentUser().getName();
      }
      catch (CSException e) {
        LOGGER.error("Error in getting user info",e);
      }

      //Values of prefUI can be - ccstd_only, ccpro_only; these pin the UI.
      //Take it to be ccstd if the value contains ccstd
      if(prefUI!=null && (prefUI.equalsIgnoreCase("ccpro_only") ||
        prefUI.equalsIgnoreCase("ccstd_only"))){
    	  // Only the two pinned values reach this line, so "ccstd_only" gives "ccstd" and
    	  // "ccpro_only" gives "ccpro".
    	  whichUI = prefUI.indexOf("ccstd") != -1 ? "ccstd" : "ccpro";
    	if(LOGGER.isDebugEnabled()){
    	  LOGGER.debug("pref UI returned for User " + userName + " is " + whichUI);
        }
      }
      else if( reqUI != null && !"none".equalsIgnoreCase(prefUI)) {
        whichUI = reqUI;
        if(LOGGER.isDebugEnabled()){
          LOGGER.debug("request UI returned for User " + userName + " is " + whichUI);
        }
      }
        

      // Still null here when neither a pinned preference nor a usable request value applied.
      if (whichUI == null) {          
        UserPreferencesContext prefs = (UserPreferencesContext)scope.getRequestScope().getContext(UserPreferencesContext.class, null, true);
        String edbUI = prefs.getString(WHICH_UI_PARAM);
          
        //above covers any defined prefUI first, any req ui second, then from edb
          
        if (prefUI != null && !prefUI.equalsIgnoreCase("none") && !prefUI.equals("") ||
              (edbUI != null && !edbUI.equals(""))) {
          
          // The stored preference wins over prefUI. For example, prefUI "ccpro" and a stored
          // "ccstd" give "ccstd".
          if (edbUI != null && !edbUI.equals("")) {
            whichUI = edbUI;
            //sync the user preference from the edb value
            if(prefUI == null || prefUI.equalsIgnoreCase("none")){
              try {
                if (whichUI.equalsIgnoreCase("ccstd")) csCtx.getCSClient().getCurrentUser().setPreferredUI( "ccstd_only");
                else if (whichUI.equalsIgnoreCase("ccpro")) csCtx.getCSClient().getCurrentUser().setPreferredUI( "ccpro_only");
              }
              catch (CSException e) {
                LOGGER.warn("Error in setting user preferred UI using the EDB entry " + whichUI,e);
              }
            }
          } else
            whichUI = prefUI;
        } else {
            // Reached when prefUI is null, empty or "none" and no stored value exists. The default
            // is then also written back as the user's preferred UI.
            whichUI = getApplicationParameter("iw.default_ui");
            //if none of the above found, use iw default and set to csclient
            try{
              csCtx.getCSClient().getCurrentUser().setPreferredUI( whichUI);
            }
            catch(CSException e){
              LOGGER.warn("Error in setting user preferred UI",e);
            }
           
          if(LOGGER.isDebugEnabled()){
            LOGGER.debug("default UI returned for User " + userName + " is " + whichUI);
          }
        }          
      }
  
      if(LOGGER.isDebugEnabled()){
        LOGGER.debug("final this.whichUI " + whichUI);
      }
      // The static overload stores the final choice under iw_which_ui in the current user's
      // private preferences.
      setWhichUI(whichUI, csCtx.getCSClient());
    } else {
      // With no client there is no user to save for, so the manager's default id is used directly.
      ApplicationManager appManager = getApplicationManager();
      whichUI =  appManager.getDefaultApplication();           
      if(LOGGER.isDebugEnabled()){
        LOGGER.debug("UI returned for User via appMngr is " + whichUI);
      }
    }    
  }

  public ParamProperty[] getNeededProperties() {
    return new ParamProperty[0]; 
  }   

  public String getWhichUI() {
    return whichUI;
  }
  
  public void setWhichUI(String whichUI) {
    this.whichUI = whichUI;
    // Clearing application makes the next getApplicationParameter call look up the Application for
    // the new id.
    application = null;
  }
  
  public String getApplicationParameter(String key) {
    // When no Application matches whichUI, the default parameter is returned and application stays
    // null, so every later call repeats the lookup.
    if (application == null) {
      ApplicationManager appManager = getApplicationManager();
      application = appManager.getApplication(whichUI);
      if (application == null) {
        return appManager.getDefaultParameter(key);
      }
    }
    return application.getParameter(key);
  }

  //
  // Some static methods
  //
  protected static ApplicationManager getApplicationManager() {
    ConfigManager cfgManager = ConfigManager.instance();
    return (ApplicationManager)cfgManager.getConfig(ApplicationManager.class);
  }

  public static Application[] getChoices() {
    return getApplicationManager().getApplications();
  }

  public static String getValidChoice(String id) {
    // An id that no configured application has is replaced by the default application id.
    return isValidChoice(id) ? id : getApplicationManager().getDefaultApplication();
  }

  public static boolean isValidChoice(String id) {
    ApplicationManager appManager = getApplicationManager();
    Application[] apps = appManager.getApplications();
    // Ids are compared with equals in a linear scan over every configured application.
    for (int i=0; i<apps.length; i++) {
      if (apps[i].getId().equals(id))
        return true;
    }
    return false;
  }

  /**
   * Helper method to set the ui preference for the current user
   */
  public static void setWhichUI(String ui,  CSClient client){
    String userName = client.getCurrentUser().getName();
    // Preferences are fetched by the current user's name, so all sessions of that user share the
    // stored value.
    UserPreferencesImpl prefs = UserPreferencesImpl.getUserPreferences(userName);
    prefs.setPrivate(WHICH_UI_PARAM, ui);
  }  
}
