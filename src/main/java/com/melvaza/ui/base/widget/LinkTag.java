package com.melvaza.ui.base.widget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringEscapeUtils;

import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.sharedutils100.util.URLBean;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.UnknownCommandIDException;
import com.melvaza.ui.base.command.config.CommandDescriptor;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.impl.command.CommandHandler;
import com.melvaza.ui.base.impl.context.ContextSetPrivate;

/**
 * A link (or menu entry) to a command (<code>command</code> attribute, served at
 * <code>&lt;context path&gt;/command/&lt;id&gt;</code>) or to a URL (<code>url</code>), with a label, a
 * tooltip and an icon. Without permission it is hidden or rendered as disabled text.
 */
public class LinkTag extends Widget
{
    private static final long serialVersionUID = 1L;

    private String label;
    private String description;
    private String icon;
    private String iconAlign;
    private String iconDescription;
    private String resourceBundle;
    private String command;
    private String url;
    private String target;
    private Object objectForPermissionCheck;
    private List urlParameters;

    /** A new link. */
    public LinkTag()
    {
    }

    /**
     * A link built in code, e.g. for a row of a list.
     * @param config the configured element to merge, may be null
     * @param pc the page context
     * @param objectToCheck the object of the permission check
     * @throws JspException on failure
     */
    public LinkTag(LinkTag config, PageContext pc, Object objectToCheck) throws JspException
    {
        this();
        if (config != null)
        {
            merge(config);
        }
        setPageContext(pc);
        setObjectForPermissionCheck(objectToCheck);
    }

    /** {@inheritDoc} */
    protected void reset()
    {
        super.reset();
        label = null;
        description = null;
        icon = null;
        iconAlign = null;
        iconDescription = null;
        resourceBundle = null;
        command = null;
        url = null;
        target = null;
        objectForPermissionCheck = null;
        urlParameters = new ArrayList();
    }

    /**
     * @param o the object passed to the permission checks
     */
    public void setObjectForPermissionCheck(Object o)
    {
        this.objectForPermissionCheck = o;
    }

    /** @return the label (a bundle key if a bundle is set, else text) */
    public String getLabel()
    {
        return label;
    }

    /**
     * @param label the label
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /** @return the tooltip */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description the tooltip
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /** @return the icon path */
    public String getIcon()
    {
        return icon;
    }

    /**
     * @param icon the icon path
     */
    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    /** @return "left" or "right" */
    public String getIconAlign()
    {
        return iconAlign;
    }

    /**
     * @param iconAlign "left" or "right"
     */
    public void setIconAlign(String iconAlign)
    {
        this.iconAlign = iconAlign;
    }

    /** @return the icon's alt text */
    public String getIconDescription()
    {
        return iconDescription;
    }

    /**
     * @param iconDescription the icon's alt text
     */
    public void setIconDescription(String iconDescription)
    {
        this.iconDescription = iconDescription;
    }

    /** @return the bundle for label keys, may be null */
    public String getResourceBundle()
    {
        return resourceBundle;
    }

    /**
     * @param resourceBundle the bundle for label keys
     */
    public void setResourceBundle(String resourceBundle)
    {
        this.resourceBundle = resourceBundle;
    }

    /** @return the target command id */
    public String getCommand()
    {
        return command;
    }

    /**
     * @param command the target command id
     */
    public void setCommand(String command)
    {
        this.command = command;
    }

    /** @return the target URL, used when no command is set */
    public String getUrl()
    {
        return url;
    }

    /**
     * @param url the target URL
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /** @return the target frame */
    public String getTarget()
    {
        return target;
    }

    /**
     * @param target the target frame
     */
    public void setTarget(String target)
    {
        this.target = target;
    }

    /**
     * Appends a parameter to the link URL.
     * @param name the name
     * @param value the value
     */
    public void addUrlParameter(String name, String value)
    {
        urlParameters.add(new String[] { name, value == null ? "" : value });
    }

    /** {@inheritDoc} */
    protected void merge(Widget configElement) throws JspException
    {
        super.merge(configElement);
        if (!(configElement instanceof LinkTag))
        {
            return;
        }
        LinkTag c = (LinkTag) configElement;
        label = (label != null) ? label : c.label;
        description = (description != null) ? description : c.description;
        icon = (icon != null) ? icon : c.icon;
        iconAlign = (iconAlign != null) ? iconAlign : c.iconAlign;
        iconDescription = (iconDescription != null) ? iconDescription : c.iconDescription;
        resourceBundle = (resourceBundle != null) ? resourceBundle : c.resourceBundle;
        command = (command != null) ? command : c.command;
        url = (url != null) ? url : c.url;
        target = (target != null) ? target : c.target;
    }

    /** @return the operation if set, else the command id */
    protected String getPermissionID()
    {
        return (getOperation() != null) ? getOperation() : command;
    }

    /** {@inheritDoc} */
    protected Object getPermissionObject()
    {
        return objectForPermissionCheck;
    }

    /**
     * Also asks the command itself (<code>isAllowedOrOnContainer(cs, object)</code>); the most restrictive answer wins.
     */
    protected void doPermissionCheck()
    {
        super.doPermissionCheck();
        ContextSet cs = getContextSet();
        if (command == null || cs == null)
        {
            return;
        }
        CommandDescriptor cd;
        ContextSetPrivate csp = (ContextSetPrivate) cs;
        Object current = cs.getCurrentObject();
        try
        {
            // a forward group picks its command for the object the link is for, as the servlet does for the request
            csp.setCurrentObject(objectForPermissionCheck);
            cd = CommandHandler.findCommandDescriptor(command, cs);
        }
        catch (UnknownCommandIDException e)
        {
            return;
        }
        finally
        {
            csp.setCurrentObject(current);
        }
        if (cd == null)
        {
            applyPermission(AuthorizationManager.IS_NEVER_ALLOWED);
            return;
        }
        Command cmd = cd.getSharedInstance();
        if (cmd instanceof AbstractCommand)
        {
            applyPermission(((AbstractCommand) cmd).isAllowedOrOnContainer(cs, objectForPermissionCheck));
        }
        else if (cmd != null)
        {
            applyPermission(cmd.isAllowed(cs));
        }
    }

    /** @return the link URL, with the context path and the URL parameters */
    public String getHref()
    {
        String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
        String base = "";
        if (command != null)
        {
            base = contextPath + "/command/" + command;
        }
        else if (url != null)
        {
            base = url.startsWith("/") ? contextPath + url : url;
        }
        URLBean bean = new URLBean(base);
        for (int i = 0; i < urlParameters.size(); i++)
        {
            String[] p = (String[]) urlParameters.get(i);
            bean.addParameter(p[0], p[1]);
        }
        return bean.toString();
    }

    /** Writes the link (or disabled text). {@inheritDoc} */
    protected void render() throws IOException, JspException
    {
        JspWriter out = pageContext.getOut();
        String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
        String text = (label == null) ? "" : localize(label);
        String title = getDescription();
        String iconPath = getIcon();
        StringBuffer img = new StringBuffer();
        if (iconPath != null)
        {
            String alt = getIconDescription();
            img.append("<img src=\"").append(attr(iconPath.startsWith("/") ? contextPath + iconPath : iconPath))
                    .append("\" alt=\"").append(attr(alt == null ? "" : alt)).append("\"/>");
        }
        boolean right = "right".equalsIgnoreCase(iconAlign);
        boolean link = isEnabled() && (command != null || url != null);
        if (link)
        {
            out.print("<a href=\"" + attr(getHref()) + "\"");
            if (title != null)
            {
                out.print(" title=\"" + attr(title) + "\"");
            }
            if (target != null)
            {
                out.print(" target=\"" + attr(target) + "\"");
            }
            out.print(">");
        }
        else
        {
            out.print("<span class=\"disabled\"" + (title == null ? "" : " title=\"" + attr(title) + "\"") + ">");
        }
        if (!right)
        {
            out.print(img.toString());
        }
        out.print(StringEscapeUtils.escapeHtml(text));
        if (right)
        {
            out.print(img.toString());
        }
        out.print(link ? "</a>" : "</span>");
    }

    private String localize(String key)
    {
        return (resourceBundle == null) ? key : TUserMessage.LocalizeMessage(getLocale(), key, resourceBundle);
    }

    private static String attr(String s)
    {
        return s.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
