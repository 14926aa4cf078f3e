package com.melvaza.ui.teamsite.access.tag;

import com.melvaza.ui.base.widget.Widget;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for widget tags that search for a principal (user or group)
 * using a text field, a button and a popup.
 * 
 */
public abstract class PrincipalSearchTag extends Widget {
  private static final Log LOGGER = LogFactory.getLog(PrincipalSearchTag.class);

  private String startJSP;
  private String viewOnlyJSP;
  private String popupCommandID;
  private String searchCommandID;
  private String textWidgetName;
  private String buttonWidgetName;
  private String hiddenWidgetName;
  /**
   * Boolean so that null can mean "not set": isDisabled reads it as false, and merge copies only a
   * non-null value.
   */
  private Boolean disabled;
  /**
   * These defaults are repeated in init(); change both together.
   */
  private String textDisabledCssClass = "iw-teamsite-search-inactive";
  private String textEnabledCssClass = "iw-teamsite-search-active";
  private String errorCssClass = "iw-teamsite-search-error";
  private String buttonConfigName = "iw.teamsite.common.user_chooser.button";
  
  /**
   * Gets the JSP file used for the start of rendering the widget
   * @return the filename path of the JSP file used for the widget
   */  
  public String getStartJSP()
  {
    return startJSP;
  }

  /**
   * Sets the JSP file to be used for the start of rendering
   * @param startJSP the file name path of the JSP file to be used
   * @see #getStartJSP()
   */  
  public void setStartJSP(String startJSP)
  {
    this.startJSP = startJSP;
  }  
  
  /**
   * Gets the default JSP file used for the start of rendering the widget
   * @return the filename path of the default start JSP file used for the widget
   */    
  protected abstract String  getDefaultStartJSP();
  
  /**
   * Sets the widget's  widget name to be assigned for the text field
   * @param name the name of the widget to be assigned for the text field
   */
  public void setTextWidgetName(String name)
  {
    textWidgetName = name;
  }

  /**
   * Gets the widget's widget name to be assigned for the text field
   * @return the widget's widget name to be assigned for the text field
   */  
  public String getTextWidgetName()
  {
    return textWidgetName;
  }

  /**
   * Set the disabled state.<br>
   * By setting the disabled state the text field and button will be rendered in
   * its disabled state which means they cannot be edited (text field) or just viewed as a disabled state (button).
   * @param disabled <code>true</code> if the text field and button should be disabled; otherwise <code>false</code>
   */  
  public void setDisabled(boolean disabled)
  {
     this.disabled = new Boolean(disabled);
  }

  /**
   * Get the disabled state.<br>
   * By setting the disabled state the text field and button will be rendered in
   * its disabled state which means they cannot be edited (text field) or just viewed as a disabled state (button).
   * @return <code>true</code> if the text field and button are disabled; otherwise <code>false</code>
   */  
  public boolean isDisabled()
  {
    return disabled != null?disabled.booleanValue():false;
  }

  /**
   * Sets the widget name for the button.  The button will be used to invoke a popup page for the search.
   * @param name the widget name to be assigned to the button
   */
  public void setButtonWidgetName(String name)
  {
    buttonWidgetName = name;
  }


  /**
   * Gets the widget name for the button.  The button will be used to invoke a popup page for the search.
   * @return the widget name to be assigned to the button
   * @see #setButtonWidgetName(String)
   */
  public String getButtonWidgetName()
  {
    return buttonWidgetName;
  }

  /**
   * Sets the configuration for the hidden variable. The hidden variable is used to store either
   * the user or group that was found as the result of the search
   * @param name the widget name to be assigned to the hidden variable
   */
  public void setHiddenWidgetName(String name)
  {
    hiddenWidgetName = name;
  }

  
  /**
   * Gets the configuration for the hidden variable. The hidden variable is used to store either
   * the user or group that was found as the result of the search
   * @return the widget name to be assigned to the hidden variable
   */
  public String getHiddenWidgetName()
  {
    return hiddenWidgetName;
  }

  /**
   * Sets the command ID to be used (e.g: via InvokeCommand action) for the 
   * popup that occurs when the select button is pressed (for the search operation)
   * @param commandID the command ID to be used for the search
   */
  public void setPopupCommandID(String commandID)
  {
    popupCommandID = commandID;
  }

    
  /**
   * Gets the command ID used (e.g: via InvokeCommand action) for the 
   * popup that occurs when the select button is pressed (for the search operation).  
   * The search result should get placed in a hidden variable
   * @return the search command to be used for the select button
   */
  public String getPopupCommandID()
  {
    return popupCommandID;
  }
  
  /**
   * Sets the command ID to be used (e.g: via InvokeCommand action) for the 
   * search  that occurs when the text fields matches a search criteria
   * @param commandID the command ID to be used for the search
   */
  public void setSearchCommandID(String commandID)
  {
    searchCommandID = commandID;
  }

    
  /**
   * Gets the command ID used (e.g: via InvokeCommand action) for the 
   * search  that occurs when the text fields matches a search criteria
   * @return the search command to be used
   */
  public String getSearchCommandID()
  {
    return searchCommandID;
  }
  
  /**
   * Sets the configuration name to be used for the styling.<br>
   * @param enabledCssClass the CSS  class to be used if the textfield would be enabled
   */
  public void setTextEnabledCssClass(String enabledCssClass)
  {
      // A null argument is ignored and the current value kept. Together with init(), this keeps
      // the three CSS classes non-null.
      if(enabledCssClass == null) return;
      
      textEnabledCssClass = enabledCssClass;
  }
  
  /**
   *Gets the configuration name to be used for the styling.<br>
   * @return the CSS  class to be used if the textfield would be enabled
   */
  public String getTextEnabledCssClass()
  {
    return textEnabledCssClass;
  }

  /**
   * Sets the configuration name to be used for the styling if the search result was not found.<br>
   * @param errorCssClass the CSS class to be used if the search result was not found
   */
  public void setErrorCssClass(String errorCssClass)
  {
      if(errorCssClass == null) return;
      
      this.errorCssClass = errorCssClass;
  }
  
  /**
   *Gets the configuration name to be used for the styling if the search result was not found.<br>
   * @return the CSS class to be used if the search result was not found
   */
  public String getErrorCssClass()
  {
    return errorCssClass;
  }
  
  /**
   * Sets the configuration name to be used for the styling.<br>
   * @param disabledCssClass the CSS class to be used if the textfield would be disabled
   */
  public void setTextDisabledCssClass(String disabledCssClass)
  {
      if(disabledCssClass == null) return;
      
      textDisabledCssClass = disabledCssClass;
  }
  
  /**
   * Gets the configuration name to be used for the styling.<br>
   * @return the CSS class to be used if the textfield would be disabled
   */
  public String getTextDisabledCssClass()
  {
    return textDisabledCssClass;
  }
  
  /**
   * Sets the configuration for the button used to invoke the popup page used for the search
   * @param name the configuration to be used for the button
   */
  public void setButtonConfigName(String name)
  {
    // Unlike the CSS class setters, this one also stores null.
    buttonConfigName = name;
  }

  /** 
   * Gets the configuration for the button used to invoke the popup page used for the search
   * @return the configuration to be used for the button
   */
  public String getButtonConfigName()
  {
    return buttonConfigName;
  }

  /** 
   * Sets the JSP  to be used to render the search when
   * the widget is not enabled or not visible
   * @param viewOnlyJSP a path to the JSP which will be used to render the search if in view only mode
   */
  public void setViewOnlyJSP(String viewOnlyJSP)
  {
    this.viewOnlyJSP = viewOnlyJSP;
  }
  
  /** 
   * Gets the JSP  to be used to render the search when
   * the widget is not enabled or not visible
   * @return a path to the JSP which will be used to render the search if in view only mode
   */
  public String getViewOnlyJSP()
  {
    return viewOnlyJSP;
  }
  
  /**
   * Gets the default JSP  be used to render the search when
   * the widget is not enabled or not visible
   * @return a path to the JSP which will be used to render the search if in view only mode
   */
  public abstract String getDefaultViewOnlyJSP();
  
  /**
   * Resets the PrincipalSearchTag
   */
  protected void reset()
  {
      // super.reset runs first, then this class's fields return to their defaults.
      super.reset();
      init();
  }

  
  /**
   * Renders the start JSP if the widget is enabled and visible.
   * @see javax.servlet.jsp.tagext.Tag#doStartTag()
   * @throws JspException throws a JspException if there were any problems in rendering the widget
   */
  public int doStartTag() throws JspException {
    // Returned as is only if an exception is caught before super.doStartTag returns; otherwise
    // super's return code is returned.
    int returnCode = EVAL_BODY_INCLUDE;
    try {

      returnCode = super.doStartTag();

      // The permission check runs before the tag is stored in the request. The tag is stored even
      // when disabled or hidden, and before any include, so the start JSP and nested tags can
      // reach it under getKey().
      String jsp = getStartJSP();

      //check if the tag can be rendered
      doPermissionCheck();
      
      //store this tag in the request for tags further down
      pageContext.getRequest().setAttribute(getKey(), this);
      
      // The start JSP renders only for an enabled, visible widget; otherwise doEndTag switches to
      // the view-only JSP.
      if (isEnabled() && isVisible()) {
        // A configured start JSP wins over the subclass default.
        if (jsp == null)
            jsp = getDefaultStartJSP();

        pageContext.include(jsp);
      }
    }
    catch (IOException e) {
      // I/O and servlet failures are logged and passed to handlePageException. Anything that
      // throws from there is swallowed, and the tag returns normally.
      try {
        LOGGER.error("Unexpected error while rendering widget", e);
        pageContext.handlePageException(e);
      }
      catch (Exception e1) {
        //ignore
      }
    }
    catch (ServletException e) {
      try {
        LOGGER.error("Unexpected error while rendering widget", e);
        pageContext.handlePageException(e);
      }
      catch (Exception e1) {
        //ignore
      }
    }

    return returnCode;
  }






  /**
   * Renders the end JSP.
   *
   * @throws JspException if an error occurs
   */
  public int doEndTag() throws JspException
  {
      //if not enabled or not visible, render the view only JSP
      if(!isEnabled() || !isVisible())
      {
          // A configured view-only JSP wins over the subclass default.
          String disabledJSP = getViewOnlyJSP();
          if(disabledJSP == null)
            disabledJSP = getDefaultViewOnlyJSP();
          
          // Set before super.doEndTag, so that call works with the view-only JSP.
          setJSP(disabledJSP);          
      }      
      
      return super.doEndTag();
  }

  
  
  /**
   * Merges the tag
   * 
   * @param widget the widget whose properties are to be copied into the current instance
   * @throws JspException throws a JspException if there were any problems in merging the tag
   */
  protected void merge(Widget widget) throws JspException
  {
      // Only non-null values of the given widget overwrite this one's. The CSS classes are never
      // null in a tag built through reset, so they always come from the widget.
      super.merge(widget);
      // The cast throws ClassCastException if the widget is not a PrincipalSearchTag.
      PrincipalSearchTag searchWidget = (PrincipalSearchTag) widget;
      if(searchWidget.startJSP != null)
          startJSP = searchWidget.startJSP;
      if(searchWidget.disabled != null)
          disabled = searchWidget.disabled;
      if(searchWidget.textWidgetName != null)
          textWidgetName = searchWidget.textWidgetName;
      if(searchWidget.viewOnlyJSP != null)
          viewOnlyJSP = searchWidget.viewOnlyJSP;
      if(searchWidget.popupCommandID != null)
          popupCommandID = searchWidget.popupCommandID;
      if(searchWidget.searchCommandID != null)
          searchCommandID = searchWidget.searchCommandID;          
      if(searchWidget.buttonWidgetName != null)
          buttonWidgetName = searchWidget.buttonWidgetName;
      if(searchWidget.hiddenWidgetName != null)
          hiddenWidgetName = searchWidget.hiddenWidgetName;
      if(searchWidget.textDisabledCssClass != null)
        textDisabledCssClass = searchWidget.textDisabledCssClass;
      if(searchWidget.textEnabledCssClass != null)
        textEnabledCssClass = searchWidget.textEnabledCssClass;
      if(searchWidget.errorCssClass != null)
        errorCssClass = searchWidget.errorCssClass;        
      if(searchWidget.buttonConfigName != null)
        buttonConfigName = searchWidget.buttonConfigName;          
  }  


  
  
  /**
   * Restores the same values as the field declarations; keep the two in step.
   */
  private void init()
  {
    startJSP = null;
    viewOnlyJSP = null;
    textWidgetName = null;
    hiddenWidgetName = null;
    disabled = null;
    popupCommandID = null;
    searchCommandID = null;
    buttonWidgetName = null;
    textDisabledCssClass = "iw-teamsite-search-inactive";
    textEnabledCssClass = "iw-teamsite-search-active";
    errorCssClass = "iw-teamsite-search-error";    
    buttonConfigName = "iw.teamsite.common.user_chooser.button";
  }
}
