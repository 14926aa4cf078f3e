package com.melvaza.ui.teamsite.access.tag;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.ui.base.widget.Widget;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A widget tag for searching for users using a popup.
 * 
 */
public class UserSearchTag extends PrincipalSearchTag {
  private static final Log LOGGER = LogFactory.getLog(UserSearchTag.class);
  /** the key used in the request attribute map */
  public static final String KEY_NAME = "teamsite.access.usersearch";

  private CSUser user;
  private String userName;
  private int userType = -1; //default value is -1.

  /**
   * Calling reset here applies the same defaults a recycled tag gets, userType and the
   * PrincipalSearchTag defaults included.
   */
  public UserSearchTag() {
    reset();
  }
  
  /**
   * Gets the key used in the request attribute map
   * @return the key
   */
  public String getKey() {
    // PrincipalSearchTag.doStartTag stores this tag in the request under this key, so tags further
    // down can find it.
    return KEY_NAME;
  }
  
  /**
   * @see com.melvaza.ui.teamsite.access.tag.PrincipalSearchTag#getDefaultStartJSP()
   */   
  public String getDefaultStartJSP()
  {
      return "/teamsite/access/renderers/startUserSearch.jsp";
  }
  
  /**
   * Gets the default JSP used for the end of rendering the widget
   * @return the path of the default end JSP
   */    
  public String getDefaultJSP() {
    return "/teamsite/access/renderers/endUserSearch.jsp";
  }  
  
  /**
   * @see com.melvaza.ui.teamsite.access.tag.PrincipalSearchTag#getDefaultViewOnlyJSP()
   */ 
  public String getDefaultViewOnlyJSP()
  {
      return "/teamsite/access/renderers/disabledUserSearch.jsp" ;
  }



  /**
   * Gets the user to be used for the search
   * @return the CSUser used for the search
   */   
  public CSUser getUser() {
    return user;
  }

  /**
   * Sets the user to be used for the search
   * @param user the CSUser to be used for the search
   */   
  public void setUser(CSUser user) {
    this.user = user;
  }



  /**
   * Gets the user name to be used for the search
   * @return the user name used for the search
   */           
  public String getUserName() {
    return userName;
  }

  /**
   * Sets the user name to be used for the search
   * @param userName the username to be used for the search
   */        
  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * Gets the user type to be used for the search
   * @return the user type used for the search
   */           
  public int getUserType() {
    return userType;
  }

  /**
   * Sets the user type to be used for the search
   * @param userType the user type to be used for the search
   */        
  public void setUserType(int userType) {
    // Any int is stored as given; nothing here checks the range.
    this.userType = userType;
  }

  /**
   * Resets the UserSearchTag
   */
  protected void reset() {
    // super.reset runs first, so the inherited defaults are restored before the user fields are
    // cleared.
    super.reset();
    init();
  }
  
  /**
   * Merges the widget to this widget
   * 
   * @param widget the widget whose properties are to be copied into the current instance
   * @throws JspException throws a JspException if there were any problems in merging the tag
   */
  protected void merge(Widget widget) throws JspException {
    // user, userName and userType are not copied from the merged widget; only the inherited
    // properties are.
    super.merge(widget); 
    
  }  

  /**
   * Restores the same values as the field declarations, userType back to -1; keep the two in step.
   */
  private void init() {
    user = null;
    userName = null;
    userType = -1; 
  }

}
