package com.melvaza.ui.teamsite.access.tag;

import com.melvaza.ui.base.widget.LinkTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for all link tags which point to a principal object
 * like a user or a group
 * 
 */
public abstract class PrincipalLinkTag extends LinkTag
{
    private static final Log LOGGER = LogFactory.getLog(PrincipalLinkTag.class);
    
    /**
     * Null means never set and reads as false; reset returns it to null.
     */
    private Boolean showDefaultIcon = null;
    

    /**
     * Creates a copy of the given link tag.
     * @param l {@link LinkTag} to be copied
     * @param pageContext the {@link PageContext} to be set for the tag
     * @param objectToCheck the object used for security checking
     * @throws JspException any exception thrown
     */
    public PrincipalLinkTag(LinkTag l, PageContext pageContext, Object objectToCheck) throws JspException
    {
        super(l, pageContext, objectToCheck);
    }
    
    /**
     * Default constructor.
     */
    public PrincipalLinkTag()
    {
        
    }

    /**
     * Clears the default icon flag along with the inherited state.
     */
    protected void reset()
    {
        super.reset();
        showDefaultIcon = null;
    }
    
    /**
     * Defines what the default icon should be if no icon is provided
     * and "showDefaultIcon is set to true"
     */
    protected abstract String getDefaultIcon();

    /**
     * Flag if the default icon should be shown when the "icon" attribute is missing
     */
    public void setShowDefaultIcon(boolean showDefaultIcon)
    {
        // This setter is the only place the flag becomes non-null.
        this.showDefaultIcon = new Boolean(showDefaultIcon);
    }
    
    /**
     * Check if the default icon should be shown when the "icon" attribute is missing
     */
    public boolean isShowDefaultIcon()
    {
        return (showDefaultIcon == null)? false:showDefaultIcon.booleanValue();
    }

    /**
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException
    {
                
        // Applies only when the flag is on and no icon was given. It runs before super.doStartTag,
        // so the link renders with the default icon.
        if(isShowDefaultIcon() && getIcon() == null)
        {
            getDefaultIcon();
            setIcon(getDefaultIcon());
            
            String iconAlign = getIconAlign();
            // An explicit alignment is kept; only a missing one becomes "left".
            if(iconAlign == null)
            {
                setIconAlign("left");
            }
        }        
        
         return super.doStartTag();
    }
    

}
