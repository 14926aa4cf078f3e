package com.melvaza.ui.teamsite.access.tag;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.sharedutils100.codec.HTMLEntityCodec;
import com.melvaza.ui.base.widget.LinkTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Renders a Link Widget that links to the Group Viewer page<br>
 * 
 */
public class GroupLinkTag extends PrincipalLinkTag {
  private static final Log LOGGER = LogFactory.getLog(GroupLinkTag.class);

  private CSGroup group = null;


  /**
   * Creates a copy of the given link tag.
   * @param l {@link LinkTag} to be copied
   * @param page the {@link PageContext} to be set on the new {@link GroupLinkTag}
   * @param objectToCheck the object for security checking
   * @throws JspException any exception thrown
   */
  public GroupLinkTag(LinkTag l, PageContext page, Object objectToCheck)
          throws JspException {
    super(l, page, objectToCheck);
  }

  /**
   * Default constructor.
   */
  public GroupLinkTag() {}
  
  /**
   * Configuration is looked up under LinkTag rather than under this class.
   */
  protected Class getConfigClass()
  {
      return LinkTag.class;
  }


  /**
   * Clears the group along with the inherited state.
   */
  protected void reset() {
    super.reset();
    group = null;
  }

  

  /**
   * Sets the group for the group property, used for linking.
   * @param group the {@link CSGroup} to be set
   */
  public void setGroup(CSGroup group) {
    this.group = group;
  }

  

  /**
   * Gets the {@link CSGroup}
   * @return the {@link CSGroup}
   */
  public CSGroup getGroup() {
    return group;
  }

  
  /**
   * @see com.melvaza.ui.teamsite.access.tag.PrincipalLinkTag#getDefaultIcon()
   */  
  protected String getDefaultIcon()
  {
      return "/teamsite/images/command_icons/icn_group.gif";
  }

 /**
  * If the tag is configured to show the default icon
  * return the description
  * 
  * @return the {@link String} that contains the description
  */  
  public String getIconDescription()
  {
    // Stores "Group" the first time no description is set, so later calls return that stored
    // value.
    if(super.getIconDescription() == null)
        setIconDescription("Group");
    return super.getIconDescription();
        
  }
  
  /**
   * @see javax.servlet.jsp.tagext.Tag#doStartTag()
   */
  public int doStartTag() throws JspException {
    if (group != null) {
      // Such groups are printed as the bare name with no link. Returning SKIP_BODY here also
      // bypasses super.doStartTag, and a failed write is ignored.
      try {
        //invalid or kind 1 groups: print the plain name without a link
        if (!group.isValid() || group.getKind() == 1) {
          try {
            pageContext.getOut().print(group.getName());
          }
          catch (IOException e) {
            // do nothing
          }
          // no link, no child content -> skip!
          return SKIP_BODY;
        }

        // The URL parameter and the visible label both use the group name.
        addUrlParameter("groupName", group.getName());
        setLabel(group.getName());
        // encode Description
        String description = group.getName();
        // Description is the name followed by the group description in parentheses with no space,
        // e.g. "editors(Site editors)", then HTML-entity encoded.
        if (group.getDescription() != null) {
          description += "(" + group.getDescription() + ")";
        }
        HTMLEntityCodec.getInstance();
        description = HTMLEntityCodec.encode(description);
        setDescription(description);
      }
      catch (CSException e) {
        // On a lookup failure the tag still renders through super.doStartTag, with whatever was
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
