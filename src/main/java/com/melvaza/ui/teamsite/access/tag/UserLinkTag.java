package com.melvaza.ui.teamsite.access.tag;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.sharedutils100.codec.HTMLEntityCodec;
import com.melvaza.ui.base.widget.LinkTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Renders a Link Widget that links to the User Viewer page<br>
 * 
 */
public class UserLinkTag extends PrincipalLinkTag {
  private static final Log LOGGER = LogFactory.getLog(UserLinkTag.class);

  private CSUser user = null;


  /**
   * Creates a copy of the given link tag.
   * @param l {@link LinkTag} to be copied
   * @param page the {@link PageContext} to be set on the new {@link UserLinkTag}
   * @param objectToCheck the object for security checking
   * @throws JspException any exception thrown
   */
  public UserLinkTag(LinkTag l, PageContext page, Object objectToCheck)
          throws JspException {
    super(l, page, objectToCheck);
  }

  /**
   * Default constructor.
   */
  public UserLinkTag() {
  }
  
  /**
   * Configuration is looked up under LinkTag rather than under this class.
   */
  protected Class getConfigClass()
  {
      return LinkTag.class;
  }

  /**
   * Clears the user along with the inherited state.
   */
  protected void reset() {
    super.reset();
    user = null;
  }

  

  /**
   * Sets the user for the user property, used for linking.
   * @param user the {@link CSUser} to be set
   */
  public void setUser(CSUser user) 
  {
    this.user = user;
  }

  

  /**
   * Gets the {@link CSUser}
   * @return the {@link CSUser}
   */
  public CSUser getUser() 
  {
    return user;
  }

  
  /**
   * @see com.melvaza.ui.teamsite.access.tag.PrincipalLinkTag#getDefaultIcon()
   */  
  protected String getDefaultIcon()
  {
      return "/teamsite/images/command_icons/icn_user.gif";
  }
 
  /**
   * If the tag is configured to show the default icon
   * return the description
   * 
   * @return the {@link String} that contains the description
   */
  public String getIconDescription()
  {    
    // Stores "User" the first time no description is set, so later calls return that stored value.
    if(super.getIconDescription() == null)
        setIconDescription("User");     
    return super.getIconDescription();    
  }  

  /**
   * @see javax.servlet.jsp.tagext.Tag#doStartTag()
   */
  public int doStartTag() throws JspException {
    if (user != null) {
      // Such users are printed as the bare name with no link. Returning SKIP_BODY here also
      // bypasses super.doStartTag, and a failed write is ignored.
      try {
        //invalid or kind 16 users: print the plain name without a link
        if (!user.isValid() || user.getKind() == 16) {
          try {
            HTMLEntityCodec.getInstance();
            pageContext.getOut().print(HTMLEntityCodec.encode(user.getName()));
          }
          catch (IOException e) {
            // do nothing
          }
          // no link, no child content -> skip!
          return SKIP_BODY;
        }

        addUrlParameter("userName", user.getName());

        // The visible label is the display name, while the URL parameter and the description use
        // the login name.
        setLabel(user.getDisplayName());
        // encode Description
        String description = user.getName();
        // The address is appended only when non-null and non-empty, in parentheses with no space,
        // giving "name(address)". The result is then HTML-entity encoded.
        String email = user.getEmailAddress();
        if (email != null && !email.equals(""))
          description += "(" + email + ")";
        HTMLEntityCodec.getInstance();
        description = HTMLEntityCodec.encode(description); 
        setDescription(description);
      }
      catch (CSException e) 
      {
        // On a lookup failure the link still renders through super.doStartTag, with whatever was
        // set before the failure.
        LOGGER.warn("exception_occurred", e);
      }
    }
    return super.doStartTag();
  }



  /**
   * @see javax.servlet.jsp.tagext.Tag#doEndTag()
   */
  public int doEndTag() throws JspException {
    return super.doEndTag();
  }
}
