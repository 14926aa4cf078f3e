package com.melvaza.ui.base.context;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import com.melvaza.ui.base.impl.context.ScopeAccessPrivate;

/**
 * The user's locale: the request parameter <code>iw_locale</code> (e.g. <code>de_DE</code>), else the
 * request's locale, else the default locale.
 */
public class LocaleContext implements Context
{
    /** The request parameter that sets the locale explicitly. */
    public static final String LOCALE_PARAM = "iw_locale";

    private Locale locale = Locale.getDefault();

    /** @return the locale, never null */
    public Locale getLocale()
    {
        return locale;
    }

    /** @return false */
    public boolean doBeanInitialize()
    {
        return false;
    }

    /** Reads the locale from the request. {@inheritDoc} */
    public void create(String contextId, Context.ScopeAccess scope) throws ContextValidationException
    {
        String explicit = scope.getRequestScope().getParameter(null, LOCALE_PARAM);
        if (explicit != null && explicit.trim().length() > 0)
        {
            String[] parts = explicit.trim().split("[_-]");
            locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
            return;
        }
        if (scope instanceof ScopeAccessPrivate)
        {
            HttpServletRequest req = ((ScopeAccessPrivate) scope).getHttpRequest();
            if (req != null && req.getLocale() != null)
            {
                locale = req.getLocale();
            }
        }
    }
}
