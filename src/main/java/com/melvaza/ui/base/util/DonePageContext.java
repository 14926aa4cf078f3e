package com.melvaza.ui.base.util;

import com.melvaza.sharedutils100.util.URLBean;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextPathContext;
import com.melvaza.ui.base.context.ContextUtils;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * The page to return to when a flow is done (<code>done_page</code>), and whether it must be reached
 * with a full, top-window redirect (<code>done_full_redirect</code>).
 */
public class DonePageContext extends AbstractContext
{
    private String donePage = null;
    private boolean fullRedirect = false;
    private String contextPath = "";
    private String contextId = null;

    /** @return <code>{ donePage: done_page, fullRedirect: done_full_redirect }</code> */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty("donePage", "done_page"),
                new ParamProperty("fullRedirect", "done_full_redirect") };
    }

    /** @return true */
    public boolean doBeanInitialize()
    {
        return true;
    }

    /** Keeps the id and the context path. {@inheritDoc} */
    public void create(String id, Context.ScopeAccess scope) throws ContextValidationException
    {
        this.contextId = id;
        ContextPathContext cp = (ContextPathContext) scope.getRequestScope().getContext(ContextPathContext.class, null, true);
        this.contextPath = cp.getContextPath();
    }

    /** @return the done page, may be null */
    public String getDonePage()
    {
        return donePage;
    }

    /**
     * @param donePage the done page
     */
    public void setDonePage(String donePage)
    {
        this.donePage = (donePage == null || donePage.length() == 0) ? null : donePage;
    }

    /** @return true if a done page was given */
    public boolean hasDonePage()
    {
        return donePage != null;
    }

    /** @return true if the done page needs a full redirect */
    public boolean isFullRedirect()
    {
        return fullRedirect;
    }

    /**
     * @param fullRedirect true for a full redirect
     */
    public void setFullRedirect(boolean fullRedirect)
    {
        this.fullRedirect = fullRedirect;
    }

    /**
     * Marks that the done page must be reached with a full (top-window) redirect.
     */
    public void forceFullRedirect()
    {
        this.fullRedirect = true;
    }

    /**
     * @return the done page with the context path in front (a page that is a full URL, or already
     *         starts with the context path, is returned as it is); null without a done page
     */
    public String getDonePageWithContextPath()
    {
        if (donePage == null)
        {
            return null;
        }
        if (donePage.indexOf("://") >= 0 || (contextPath.length() > 0 && donePage.startsWith(contextPath + "/")))
        {
            return donePage;
        }
        return contextPath + (donePage.startsWith("/") ? "" : "/") + donePage;
    }

    /**
     * Adds this context's parameters to a URL, so that the next request rebuilds the context.
     * @param url the URL
     * @param encode unused: URLBean always encodes the values it writes
     */
    public void addContextToURL(URLBean url, boolean encode)
    {
        if (donePage != null)
        {
            url.addParameter(ContextUtils.prefixContextID(contextId, "done_page"), donePage);
        }
        if (fullRedirect)
        {
            url.addParameter(ContextUtils.prefixContextID(contextId, "done_full_redirect"), "true");
        }
    }
}
