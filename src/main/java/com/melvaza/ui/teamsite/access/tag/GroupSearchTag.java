package com.melvaza.ui.teamsite.access.tag;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.ui.base.widget.Widget;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A widget tag for searching for groups using a popup.
 * 
 */
public class GroupSearchTag extends PrincipalSearchTag {
  private static final Log LOGGER = LogFactory.getLog(GroupSearchTag.class);
  /** the key used in the request attribute map */
  public static final String KEY_NAME = "teamsite.access.groupsearch";

  private CSGroup group;
  private String groupName;
  
  /**
   * Calling reset here applies the same defaults a recycled tag gets, including those of
   * PrincipalSearchTag.
   */
  public GroupSearchTag() {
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
      return "/teamsite/access/renderers/startGroupSearch.jsp";
  }
  
  /**
   * Gets the default JSP used for the end of rendering the widget
   * @return the path of the default end JSP
   */    
  public String getDefaultJSP() {
    return "/teamsite/access/renderers/endGroupSearch.jsp";
  }  
  
  /**
   * @see com.melvaza.ui.teamsite.access.tag.PrincipalSearchTag#getDefaultViewOnlyJSP()
   */ 
  public String getDefaultViewOnlyJSP()
  {
      return "/teamsite/access/renderers/disabledGroupSearch.jsp" ;
  }


  /**
   * Gets the group to be used for the search
   * @return the CSGroup used for the search
   */        
  public CSGroup getGroup() {
    return group;
  }

  /**
   * Sets the group to be used for the search
   * @param group the CSGroup to be used for the search
   */        
  public void setGroup(CSGroup group) {
    this.group = group;
  }



  /**
   * Gets the group name to be used for the search
   * @return the group name used for the search
   */        
  public String getGroupName() {
    return groupName;
  }

  /**
   * Sets the group name to be used for the search
   * @param groupName the group name to be used for the search
   */   
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  /**
   * Resets the GroupSearchTag
   */
  protected void reset() {
    // super.reset runs first, so the inherited defaults are restored before group and groupName
    // are cleared.
    super.reset();
    init();
  }
  
  /**
   * Merges the GroupSearchTag
   * 
   * @param widget the widget whose properties are to be copied into the current instance
   * @throws JspException throws a JspException if there were any problems in merging the tag
   */
  protected void merge(Widget widget) throws JspException {
    // group and groupName are not copied from the merged widget; only the inherited properties
    // are.
    super.merge(widget);
    
  }  

  private void init() {
    group = null;
    groupName = null;
  }
}
