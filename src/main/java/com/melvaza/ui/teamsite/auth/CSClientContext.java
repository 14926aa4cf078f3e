package com.melvaza.ui.teamsite.auth;

import com.melvaza.cssdk.access.CSAuthenticationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.access.CSInvalidSessionStringException;
import com.melvaza.cssdk.access.CSInvalidUserException;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.factory.CSFactory;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.RoleUtils;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.application.ApplicationManager;
import com.melvaza.ui.base.auth.AuthenticationContext;
import com.melvaza.ui.base.auth.InvalidAuthenticationException;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.config.ConfigUtils;
import com.melvaza.ui.base.config.PropertyConfig;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextPathContext;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.CookieContext;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.impl.context.ScopeAccessPrivate;

import java.util.Date;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ContextType that represents that the user is authenticated to TeamSite and has a CSClient object.
 * 
 */
public class CSClientContext extends AuthenticationContext {

    /**
     * Simple config mechanism for obtaining the CSFactory.
     */
    public static class CSFactoryConfig extends PropertyConfig {
        /**
         * Get a CSFactory as taken from the configuration.
         * 
         * @return The factory instance.
         */
        public CSFactory getFactory() {
            return CSFactory.getFactory(getProperties());
        }

        /**
         * Get a properties from the CSFactory.
         * 
         * @return The properties instance.
         */
        public Properties getCSProperties() {
            CSFactory factory = getFactory();
            return factory.getConfigProperties();
        }
    }

    /** Commons logging log instance. */
    private static final Log LOGGER = LogFactory.getLog(CSClientContext.class);

    /**
     * Type of resource bundle to pull strings from.
     */
    public static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.common";

    /**
     * Param name of the user parameter passed in.
     */
    public static final String USER_PARAM = "iw_user";

    /**
     * Param name of the domain parameter passed in.
     */
    public static final String DOMAIN_PARAM = "iw_domain";

    /**
     * Param name of the role parameter passed in.
     */
    public static final String ROLE_PARAM = "iw_role";

    /**
     * Param name of the password parameter passed in.
     */
    public static final String PASSWORD_PARAM = "iw_password";

    /**
     * Param name of the session string parameter passed in.
     */
    public static final String SESSIONSTRING_PARAM = "iw_sessionstring";

    /**
     * Cookie name for the session string ticket.
     */
    protected static final String TICKET_NAME = "IWAUTH";

    /**
     * Cookie name for the SSO smsession token
     */
    public static final String SSO_COOKIE_NAME = "SMSESSION";

    /**
     * Trusted Header name for the SSO user context
     */
    public static final String SSO_USER_PARAM = "SM_USER";

    /**
     * Cookie name for the SSO user context
     */
    public static final String SSO_USER_COOKIE = "IW_UNAME";

    /**
     * Trusted Header/Cookie name for the SSO user domain context
     */
    public static final String SSO_DOMAIN_PARAM = "IW_UDOMAIN";
    public static final String SSO_DOMAIN_COOKIE = "IW_UDOMAIN";

    /**
     * Key name of the CSClient object.
     */
    private static final String CSCLIENT_KEY_NAME = "iw.csclient";

    /**
     * Cookie context.
     */
    private CookieContext cookieContext;

    /**
     * Locale context.
     */
    private LocaleContext localeContext;

    /**
     * Client.
     */
    private CSClient client;

    private boolean createdFromCredentials = false;

    /**
     * Get the client.
     * 
     * @return The CSClient
     */
    public CSClient getCSClient() {
        return client;
    }

    /**
     * Set the client.
     * 
     * @param client The client to set.
     * @param sessionScope session scope (not used)
     * @param requestScope request scope to set the client on
     */
    protected void setCSClient(CSClient client, Context.SessionScope sessionScope, Context.RequestScope requestScope) {
        if (client == null) {
            throw new NullPointerException();
        }
        this.client = client;
        TDebug.ASSERT(isValid());
        requestScope.setAttribute(null, CSCLIENT_KEY_NAME, this.client);
    }

    /**
     * Whether a CSClient exists and is still working.
     *
     * @return <code>true</code> if a CSClient exists and is still valid.
     */
    public boolean isValid() {
        return getCSClient() != null && getCSClient().isValid();
    }

    /**
     * Query whether this context represents CSClient credentials which were explicitly created.
     * 
     * @return <code>true</code> if credentials were given; else <code>false</code>.
     */
    public boolean isCreatedFromCredentials() {
        return createdFromCredentials;
    }

    /**
     * In addition to invalidating this context instance, invalidates the CS client and deletes the cookie.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (isValid()) {
            getCSClient().endSession();
            this.client = null;
        }
        TDebug.ASSERT(!isValid());
        deleteCookie();
    }

    /**
     * Get the name of the current user associated with this context.
     *
     * @return the user name.
     */
    public String getUserName() {
        return getCSClient().getCurrentUser().getName();
    }

    /**
     * detect if userName is in UPN form (user@domain.example)
     * 
     * @param userName user name
     * @return false if not UPN form
     */
    protected boolean isUserPrincipalName(String userName)
    {
        return userName.indexOf("@") != -1;
    }

    /**
     * Converts a User Principal Name to windows \\ style
     * 
     * @param userName user name in UPN format
     * @return user principal name converted to domain\\username format
     */
    protected String userPrincipalNameToDomainUser(final String userName)
    {
        //if userName is not at least 5 chars this isn't valid UPN
        if(userName.length() < 5) return userName;

        //find the @ separator
        final int separatorPos = userName.indexOf("@");
        if(separatorPos < 2) return userName;

        //extract the user name part
        final String uName = userName.substring(0,separatorPos);

        //find the domain separator
        final int uDomainEnd = userName.indexOf(".", separatorPos);
        if(uDomainEnd <= separatorPos) return userName;

        //extract the domain
        final String uDomain = userName.substring(separatorPos+1,uDomainEnd);
        return uDomain + "\\" + uName;
    }

    /**
     * Get the role name associated with this context. Falls back to "author" if no roles can be read.
     * 
     * @return The role name associated with this context, if any.
     */
    public String getRoleName() {
        String roleName = null;
        try {
            CSRole[] roles = getCSClient().getCurrentUser().getRoles(null);
            if (roles != null) {
                int len = roles.length;
                String[] roleStrings = new String[len];
                for (int i = 0; i < len; i++) {
                    roleStrings[i] = roles[i].getName();
                }
                roleName = RoleUtils.getBestRoleBeforeFlexRoles(roleStrings);
            } else
                roleName = "author";
        }catch(CSException csex) {
            LOGGER.warn("CSException when doing CSRole.getName().", csex);
            roleName = "author";
        }
        return roleName;
    }

    /**
     * Get the configuration properties used by teamsite.
     * 
     * @return The properties.
     */
    public Properties getCSProperties() {
        return getFactory().getConfigProperties();
    }

    /**
     * Get the factory instance used by the teamsite.
     * 
     * @return The factory.
     */
    public static CSFactory getFactory() {
        CSFactoryConfig cfg = (CSFactoryConfig) ConfigManager.instance().getConfig(CSFactoryConfig.class);
        return cfg.getFactory();
    }

    /**
     * gets the OS type of the connected teamsite server
     */
    public int getOSType() {
        try {
            return getFactory().getOSType(localeContext.getLocale(), "");
        } catch (CSException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * gets the OS encoding of the connected teamsite server
     */
    public String getServerOSEncoding() {
        try {
            return getFactory().getOSEncoding(localeContext.getLocale(), "");
        } catch (CSException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encoding used to convert all Teamsite Server data to Java objects/strings.
     * 
     * @return String representing the Melvaza Server Encoding
     */
    public String getIWServerEncoding() {
        return getFactory().getIWServerEncoding();
    }

    /**
     * Extends
     * {@link com.melvaza.ui.base.auth.AuthenticationContext#create(java.lang.String, com.melvaza.ui.base.context.Context.ScopeAccess)}
     * method in order to authenticate and create new session.
     */
    @Override
    public void create(String key, Context.ScopeAccess scopeAccess)
            throws ContextValidationException {
        super.create(key, scopeAccess);

        Context.RequestScope rs = scopeAccess.getRequestScope();
        Context.SessionScope ss = scopeAccess.getSessionScope();
        cookieContext = (CookieContext) rs.getContext(CookieContext.class, null, true);
        localeContext = (LocaleContext) rs.getContext(LocaleContext.class, null, true);

        CSClient c = null;
        if (c == null) {
            c = createFromPassword(rs);
        }
        if (c == null) {
            c = createFromSessionString(rs);
            if (c == null) {
                c = createFromTicket(rs);
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("ssoEnabled() = " + ssoEnabled());
            }
            if (c == null && ssoEnabled()) {
                ScopeAccessPrivate.HeaderScope hs = ((ScopeAccessPrivate) scopeAccess).getHeaderScope();
                c = createFromTrustedSource(hs);
            }

            /*
             * Reject a session that will expire within the next minute
             */
            if (c != null) {
                long now = System.currentTimeMillis();
                long later = now + (60 * 1000);
                if (c.getExpirationDate().compareTo(new Date(later)) < 0) {
                    String msg = TUserMessage.LocalizeMessage(this.localeContext.getLocale(), "auth.session_expired.info.msg", RESOURCE_BUNDLE);
                    throw new InvalidAuthenticationException(msg, false, true);
                }
            }
        }

        if (c == null) {
            LOGGER.debug("no authentication information provided");
            return;
        }

        setCSClient(c, ss, rs);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("user " + getCSClient().getCurrentUser().getName() + " authenticated successfully");
        }

        setCookie();
    }

    /**
     * Authenticate based on name and password provided.
     * 
     * @param rs request scope.
     * @return client or <code>null</code> if no authentication information is provided
     * @throws InvalidAuthenticationException if name and password provided but they are wrong
     */
    protected CSClient createFromPassword(Context.RequestScope rs) throws InvalidAuthenticationException {
        String user = findParameter(null, USER_PARAM, rs);
        String domain = findParameter(null, DOMAIN_PARAM, rs);
        String role = findParameter(null, ROLE_PARAM, rs);
        String password = findParameter(null, PASSWORD_PARAM, rs);

        if (password == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("not authenticating using password");
            }
            return null;
        }
        if ((user == null) && (role == null)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("not authenticating using user name and password");
            }
            return null;
        }

        if (domain != null) {
            user = domain + '\\' + user;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("domain set, full user name is " + user);
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("authenticating user " + user + " for role " + role + " using password");
        }

        CSFactory f = getFactory();
        try {
            CSClient csClient = f.getClient(user, "", password, this.localeContext.getLocale(), getCSApplicationContext(rs), null);
            createdFromCredentials = true;
            return csClient;
        } catch (CSAuthenticationException e1) {
            LOGGER.warn(new TUserMessage("auth.incorrect_attempt.error.msg", RESOURCE_BUNDLE, new String[] { user, role }));
            throw new InvalidAuthenticationException(e1.getMessage(), true, false);
        } catch (CSInvalidUserException e2) {
            LOGGER.warn(new TUserMessage("auth.incorrect_attempt.error.msg", RESOURCE_BUNDLE, new String[] { user, role }));
            throw new InvalidAuthenticationException(e2.getMessage(), true, false);
        } catch (CSException e) {
            LOGGER.error("Unexpected authentication failure", e);
            throw new InvalidAuthenticationException(e.getMessage(), false, false);
        }
    }

    /**
     * Gets the context path portion of the URL, without the leading slash.
     */
    private String getCSApplicationContext(Context.RequestScope rs) {
        try {
            ContextPathContext cpCtx = (ContextPathContext) rs.getContext(ContextPathContext.class, null, true);
            return cpCtx.getContextPath().substring(1); // strip the slash
        } catch (ContextValidationException impossible) {
            TDebug.ASSERT(false, impossible.getMessage());
            return null;
        }
    }

    /**
     * Authenticate using the session string provided.
     * 
     * @param rs request scope.
     * @return client or <code>null</code> if no authentication information is provided
     * @throws InvalidAuthenticationException if the session string is rejected and no ticket cookie is present
     */
    protected CSClient createFromSessionString(Context.RequestScope rs) throws InvalidAuthenticationException {
        String ticket = rs.getParameter(null, SESSIONSTRING_PARAM);
        if (null == ticket) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("no iw_sessionstring param found");
            }
            return null;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(" createFromSessionString:authenticating using ticket");
        }

        CSFactory f = getFactory();
        CSClient result = null;

        try {
            result = f.getClient(ticket, this.localeContext.getLocale(), getCSApplicationContext(rs), null);
        } catch (CSExpiredSessionException expired) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("session expired", expired);
            }
            if (cookieContext.getCookie(CSClientContext.TICKET_NAME) == null) {
                throw new InvalidAuthenticationException(expired.getMessage(), false, true);
            }
        } catch (CSInvalidSessionStringException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("invalid session string", e);
            }
            if (cookieContext.getCookie(CSClientContext.TICKET_NAME) == null) {
                throw new InvalidAuthenticationException(e.getMessage(), false, false);
            }
        } catch (CSException e) {
            LOGGER.error("Unexpected authentication failure", e);
            if (cookieContext.getCookie(CSClientContext.TICKET_NAME) == null) {
                throw new InvalidAuthenticationException(e.getMessage(), false, false);
            }
        }
        return result;

    }

    /**
     * Authenticate using the ticket provided.
     * 
     * @param rs request scope.
     * @return client or <code>null</code> if no authentication information is provided
     * @throws InvalidAuthenticationException if the ticket is invalid or expired
     */
    protected CSClient createFromTicket(Context.RequestScope rs) throws InvalidAuthenticationException {
        String ticket = cookieContext.getCookie(TICKET_NAME);
        if (ticket == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("no " + TICKET_NAME + " cookie found");
            }
            return null;
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("authenticating using ticket");
        }

        CSFactory f = getFactory();
        try {
            return f.getClient(ticket, this.localeContext.getLocale(), getCSApplicationContext(rs), null);
        } catch (CSExpiredSessionException expired) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("session expired", expired);
            }
            if (ssoEnabled()) {
                return null;
            } else {
                throw new InvalidAuthenticationException(expired.getMessage(), false, true);
            }
        } catch (CSInvalidSessionStringException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("invalid session string", e);
            }
            throw new InvalidAuthenticationException(e.getMessage(), false, false);
        } catch (CSException e) {
            LOGGER.error("Unexpected authentication failure", e);
            throw new InvalidAuthenticationException(e.getMessage(), false, false);
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    /**
     * Get the lifetime of the cookie.
     *
     * @return The duration in milliseconds the ticket should be valid for.
     */
    protected long getCookieDurationInMillis() {
        ConfigManager cfgManager = ConfigManager.instance();
        ApplicationManager appManager = (ApplicationManager) cfgManager.getConfig(ApplicationManager.class);
        String s = "iw.common.authentication.cookie_lifetime";

        s = appManager.getDefaultParameter(s);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("loading cookie duration " + s);
        }
        return ConfigUtils.getAsDurationInMillis(s, Long.MAX_VALUE);
    }

    /**
     * Whether SSO is enabled in TeamSite
     */
    protected boolean ssoEnabled() {
        ConfigManager cfgManager = ConfigManager.instance();
        ApplicationManager appManager = (ApplicationManager) cfgManager.getConfig(ApplicationManager.class);
        String s = "iw.common.authentication.ssoEnabled";

        s = appManager.getDefaultParameter(s);
        Boolean retVal = Boolean.valueOf(s);

        return retVal.booleanValue();
    }

    /**
     * Authenticate using the Trusted Header Source
     * 
     * @param hs headerScope
     * @return client or <code>null</code> if no authentication information is provided
     * @throws InvalidAuthenticationException if the trusted user cannot be authenticated
     */
    protected CSClient createFromTrustedSource(ScopeAccessPrivate.HeaderScope hs) throws InvalidAuthenticationException {
        ConfigManager cfgManager = ConfigManager.instance();
        ApplicationManager appMgr = (ApplicationManager) cfgManager.getConfig(ApplicationManager.class);

        String ssoCookieName = appMgr.getDefaultParameter("iw.common.authentication.ssoCookieName");
        if (ssoCookieName == null || ssoCookieName.length() == 0) {
            ssoCookieName = CSClientContext.SSO_COOKIE_NAME;
        }

        String ssoUserParam = appMgr.getDefaultParameter("iw.common.authentication.ssoUserParam");
        if (ssoUserParam == null || ssoUserParam.length() == 0) {
            ssoUserParam = CSClientContext.SSO_USER_PARAM;
        }

        String ssoUserCookie = appMgr.getDefaultParameter("iw.common.authentication.ssoUserCookie");
        if (ssoUserCookie == null || ssoUserCookie.length() == 0) {
            ssoUserCookie = CSClientContext.SSO_USER_COOKIE;
        }

        String ssoDomainParam = appMgr.getDefaultParameter("iw.common.authentication.ssoDomainParam");
        if (ssoDomainParam == null || ssoDomainParam.length() == 0) {
            ssoDomainParam = CSClientContext.SSO_DOMAIN_PARAM;
        }

        String ssoDomainCookie = appMgr.getDefaultParameter("iw.common.authentication.ssoDomainCookie");
        if (ssoDomainCookie == null || ssoDomainCookie.length() == 0) {
            ssoDomainCookie = CSClientContext.SSO_DOMAIN_COOKIE;
        }

        String contents = cookieContext.getCookie(ssoCookieName);
        if (contents == null) {
            LOGGER.warn("SSO authentication cookie missing or empty");
            return null;
        }

        // get user name from the header, falling back to the cookie
        String userName = hs.getHeader(ssoUserParam);
        if (userName == null) {
            userName = cookieContext.getCookie(ssoUserCookie);
            if (userName == null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("no user name found");
                }
                return null;
            }
        }

        //if the installed Location is windows use more specific domain processing to accommodate
        // multiple directory service types for authentication
        if(InstalledLocations.isWindows()) {
            //for windows perform additional processing to collect domain info if it exists
            if (userName.indexOf('\\') < 0 && userName.indexOf('/') < 0) {

                //check to see if the userName is in UPN format first
                if (isUserPrincipalName(userName)) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("user name in UPN form");
                    }
                    userName = userPrincipalNameToDomainUser(userName);
                } else {
                    //if userName is not in UPN the domain may be in another param or cookie
                    String userDomain = hs.getHeader(ssoDomainParam);
                    if (userDomain != null) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("extract domain from header");
                        }
                        userName = userDomain + "\\" + userName;
                    } else {
                        userDomain = cookieContext.getCookie(ssoDomainCookie);
                        if (userDomain != null) {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("extract domain from cookie");
                            }
                            userName = userDomain + "\\" + userName;
                        }
                    }
                }
            } else if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("domain found with user name");
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("authenticating using trusted source for " + userName);
        }

        CSFactory f = getFactory();
        try {
            return f.getClientForTrustedUser(userName, null, this.localeContext.getLocale(), "", null);
        } catch (CSExpiredSessionException expired) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("session expired", expired);
            }
            throw new InvalidAuthenticationException(expired.getMessage(), false, true);
        } catch (CSInvalidSessionStringException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("invalid session string", e);
            }
            throw new InvalidAuthenticationException(e.getMessage(), false, false);
        } catch (CSException e) {
            LOGGER.error("Unexpected authentication failure", e);
            throw new InvalidAuthenticationException(e.getMessage(), false, false);
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    /**
     * Issue IWAUTH cookie with CS ticket, and iw_user and iw_domain cookies with the user and domain names.
     */
    protected void setCookie() {
        TDebug.ASSERT(isValid());

        final long yr2039 = 2147483347L;
        int maxAge;

        // Default is infinity, i.e. MAXINT.
        long cookieLife = getCookieDurationInMillis();
        if (cookieLife == Long.MAX_VALUE || cookieLife >= (long) Integer.MAX_VALUE * 1000) {
            // current time in seconds
            long nowInSecs = System.currentTimeMillis() / 1000;
            maxAge = (int) (yr2039 - nowInSecs);
        } else {
            if (cookieLife == 0) {
                // create non-persistent cookie
                maxAge = -1;
            } else {
                maxAge = (int) (cookieLife / 1000); // convert from millis to seconds
            }
        }

        String ss = getCSClient().getContext().getSessionString();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("issuing IWAUTH ticket for duration " + maxAge);
        }
        cookieContext.setCookie(CSClientContext.TICKET_NAME, ss, false, false, maxAge);

        CSUser user = getCSClient().getCurrentUser();
        String domainUserName = "";
        String domainName = "";
        String userName = "";
        try {
            domainUserName = user.getNormalizedName();
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("domain user name = " + domainUserName);
            domainUserName = domainUserName == null ? "" : domainUserName;

            int domainSlashIndex = domainUserName.indexOf('\\');
            if (domainSlashIndex > 0) { // yes, it's greater than 0, because it can't be the very beginning of string
                domainName = domainUserName.substring(0, domainSlashIndex);
                if ((domainSlashIndex + 1) < domainUserName.length())
                    userName = domainUserName.substring(domainSlashIndex + 1);
            } else {
                userName = domainUserName;
            }
        } catch (CSException ex) {
            LOGGER.warn("CSException while getting user normalized name", ex);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("issuing cookie iw_user = " + userName + " for duration " + maxAge);
        }
        cookieContext.setCookie(USER_PARAM, userName, false, false, maxAge);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("issuing cookie iw_domain = " + domainName + " for duration " + maxAge);
        }
        cookieContext.setCookie(DOMAIN_PARAM, domainName, false, false, maxAge);
    }

    protected void deleteCookie() {
        cookieContext.setCookie(TICKET_NAME, null, false, false, 0);
    }
}
