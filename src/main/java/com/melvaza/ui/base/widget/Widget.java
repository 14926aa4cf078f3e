package com.melvaza.ui.base.widget;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.base.widget.config.UIElement;

/**
 * Base class of the configurable JSP tags. <code>doStartTag</code> merges the configuration element
 * (UIConfig, looked up by the configuration class and the <code>configId</code> attribute, else the tag
 * id, else "default") and runs the permission check; <code>doEndTag</code> renders the JSP (or the tag
 * itself) if visible, then resets the tag.
 */
public abstract class Widget extends TagSupport implements UIElement
{
    private static final long serialVersionUID = 1L;

    /** The configuration id used when the tag names none. */
    public static final String DEFAULT_CONFIG_ID = "default";

    /** null means "not specified in the tag". */
    protected Boolean visible;

    private boolean enabled;
    private String jsp;
    private String operation;
    private String configId;

    /** A new tag with all properties at their defaults. */
    public Widget()
    {
        reset();
    }

    /** @return false only if hidden explicitly or by the permission check */
    public boolean isVisible()
    {
        return visible == null || visible.booleanValue();
    }

    /**
     * @param visible the visibility
     */
    public void setVisible(boolean visible)
    {
        this.visible = Boolean.valueOf(visible);
    }

    /** @return false if disabled by the permission check */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @param enabled whether the widget is enabled
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * @param jsp the JSP that renders the tag
     */
    public void setJSP(String jsp)
    {
        this.jsp = jsp;
    }

    /** @return the JSP that renders the tag, may be null */
    public String getJSP()
    {
        return jsp;
    }

    /** @return the JSP used when none was set; null means the tag renders itself */
    public String getDefaultJSP()
    {
        return null;
    }

    /** @return the operation (or command id) the widget requires, may be null */
    public String getOperation()
    {
        return operation;
    }

    /**
     * @param operation the operation (or command id) the widget requires
     */
    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    /** @return the id of the configuration element to merge, may be null */
    public String getConfigId()
    {
        return configId;
    }

    /**
     * @param configId the id of the configuration element to merge
     */
    public void setConfigId(String configId)
    {
        this.configId = configId;
    }

    /** @return the request attribute under which the tag stores itself; the class name */
    public String getKey()
    {
        return getClass().getName();
    }

    /**
     * Restores every property to its default; subclasses chain to it.
     */
    protected void reset()
    {
        visible = null;
        enabled = true;
        jsp = null;
        operation = null;
        configId = null;
        setId(null);
    }

    /** {@inheritDoc} */
    public void release()
    {
        super.release();
        reset();
    }

    /** @return the class under which this tag's configuration defaults are looked up */
    protected Class getConfigClass()
    {
        return getClass();
    }

    /**
     * Copies into this tag every property it left unset, from the configured element.
     * @param configElement the configured element
     * @throws JspException on failure
     */
    protected void merge(Widget configElement) throws JspException
    {
        if (configElement == null)
        {
            return;
        }
        if (visible == null)
        {
            visible = configElement.visible;
        }
        if (jsp == null)
        {
            jsp = configElement.jsp;
        }
        if (operation == null)
        {
            operation = configElement.operation;
        }
    }

    /** @return the id the permission check asks about, or null for no check */
    protected String getPermissionID()
    {
        return operation;
    }

    /** @return the object the permission check is about, may be null */
    protected Object getPermissionObject()
    {
        return null;
    }

    /**
     * Asks the AuthorizationManager: IS_NEVER_ALLOWED hides the widget, IS_NOT_ALLOWED disables it.
     */
    protected void doPermissionCheck()
    {
        String id = getPermissionID();
        ContextSet cs = getContextSet();
        if (id == null || cs == null)
        {
            return;
        }
        applyPermission(AuthorizationManager.instance().isPermitted(id, cs, getPermissionObject()));
    }

    /**
     * @param code an AuthorizationManager code
     */
    protected void applyPermission(int code)
    {
        if (code == AuthorizationManager.IS_NEVER_ALLOWED)
        {
            visible = Boolean.FALSE;
        }
        else if (code == AuthorizationManager.IS_NOT_ALLOWED)
        {
            enabled = false;
        }
    }

    /** @return the ContextSet of the page's request, or null */
    protected ContextSet getContextSet()
    {
        if (pageContext == null || !(pageContext.getRequest() instanceof HttpServletRequest))
        {
            return null;
        }
        return ContextManager.getContextSetFromRequest((HttpServletRequest) pageContext.getRequest());
    }

    /** @return the request's LocaleContext locale, else the request locale */
    public Locale getLocale()
    {
        ContextSet cs = getContextSet();
        LocaleContext lc = (cs == null) ? null : (LocaleContext) cs.findContext(LocaleContext.class);
        if (lc != null)
        {
            return lc.getLocale();
        }
        if (pageContext != null && pageContext.getRequest().getLocale() != null)
        {
            return pageContext.getRequest().getLocale();
        }
        return Locale.getDefault();
    }

    /**
     * Merges the configuration and runs the permission check.
     * @return EVAL_BODY_INCLUDE
     * @throws JspException on failure
     */
    public int doStartTag() throws JspException
    {
        UIConfig ui = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
        if (ui != null)
        {
            String cid = (configId != null) ? configId : (getId() != null ? getId() : DEFAULT_CONFIG_ID);
            UIElement cfg = ui.getUIElement(getConfigClass(), cid);
            if (cfg instanceof Widget && cfg != this)
            {
                merge((Widget) cfg);
            }
        }
        doPermissionCheck();
        return EVAL_BODY_INCLUDE;
    }

    /**
     * If visible: stores the tag under getKey() and includes the JSP, or renders the tag itself.
     * Then resets the tag.
     * @return EVAL_PAGE
     * @throws JspException on failure
     */
    public int doEndTag() throws JspException
    {
        try
        {
            if (isVisible())
            {
                pageContext.getRequest().setAttribute(getKey(), this);
                String page = (jsp != null) ? jsp : getDefaultJSP();
                if (page != null)
                {
                    pageContext.include(page);
                }
                else
                {
                    render();
                }
            }
        }
        catch (IOException e)
        {
            throw new JspException(e);
        }
        catch (ServletException e)
        {
            throw new JspException(e);
        }
        finally
        {
            reset();
        }
        return EVAL_PAGE;
    }

    /**
     * Renders the tag in code when it has no JSP; writes nothing by default.
     * @throws IOException on failure
     * @throws JspException on failure
     */
    protected void render() throws IOException, JspException
    {
    }
}
